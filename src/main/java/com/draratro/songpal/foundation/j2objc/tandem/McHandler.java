package com.draratro.songpal.foundation.j2objc.tandem;

import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.tandemfamily.mc.Mc;

/**
 * Handler interface for MC event
 */
public interface McHandler {

    /**
     * Callback for received MC
     *
     * @param deviceId ID of the device from which the packet was received
     * @param mc MC received
     */
    void onMcReceived(DeviceId deviceId, Mc mc);

    /**
     * Callback for disconnected Mc device
     *
     * @param deviceId ID of the device disconnected
     */
    void onDisconnected(DeviceId deviceId);
}
