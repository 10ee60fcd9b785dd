package com.draratro.scalar.webapi.lib.devicefinder;

/**
 * Finds UPnP devices via SSDP.
 */
public interface UpnpDeviceFinder {    
    /**
     * Sends M-SEARCH request. The request should be sent again at an interval shorter than the
     * max-age of discovered devices, or maxAgeMultiplier should be increased, to avoid devices
     * being reported as lost.
     */
    public void search();

    /**
     * Returns a copy of the current properties.
     */
    public Properties getProperties();

    /**
     * clear cache. Clear devices which have been already discovered. When this method is called,
     * the cache information gets cleared and disappear.
     */
    public void clearCache();

    /**
     * Discard specified device from cache.
     *
     * @param uuid UUID of devices to discard
     */
    public void discardFromCache(String uuid);

    /**
     * Set properties.
     *
     * @param properties set to properties
     * @throws IllegalArgumentException when given {@link Properties} instance has unacceptable
     *             values.
     */
    public void setProperties(Properties properties);

    /**
     * Closes the sockets and clears the cache.
     */
    public void release();
}
