package com.draratro.songpal.foundation.spble;

import com.draratro.songpal.ble.client.BleDevice;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

/**
 * Receives BLE discovery and disconnection events, keyed by the DeviceId assigned to the device.
 */
public interface SpBleHandler {
    /**
     * called when a device is found
     * @param deviceId the found deviceId
     * @param bleDevice the found bleDevice
     */
    void onDeviceFound(DeviceId deviceId, BleDevice bleDevice);

    /**
     * called when a device is disconnected
     * @param deviceId the deviceId that got disconnected
     */
    void onDeviceDisconnected(DeviceId deviceId);
}
