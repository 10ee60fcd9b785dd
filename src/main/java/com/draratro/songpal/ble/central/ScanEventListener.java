package com.draratro.songpal.ble.central;

import android.bluetooth.BluetoothDevice;

/**
 * companyId is the 16-bit company identifier, and manufactureData excludes its two bytes.
 */
public interface ScanEventListener {
    /**
     * 製造元IDを含むBLEアドバタイズを受信したときに通知されるイベントです。
     *
     * @param bleDevice    BLEデバイス
     * @param rssi         RSSI値
     * @param companyId    製造元ID
     * @param manufactureData 製造元データ
     */
    void onManufacturerDataReceived(BluetoothDevice bleDevice, int rssi, int companyId, byte[] manufactureData);
}
