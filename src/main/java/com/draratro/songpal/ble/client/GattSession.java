/*
 * Package-private contract for one live GATT connection. It covers address, connection and bond
 * state, service lookup, characteristic reads and writes, notification and indication toggles,
 * RSSI, MTU and priority requests, and close. Each request method returns only a boolean, and
 * getEventHandler gives the handler that receives the session's events.
 */
package com.draratro.songpal.ble.client;

interface GattSession {
    boolean isConnected();

    boolean writeCharacteristic(ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, byte[] data, boolean isRequiredResponse);

    String getAddress();

    void close();

    GattEventHandler getEventHandler();

    boolean requestPriority(GattConnectionPriority priority);

    boolean readCharacteristic(ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid);

    boolean setIndication(ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, boolean enable);

    boolean isBonded();

    boolean isNotifying(ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid);

    boolean hasService(ServiceUuid serviceUuid);

    boolean setNotification(ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, boolean enable);

    boolean readRemoteRssi();

    boolean requestMtu(int mtu);
}
