package com.draratro.scalar.webapi.lib.devicefinder;

/**
 * Receive the notification of UPnP events
 */
public interface EventEmitter {
    /**
     * This method will be invoked whenever a new device is discovered by UpnpDeviceFinder.
     */
    public void onDeviceDiscovered(DeviceInfo device);

    /**
     * This method will be invoked when a device is disconnected or cache is expired.
     */
    public void onDeviceLost(String id);

    /**
     * This method will be invoked when a socket fails to send a message.
     */
    public void onSocketFailure(String id);
}
