package com.draratro.songpal.ble.client;

import com.draratro.songpal.util.SpLog;

/**
 * A device connected over GATT: reads, writes and watches its characteristics through its GATT
 * session and passes the results to its BleGattDeviceListener.
 */
public class BleGattDevice {

    private static final String TAG = BleGattDevice.class.getSimpleName();

    private final String address;
    private final BleGattDeviceListener listener;
    private volatile GattSession gattSession;

    public BleGattDevice(String address, BleGattDeviceListener listener) {
        this.address = address;
        this.listener = listener;
    }

    void setGattSession(GattSession gattSession) {
        this.gattSession = gattSession;
    }

    public String getAddress() {
        return address;
    }

    public boolean isConnected() {
        GattSession session = gattSession;
        return session != null && session.isConnected();
    }

    /**
     * The MTU can be requested on every platform this runs on (API level 21 and above).
     */
    public boolean isMtuRequestSupported() {
        return true;
    }

    /**
     * Asks for the value; it arrives through onRead. False when the request was refused.
     */
    public boolean readCharacteristic(ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid) {
        GattSession session = gattSession;
        if (session == null) {
            SpLog.warn(TAG, "readCharacteristic : no GATT session !");
            return false;
        }
        return session.readCharacteristic(serviceUuid, characteristicUuid);
    }

    /**
     * Writes the value with response; the result arrives through onWrite.
     */
    public boolean writeCharacteristic(Characteristic characteristic) {
        return write(characteristic, true);
    }

    /**
     * Writes the value without response; the result arrives through onWriteWithoutResponse.
     */
    public boolean writeCharacteristicWithoutResponse(Characteristic characteristic) {
        return write(characteristic, false);
    }

    private boolean write(Characteristic characteristic, boolean isRequiredResponse) {
        GattSession session = gattSession;
        if (session == null) {
            SpLog.warn(TAG, "write : no GATT session !");
            return false;
        }
        return session.writeCharacteristic(characteristic.getServiceUuid(), characteristic.getCharacteristicUuid(),
                characteristic.toByteArray(), isRequiredResponse);
    }

    /**
     * Turns notifications of the characteristic on or off; the result arrives through
     * onNotificationStateChange.
     */
    public boolean setCharacteristicNotification(ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, boolean enable) {
        GattSession session = gattSession;
        if (session == null) {
            SpLog.warn(TAG, "setCharacteristicNotification : no GATT session !");
            return false;
        }
        return session.setNotification(serviceUuid, characteristicUuid, enable);
    }

    /**
     * Turns indications of the characteristic on or off; the result arrives through
     * onNotificationStateChange.
     */
    public boolean setCharacteristicIndication(ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, boolean enable) {
        GattSession session = gattSession;
        if (session == null) {
            SpLog.warn(TAG, "setCharacteristicIndication : no GATT session !");
            return false;
        }
        return session.setIndication(serviceUuid, characteristicUuid, enable);
    }

    /**
     * Asks for the signal strength; it arrives through onRssiRead. False when the request was refused.
     */
    public boolean readRemoteRssi() {
        GattSession session = gattSession;
        if (session == null) {
            SpLog.warn(TAG, "readRemoteRssi : no GATT session !");
            return false;
        }
        return session.readRemoteRssi();
    }

    /**
     * Asks for a larger MTU; the result arrives through onMtuChanged. False when the request was refused.
     */
    public boolean requestMtu(int mtu) {
        GattSession session = gattSession;
        if (session == null) {
            SpLog.warn(TAG, "requestMtu : no GATT session !");
            return false;
        }
        return session.requestMtu(mtu);
    }

    /**
     * Whether the connected device offers the service.
     */
    public boolean hasService(ServiceUuid serviceUuid) {
        GattSession session = gattSession;
        return session != null && session.hasService(serviceUuid);
    }

    /**
     * Closes the GATT session; the listener hears onDisconnected.
     */
    public void disconnect() {
        GattSession session = gattSession;
        if (session != null) {
            session.close();
        }
    }

    BleGattDeviceListener getListener() {
        return listener;
    }
}
