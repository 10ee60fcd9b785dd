package com.draratro.scalar.webapi.lib.devicefinder.android;

import android.content.Context;

import com.draratro.scalar.webapi.lib.devicefinder.UpnpDeviceFinder;

/**
 * A factory class which create {@link com.draratro.scalar.webapi.lib.devicefinder.UpnpDeviceFinder} object.
 */
public final class AndroidUpnpDeviceFinderFactory {

    /**
     * Create and returns {@link UpnpDeviceFinder} object.
     * @param context     The application context.
     * @return            The instance of {@link UpnpDeviceFinder}.
     */
    public static UpnpDeviceFinder create(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context argument must not be null.");
        }

        context = context.getApplicationContext();
        AndroidUpnpDeviceFinder deviceFinder = new AndroidUpnpDeviceFinder(context, new BroadcastEmitter(context, true));
        return deviceFinder;
    }

}
