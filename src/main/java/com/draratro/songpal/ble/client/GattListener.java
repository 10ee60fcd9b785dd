package com.draratro.songpal.ble.client;

/**
 * GATT operation notification listener interface: the events of a BleDevice's GATT session, under
 * the names BleGattDeviceListener gives them.
 */
public interface GattListener {

    /**
     * Result callbacks pass isSuccess together with a GattError, so handlers should read both.
     */
    void onWriteWithoutResponse(boolean isSuccess, ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, GattError error);

    void onRssiRead(boolean isSuccess, int rssi, GattError error);

    /**
     * A notification arrived. Carries no success flag or error, unlike the result callbacks.
     */
    void onNotify(Characteristic characteristic);

    /**
     * An indication arrived.
     */
    void onIndicate(Characteristic characteristic);

    void onWrite(boolean isSuccess, ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, GattError error);

    void onNotificationStateChange(boolean isSuccess, ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, GattError error, boolean isEnabled);

    void onMtuChanged(boolean isSuccess, int mtu, GattError error);

    void onRead(boolean isSuccess, Characteristic characteristic, GattError error);
}
