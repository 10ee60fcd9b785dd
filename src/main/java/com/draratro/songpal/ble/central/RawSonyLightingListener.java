package com.draratro.songpal.ble.central;

import com.draratro.songpal.ble.central.data.SonyLighting;

/**
 * Receives raw SonyLighting advertisement data together with the parsed data.
 */
public interface RawSonyLightingListener {
    /**
     * raw holds the advertisement bytes from which sonyLighting was parsed.
     */
    void onSonyLightingRaw(final String deviceId, final int generation,
                           final byte[] raw, final SonyLighting sonyLighting);
}
