package com.draratro.songpal.app.controller.devicesetting;

/**
 * Interface to know connected or not.
 */
public interface IDevicesConnectionStateProvider {
    /**
     * Returns true while the device is connected.
     */
    boolean isConnected();
}
