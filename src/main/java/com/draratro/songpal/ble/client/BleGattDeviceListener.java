package com.draratro.songpal.ble.client;

/**
 * Receives the events of one connected GATT device. Result callbacks pass the success flag
 * together with a GattError, which is null on success.
 */
public interface BleGattDeviceListener {

    void onConnected(boolean isSuccess, GattError error);

    void onDisconnected(boolean isSuccess, GattError error);

    void onWrite(boolean isSuccess, ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, GattError error);

    void onWriteWithoutResponse(boolean isSuccess, ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, GattError error);

    void onRead(boolean isSuccess, Characteristic characteristic, GattError error);

    void onNotify(Characteristic characteristic);

    void onIndicate(Characteristic characteristic);

    void onNotificationStateChange(boolean isSuccess, ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, GattError error, boolean isEnabled);

    void onMtuChanged(boolean isSuccess, int mtu, GattError error);

    void onRssiRead(boolean isSuccess, int rssi, GattError error);
}
