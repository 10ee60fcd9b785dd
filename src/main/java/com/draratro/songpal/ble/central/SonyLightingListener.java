package com.draratro.songpal.ble.central;

import com.draratro.songpal.ble.central.data.SonyLighting;

/**
 * Implementations of this interface will be notified about
 * any lighting data found during BLE scanning
 *
 */
public interface SonyLightingListener {
    /**
     *  This method is called whenever some Lighting data is received together with the
     *  filtered manufacture data during scanning
     *
     * @param address  BLE device address
     * @param rssi Scan RSSI
     * @param lightingData The representation of the lighting data
     */
    void onLightingData(String address, int rssi, SonyLighting lightingData);
}
