package com.draratro.songpal.ble.client;

import com.draratro.songpal.util.SpLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's handle on one speaker's GATT link, over its BleDevice: connect, disconnect, reads,
 * writes, notifications and RSSI, with every outcome reported to one ConnectEventListener:
 * the link state through onConnectStateChanged, the link being usable (services discovered)
 * through onConnectionChanged, a read result through onCharacteristicNotified, a notification or
 * indication through onCharacteristicReceived, a write result with the bytes written through
 * onCharacteristicWritten, and an RSSI reading through onConnectionStatus.
 */
public class SpBle implements GattListener, GattDisconnectListener {

    private static final String TAG = SpBle.class.getSimpleName();

    private final BleDevice device;
    private volatile ConnectEventListener listener;
    /** The bytes of the last write of each characteristic, handed back with its result. */
    private final Map<CharacteristicUuid, byte[]> written = new ConcurrentHashMap<>();

    public SpBle(BleDevice device) {
        this.device = device;
        device.addGattListener(this);
        device.addDisconnectListener(this);
    }

    /**
     * Replaces the listener; null stops the reports.
     */
    public void setConnectEventListener(ConnectEventListener listener) {
        this.listener = listener;
    }

    private void notifyState(ConnectState state) {
        ConnectEventListener l = listener;
        if (l != null) {
            l.onConnectStateChanged(state);
        }
    }

    /**
     * Opens the link: CONNECTING, then CONNECTED and onConnectionChanged(true) once the services
     * are known, or DISCONNECTED when it could not be opened.
     */
    public void connect() {
        notifyState(ConnectState.CONNECTING);
        device.connect(new GattConnectListener() {
            @Override
            public void onConnected(boolean isSuccess, GattError error) {
                SpLog.debug(TAG, "onConnected(" + isSuccess + ", " + error + ")");
                if (!isSuccess) {
                    notifyState(ConnectState.DISCONNECTED);
                    return;
                }
                notifyState(ConnectState.CONNECTED);
                ConnectEventListener l = listener;
                if (l != null) {
                    l.onConnectionChanged(true);
                }
            }
        });
    }

    /**
     * Lets go of the link: DISCONNECTING, then DISCONNECTED.
     */
    public void disconnect() {
        notifyState(ConnectState.DISCONNECTING);
        device.disconnect(this);
    }

    @Override
    public void onDisconnected(boolean isIntended, GattError error) {
        SpLog.debug(TAG, "onDisconnected(" + isIntended + ", " + error + ")");
        written.clear();
        notifyState(ConnectState.DISCONNECTED);
    }

    /**
     * Writes with response; false when the write was refused.
     */
    public boolean writeCharacteristic(ServiceUuid serviceUuid, Characteristic characteristic) {
        characteristic.setServiceUuid(serviceUuid);
        written.put(characteristic.getCharacteristicUuid(), characteristic.toByteArray());
        return device.writeCharacteristic(characteristic);
    }

    /**
     * Asks for the value; false when the read was refused.
     */
    public boolean readCharacteristic(ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid) {
        return device.readCharacteristic(serviceUuid, characteristicUuid);
    }

    /**
     * Turns the notifications of the characteristic on; false when refused.
     */
    public boolean enableNotification(ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid) {
        return device.setCharacteristicNotification(serviceUuid, characteristicUuid, true);
    }

    /**
     * Asks for the signal strength; false when refused.
     */
    public boolean readRssi() {
        return device.readRemoteRssi();
    }

    @Override
    public void onWrite(boolean isSuccess, ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, GattError error) {
        ConnectEventListener l = listener;
        if (l != null) {
            l.onCharacteristicWritten(isSuccess, characteristicUuid, written.remove(characteristicUuid));
        }
    }

    @Override
    public void onWriteWithoutResponse(boolean isSuccess, ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, GattError error) {
        onWrite(isSuccess, serviceUuid, characteristicUuid, error);
    }

    @Override
    public void onRead(boolean isSuccess, Characteristic characteristic, GattError error) {
        ConnectEventListener l = listener;
        if (l == null) {
            return;
        }
        if (characteristic == null) {
            l.onCharacteristicNotified(false, CharacteristicUuid.UNKNOWN, null);
            return;
        }
        l.onCharacteristicNotified(isSuccess, characteristic.getCharacteristicUuid(), characteristic.toByteArray());
    }

    @Override
    public void onNotify(Characteristic characteristic) {
        ConnectEventListener l = listener;
        if (l != null) {
            l.onCharacteristicReceived(characteristic.getCharacteristicUuid(), characteristic.toByteArray());
        }
    }

    @Override
    public void onIndicate(Characteristic characteristic) {
        onNotify(characteristic);
    }

    @Override
    public void onNotificationStateChange(boolean isSuccess, ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, GattError error, boolean isEnabled) {
        SpLog.debug(TAG, "onNotificationStateChange(" + characteristicUuid + ", " + isEnabled + ") : " + isSuccess);
    }

    @Override
    public void onMtuChanged(boolean isSuccess, int mtu, GattError error) {
    }

    @Override
    public void onRssiRead(boolean isSuccess, int rssi, GattError error) {
        ConnectEventListener l = listener;
        if (l != null) {
            l.onConnectionStatus(isSuccess, rssi);
        }
    }
}
