package com.draratro.songpal.ble.client;

import com.draratro.songpal.ble.central.param.audio.ModelId;
import com.draratro.songpal.util.modelinfo.ModelColor;

/**
 * Builds a BleDevice as one found in an advertisement, for tests outside this package (the
 * advertisement fields can only be made here).
 */
public final class BleDeviceTestAccess {

    private BleDeviceTestAccess() {
    }

    /** A grouping-capable speaker model that needs no pause before disconnecting. */
    public static BleDevice create(String address, GattSwitcher gattSwitcher) {
        AdPacketStaticInfo info = new AdPacketStaticInfo(ModelId.HAS_SRS, (byte) 1, (byte) 0, ModelColor.BLACK,
                0x1234, new byte[6], false, true, true, false, true, false,
                false, false, false, false, false, false, false, true);
        return new BleDevice(address, info, null, gattSwitcher);
    }
}
