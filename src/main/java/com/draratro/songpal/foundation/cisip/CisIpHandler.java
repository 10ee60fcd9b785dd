package com.draratro.songpal.foundation.cisip;

import com.draratro.songpal.cisip.CisIpClient;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

/**
 * CIS/IP CisIpHandler.
 * <p>
 * When CIS/IP connection is established or disconnected, CisIpHandler.
 *
 */
public interface CisIpHandler {

    /**
     * CIS/IP connection is established
     *
     * @param deviceId Device ID
     * @param cisIpClient CIS/IP Client
     */
    void onDeviceConnected(DeviceId deviceId, CisIpClient cisIpClient, String ip);

    /**
     * CIS/IP is disconnected
     *
     * @param deviceId Device ID
     */
    void onDeviceDisconnected(DeviceId deviceId);
}
