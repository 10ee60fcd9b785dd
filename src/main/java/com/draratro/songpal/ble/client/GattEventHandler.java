/*
 * Declares the callbacks a GATT session raises for Bluetooth stack events. They cover RSSI, MTU,
 * PHY and priority changes, characteristic and descriptor reads and writes, notification and
 * indication setup, and service discovery. They also cover connection and bond state, close,
 * connection timeout and errors. The interface is package-private, and GattSession.getEventHandler
 * hands out the instance.
 */
package com.draratro.songpal.ble.client;

import java.util.UUID;

/**
 * GATT event callback interface.
 */
interface GattEventHandler {
    void onReadRemoteRssi();

    void onRssiRead(int rssi);

    void onPriorityChanged(int priority);

    void onCharacteristicChanged(UUID serviceUuid, UUID characteristicUuid);

    void onServicesDiscovered();

    void onCharacteristicRead(UUID serviceUuid, UUID characteristicUuid);

    void onConnectionStateChanged();

    void onNotificationChanged(UUID serviceUuid, UUID characteristicUuid, boolean isEnable);

    void onClosed();

    void onCharacteristicWrite(UUID serviceUuid, UUID characteristicUuid);

    void onConnectionTimeout(int mmsec);

    void onDescriptorRead(UUID serviceUuid, UUID descriptorUuid);

    void onPhyChanged(int txPhy);

    void onNotificationSet(UUID serviceUuid, UUID characteristicUuid, boolean isEnable);

    void onMtuChanged(int mtu);

    void onDescriptorWrite(UUID serviceUuid, UUID descriptorUuid);

    void onIndicationSet(UUID serviceUuid, UUID characteristicUuid, boolean isEnable);

    void onError(GattError errorCode);

    void onBondStateChanged();
}
