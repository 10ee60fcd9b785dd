package com.draratro.songpal.foundation.j2objc.tandem;

import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.tandemfamily.tandem.Tandem;

/**
 * Handler class for receiving Tandem.
 */
public interface TandemHandler {

    /**
     * Callback for Tandem received.
     *
     * @param deviceId ID of the device from which the packet was received
     * @param tandem Tandem received
     * @param connectionUuid Connection Uuid to identify the services
     */
    void onTandemReceived(DeviceId deviceId, Tandem tandem, String connectionUuid);

    /**
     * Callback for lost Tandem.
     *
     * @param deviceId ID of the device for which the advertising packet time-out happened.
     */
    void onTandemLost(DeviceId deviceId);
}
