/*
 * Callbacks for the three Sony Audio advertisement formats. Each delivers the unparsed
 * advertisement bytes together with the parsed object, keyed by device id and generation.
 * ScanManager passes implementations through to its base via addRawSonyAudioListener.
 */
package com.draratro.songpal.ble.central;

import com.draratro.songpal.ble.central.data.SonyAudio;
import com.draratro.songpal.ble.central.data.SonyAudioTandemOverBle;
import com.draratro.songpal.ble.central.data.SonyAudioVersion2;

/**
 * Receives raw Sony Audio advertisement data together with the parsed data.
 */
public interface RawSonyAudioListener {

    void onSonyAudioRaw(final String deviceId, final int generation,
                        final byte[] raw, final SonyAudio sonyAudio);

    void onSonyAudioVersion2Raw(final String deviceId, final int generation,
                                final byte[] raw,
                                final SonyAudioVersion2 sonyAudioVersion2);

    void onSonyAudioTandemRaw(final String deviceId, final int generation,
                              final byte[] raw,
                              final SonyAudioTandemOverBle sonyAudioTandemOverBle);
}
