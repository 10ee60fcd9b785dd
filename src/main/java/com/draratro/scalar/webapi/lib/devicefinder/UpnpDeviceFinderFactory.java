package com.draratro.scalar.webapi.lib.devicefinder;

/**
 * It is UPnP device finder factory.
 */
public final class UpnpDeviceFinderFactory {

    /**
     * Creates and returns a UpnpDeviceFinder instance.
     *
     * @param eventEmitter Event listener for UPnP device discovery
     * @return UpnpDeviceFinder
     */
    public static UpnpDeviceFinder create(EventEmitter eventEmitter) {
        // Each call builds a separate finder that opens its own sockets at once with default
        // properties.
        return new UpnpDeviceFinderCore(eventEmitter);
    }

}
