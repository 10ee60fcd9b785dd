package com.draratro.songpal.ble.central;

/**
 * Implementations of this start and stop scanning and hold the listeners
 * that are notified about scan results
 *
 */
public interface ScanManagerInterface {
    /**
     * Begins BLE scanning; results reach the listeners registered below.
     */
    void startScan();

    void stopScan();

    /**
     * Each add method is paired with a remove method for the same listener type.
     */
    void addSonyLightingListener(SonyLightingListener l);

    void removeSonyLightingListener(SonyLightingListener l);

    void addBleLocalNameListener(BleLocalNameListener l);

    void removeBleLocalNameListener(BleLocalNameListener l);

    void addIBeaconListener(IBeaconListener l);

    void removeIBeaconListener(IBeaconListener l);

    void addSonyAudioListener(SonyAudioListener l);

    void removeSonyAudioListener(SonyAudioListener l);
}
