/*
 * Callback interface with one method per audio advertisement format (SonyAudio, SonyAudioVersion2,
 * SonyAudioTandemOverBle), each receiving the device address and RSSI together with the parsed
 * data.
 */
package com.draratro.songpal.ble.central;

import com.draratro.songpal.ble.central.data.SonyAudio;
import com.draratro.songpal.ble.central.data.SonyAudioTandemOverBle;
import com.draratro.songpal.ble.central.data.SonyAudioVersion2;

public interface SonyAudioListener {
    void onAudioData(String address, int rssi, SonyAudio data);

    void onAudioVersion2Data(String address, int rssi, SonyAudioVersion2 data);

    void onTandemOverBleData(String address, int rssi, SonyAudioTandemOverBle data);
}
