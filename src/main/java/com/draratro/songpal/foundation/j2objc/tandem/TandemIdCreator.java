/*
 * Turns a received Tandem into the DeviceId the provider holds for its address. BLE transport uses
 * the capability's LE address field, while every other transport uses its classic bdAddress field.
 * A missing address is logged as a warning and a malformed one as an exception; both cases return
 * null.
 */
package com.draratro.songpal.foundation.j2objc.tandem;

import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.DeviceIdProvider;
import com.draratro.songpal.foundation.j2objc.device.IdSyntaxException;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;

/**
 * This class creates DeviceId from Tandem.
 */
public final class TandemIdCreator {

    private static final String logTag = TandemIdCreator.class.getSimpleName();

    /**
     * Creates DeviceId from Tandem.
     *
     * @param tandem TandemType
     * @param deviceIdProvider DeviceIdProvider
     * @return created DeviceId
     */
    public static DeviceId createDeviceId(Tandem tandem, DeviceIdProvider deviceIdProvider) {
        // Any non-BLE transport, not only SPP, falls through to the classic-address branch.
        if (tandem.getTransport().equals(Transport.BLE)) {
            // Checking for null first keeps a missing address away from the BdAddress constructor
            // and logs a warning for it instead of an exception.
            if (tandem.getCapability().address != null) {
                try {
                    return deviceIdProvider.findByLeBdAddress(new BdAddress(tandem.getCapability().address));
                } catch (IdSyntaxException e) {
                    SpLog.logException(logTag, "Invalid bdLeAddr", e);
                    return null;
                }
            } else {
                SpLog.warn(logTag, "No BdAddress(LE). DeviceId cannot be assigned...");
            }
        } else {
            if (tandem.getCapability().bdAddress != null) {
                try {
                    return deviceIdProvider.findByBdAddress(new BdAddress(tandem.getCapability().bdAddress));
                } catch (IdSyntaxException e) {
                    SpLog.logException(logTag, "Invalid bdAddr", e);
                    return null;
                }
            } else {
                SpLog.warn(logTag, "No BdAddress. DeviceId cannot be assigned...");
            }
        }
        // Reached only after one of the missing-address warnings has been logged.
        return null;
    }
}
