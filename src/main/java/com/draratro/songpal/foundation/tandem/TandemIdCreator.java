/*
 * Derives a DeviceId from the BD address in a Tandem capability by asking the supplied provider
 * for it, and returns null when no id can be made.
 */
package com.draratro.songpal.foundation.tandem;

import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.DeviceIdProvider;
import com.draratro.songpal.foundation.j2objc.device.IdSyntaxException;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;

/**
 * 座馬デバイスのDeviceIdを生成します。
 *
 */
public final class TandemIdCreator {
    private static final String logTag = TandemIdCreator.class.getSimpleName();

    /**
     * deviceIdを生成します。
     *
     * @param tandem デバイス情報を含むTandemオブジェクト
     * @param deviceIdProvider DeviceId生成時に必要なDeviceIdProvider
     * @return null or DeviceId
     */
    public static DeviceId createDeviceId(final Tandem tandem, final DeviceIdProvider deviceIdProvider) {
        // A null address skips the lookup and yields null, as the catch below also does, so
        // callers must handle a null result.
        if (tandem.getCapability().bdAddress != null) {
            try {
                return deviceIdProvider.findByBdAddress(new BdAddress(tandem.getCapability().bdAddress));

            } catch (IdSyntaxException e) {
                SpLog.logException(logTag,"Invalid bdAddr", e);
                return null;
            }

        } else {
            SpLog.debug(logTag, "No BdAddress. DeviceId cannot be assigned...");
            return null;
        }
    }
}
