package com.draratro.mexi.orb.client.android;

import android.util.Log;

import com.draratro.mexi.orb.client.OrbLogger;

import java.net.URI;

/**
 * This class outputs internal logs of libs to logcat console.
 * <p>
 * This helper class is released for debugging libs easily.
 * </p>
 *
 */
public final class OrbLogcat implements OrbLogger.OrbDebugLogInterface {

    /**
     * Instances are created only by setEnabled.
     */
    private OrbLogcat() {
    }

    /**
     * Turn on/off logging.
     * It has to be turned on manually for debugging.
     * 
     * @param enable true to turn on logging, false to turn off logging
     */
    public static void setEnabled(boolean enable) {
        OrbLogger.setEnabled(enable);
        // Disabling only clears the flag and leaves the current sink installed. Each enable
        // installs a new sink.
        if (enable) {
            OrbLogger.setSink(new OrbLogcat());
        }
    }

    /**
     * Enable or disable verbose logging.
     * @param enable true to enable logging, false to disable logging
     */
    public static void setVerbose(boolean enable) {
        // Verbose output has its own switch, separate from setEnabled.
        OrbLogger.setVerboseEnabled(enable);
    }

    @Override
    public void logDebug(String tag, String message) {
        // Every message carries the "[MEXI]" prefix so library output can be filtered in logcat.
        Log.d(tag, "[MEXI] " + message);
    }

    @Override
    public void logError(String tag, String message) {
        Log.e(tag, "[MEXI] " + message);
    }

    @Override
    public void logUriException(String tag, URI uri, Throwable t) {
        Log.e(tag, "[MEXI] " + uri + " - Exception stack trace", t);
    }

    @Override
    public void logException(String tag, Throwable t) {
        Log.e(tag, "[MEXI] Exception stack trace", t);
    }

    @Override
    public void logWarning(String tag, String message) {
        Log.w(tag, "[MEXI] " + message);
    }

    @Override
    public void logVerbose(String tag, String message) {
        Log.v(tag, "[MEXI] " + message);
    }
}
