/*
 * Ties the SSDP socket layer and the device cache together behind the public finder API. The
 * constructor builds the cache first because SsdpIO reports packets into it. It then applies
 * default Properties read back from both parts, and doing so opens the sockets. setProperties
 * validates the input before changing anything, then resets the cache before it reopens the
 * sockets. After any property change or release, search() must be called again to restart expiry
 * scheduling and packet handling.
 */
package com.draratro.scalar.webapi.lib.devicefinder;

class UpnpDeviceFinderCore implements UpnpDeviceFinder {
    private static final String logTag = "UpnpDeviceFinderCore";
    final SsdpIO ssdpIO;
    final StatusManager statusManager;

    UpnpDeviceFinderCore(EventEmitter emitter) {
        if (emitter == null) {
            throw new IllegalArgumentException("null input is not allowed.");
        }
        statusManager = new StatusManager(emitter);
        ssdpIO = new SsdpIO(statusManager, emitter);
        setProperties(new Properties(this));
    }

    @Override
    public void search() {
        DFLogger.logDebug(logTag, "Requested to search");
        statusManager.startExecutor();
        ssdpIO.startSearch();
    }

    @Override
    public Properties getProperties() {
        return new Properties(this);
    }

    @Override
    public void clearCache() {
        DFLogger.logDebug(logTag, "Clear cache");
        statusManager.clear();
    }

    @Override
    public void discardFromCache(String uuid) {
        if (uuid == null) {
            throw new IllegalArgumentException(
                    "null input is not allowed");
        }
        DFLogger.logInfo(logTag, "Discard " + uuid + " from cache.");
        // Only the cache entry is removed, so no lost event is sent; the pending expiry task later
        // finds no matching entry and does nothing.
        statusManager.devices.remove(uuid);
    }

    @Override
    public void setProperties(Properties next) {
        if (next == null || !next.isValid()) {
            throw new IllegalArgumentException("Some of properties are unacceptable.");
        }
        DFLogger.logDebug(logTag, "Set properties: " + next.toString());
        statusManager.applyProperties(next);
        ssdpIO.applyProperties(next);
    }

    @Override
    public void release() {
        DFLogger.logDebug(logTag, "Release all");
        ssdpIO.closeSockets();
        statusManager.clear();
    }

}
