/*
 * Android wrapper around a platform-neutral UPnP finder. Construction installs a logcat logger,
 * takes a reference-counted Wi-Fi multicast lock, and then builds the inner finder from the
 * factory with the given emitter. Search, cache and property calls pass straight through to that
 * inner finder. release drops the lock at most once and then releases the inner finder.
 */
package com.draratro.scalar.webapi.lib.devicefinder.android;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.draratro.scalar.webapi.lib.devicefinder.DFLogger;
import com.draratro.scalar.webapi.lib.devicefinder.EventEmitter;
import com.draratro.scalar.webapi.lib.devicefinder.Properties;
import com.draratro.scalar.webapi.lib.devicefinder.UpnpDeviceFinder;
import com.draratro.scalar.webapi.lib.devicefinder.UpnpDeviceFinderFactory;

class AndroidUpnpDeviceFinder implements UpnpDeviceFinder {

    private final UpnpDeviceFinder deviceFinder;
    /**
     * Non-null from construction until the first release. It is cleared there so that a second
     * release does not release the reference-counted lock again.
     */
    private WifiManager.MulticastLock multicastLock;

    AndroidUpnpDeviceFinder(Context context, EventEmitter eventEmitter) {
        DFLogger.setLogger(new DFLogcat());
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        multicastLock = wifi.createMulticastLock("upnp-device-finder");
        multicastLock.setReferenceCounted(true);
        multicastLock.acquire();

        deviceFinder = UpnpDeviceFinderFactory.create(eventEmitter);
    }

    @Override
    public void search() {
        deviceFinder.search();
    }

    @Override
    public Properties getProperties() {
        return deviceFinder.getProperties();
    }

    @Override
    public void clearCache() {
        deviceFinder.clearCache();
    }

    @Override
    public void discardFromCache(String uuid) {
        deviceFinder.discardFromCache(uuid);
    }

    @Override
    public void setProperties(Properties properties) {
        deviceFinder.setProperties(properties);
    }

    @Override
    public void release() {
        if (multicastLock != null) {
            multicastLock.release();
            multicastLock = null;
        }
        deviceFinder.release();
    }
}
