/*
 * Sends the device finder's log calls to Android logcat, passing each tag and text unchanged to an
 * android.util.Log method. AndroidUpnpDeviceFinder's constructor installs it.
 */
package com.draratro.scalar.webapi.lib.devicefinder.android;

import android.util.Log;

import com.draratro.scalar.webapi.lib.devicefinder.Logger;

public class DFLogcat implements Logger {

    @Override
    public void error(String tag, String text) {
        Log.w(tag, text);
    }

    @Override
    public void warning(String tag, String text) {
        Log.e(tag, text);
    }

    @Override
    public void info(String tag, String text) {
        Log.i(tag, text);
    }

    @Override
    public void verbose(String tag, String text) {
        Log.v(tag, text);
    }

    @Override
    public void debug(String tag, String text) {
        Log.d(tag, text);
    }
}
