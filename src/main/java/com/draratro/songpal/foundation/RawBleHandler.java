/*
 * Callback that takes a BLE advertising packet together with its BleHash.
 */
package com.draratro.songpal.foundation;

import com.draratro.songpal.foundation.j2objc.device.BleHash;
import com.draratro.songpal.foundation.j2objc.spble.AdvertisingPacketType;

public interface RawBleHandler {
    void onAdvertisingPacket(BleHash hash, AdvertisingPacketType packet);
}
