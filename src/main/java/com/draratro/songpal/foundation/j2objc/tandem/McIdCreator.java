/*
 * Turns a received MC into the DeviceId the provider holds for its address: the LE address for BLE
 * transport and the classic address for SPP. A malformed address is logged and yields null, and so
 * does any other transport.
 */
package com.draratro.songpal.foundation.j2objc.tandem;

import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.DeviceIdProvider;
import com.draratro.songpal.foundation.j2objc.device.IdSyntaxException;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.util.SpLog;

/**
 * This class creates DeviceId from MC.
 */
public final class McIdCreator {

    private static final String logTag = McIdCreator.class.getSimpleName();

    /**
     * Creates DeviceId from Mc
     *
     * @param mc McType
     * @param deviceIdProvider DeviceIdProvider
     * @return created DeviceId
     */
    public static DeviceId createDeviceId(Mc mc, DeviceIdProvider deviceIdProvider) {
        if (mc.getTransport().equals(Transport.BLE)) {
            try {
                // An IdSyntaxException thrown inside this block is logged and becomes null instead
                // of reaching the caller.
                return deviceIdProvider.findByLeBdAddress(new BdAddress(mc.getBleAddress()));
            } catch (IdSyntaxException e) {
                SpLog.logException(logTag, "Invalid bdLeAddr", e);
                return null;
            }
        } else if (mc.getTransport().equals(Transport.SPP)) {
            try {
                return deviceIdProvider.findByBdAddress(new BdAddress(mc.getSppAddress()));
            } catch (IdSyntaxException e) {
                SpLog.logException(logTag, "Invalid bdAddr", e);
                return null;
            }

        }
        // Any transport other than BLE and SPP has no address to look up.
        return null;
    }
}
