/*
 * Immutable event holding a signal strength as a plain int and an advertising packet type. Both
 * are set once in the constructor and returned unchanged.
 */
package com.draratro.songpal.app.eventbus.event;

import com.draratro.songpal.foundation.j2objc.spble.AdvertisingPacketType;

public class BleDeviceDetectedEvent {

    private final int rssi;
    private final AdvertisingPacketType advertisingPacketType;

    public BleDeviceDetectedEvent(int rssi, AdvertisingPacketType advertisingPacketType) {
        this.rssi = rssi;
        this.advertisingPacketType = advertisingPacketType;
    }

    public int getRssi() {
        return rssi;
    }

    public AdvertisingPacketType getAdvertisingPacketType() {
        return advertisingPacketType;
    }
}
