package com.draratro.songpal.ble.client;

/**
 * GATT operation notification listener interface.
 */
public interface GattListener {

    /**
     * Result callbacks pass isSuccess together with a GattError, so handlers should read both.
     */
    void onWriteWithoutResponse(boolean isSuccess, ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, GattError error);

    void onRssiRead(boolean isSuccess, int rssi, GattError error);

    /**
     * Carries no success flag or error, unlike the result callbacks.
     */
    void onCharacteristicChanged(Characteristic gattCharacteristic);

    void onWrite(boolean isSuccess, ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, GattError error);

    void onNotificationSet(boolean isSuccess, ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, GattError error, boolean isNotify);

    void onMtuChanged(boolean isSuccess, int mtu, GattError error);

    void onCharacteristicRead(boolean isSuccess, Characteristic gattCharacteristic, GattError error);

    void onNotified(Characteristic gattChar);
}
