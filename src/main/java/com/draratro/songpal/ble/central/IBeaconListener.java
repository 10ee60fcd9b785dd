/*
 * Callback receiving a parsed iBeacon advertisement with its device id and generation.
 */
package com.draratro.songpal.ble.central;

import com.draratro.songpal.ble.central.data.IBeacon;

/**
 * A listener of iBeacon Advertisement
 */
public interface IBeaconListener {
    void onIBeacon(final String deviceId, final int generation,
                   final IBeacon iBeacon);
}
