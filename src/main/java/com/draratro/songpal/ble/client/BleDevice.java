package com.draratro.songpal.ble.client;

import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A BLE device found in an advertisement: its address, the static and dynamic fields of its
 * advertisement, and its GATT connection, opened through its GattSwitcher.
 *
 * The connection is shared by everyone who called connect: each successful connect holds it once,
 * and disconnect(listener) lets go of one hold; the GATT session is closed when no hold is left,
 * or at once with disconnect(listener, true). GATT events go to every added GattListener, every
 * end of the session to every added GattDisconnectListener, and every connect result to every
 * added GattConnectListener besides the one passed to connect.
 */
public class BleDevice {

    private static final String TAG = BleDevice.class.getSimpleName();

    private final String address;
    private final GattSwitcher gattSwitcher;
    private final AdPacketStaticInfo adPacketStaticInfo;
    private final AdPacketDynamicInfo adPacketDynamicInfo;

    private final List<GattListener> gattListeners = new CopyOnWriteArrayList<>();
    private final List<GattConnectListener> connectListeners = new CopyOnWriteArrayList<>();
    private final List<GattDisconnectListener> disconnectListeners = new CopyOnWriteArrayList<>();

    private final Object lock = new Object();
    // guarded by lock
    private BleGattDevice gattDevice;
    private boolean connecting;
    private boolean connectFailed;
    private boolean inSwitcherConnect;
    private boolean hasEarlyResult;
    private boolean earlyResultSuccess;
    private GattError earlyResultError;
    private int holds;
    private final List<GattConnectListener> pendingConnects = new ArrayList<>();
    private final List<GattDisconnectListener> pendingDisconnects = new ArrayList<>();

    private final BleGattDeviceListener gattDeviceListener = new BleGattDeviceListener() {
        @Override
        public void onConnected(boolean isSuccess, GattError error) {
            // The result is taken from the GattSwitcherConnectListener, once the services are known.
            SpLog.debug(TAG, "onConnected(" + isSuccess + ") : " + address);
        }

        @Override
        public void onDisconnected(boolean isSuccess, GattError error) {
            onSessionEnded(isSuccess, error);
        }

        @Override
        public void onWrite(boolean isSuccess, ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, GattError error) {
            for (GattListener l : gattListeners) {
                l.onWrite(isSuccess, serviceUuid, characteristicUuid, error);
            }
        }

        @Override
        public void onWriteWithoutResponse(boolean isSuccess, ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, GattError error) {
            for (GattListener l : gattListeners) {
                l.onWriteWithoutResponse(isSuccess, serviceUuid, characteristicUuid, error);
            }
        }

        @Override
        public void onRead(boolean isSuccess, Characteristic characteristic, GattError error) {
            for (GattListener l : gattListeners) {
                l.onRead(isSuccess, characteristic, error);
            }
        }

        @Override
        public void onNotify(Characteristic characteristic) {
            for (GattListener l : gattListeners) {
                l.onNotify(characteristic);
            }
        }

        @Override
        public void onIndicate(Characteristic characteristic) {
            for (GattListener l : gattListeners) {
                l.onIndicate(characteristic);
            }
        }

        @Override
        public void onNotificationStateChange(boolean isSuccess, ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, GattError error, boolean isEnabled) {
            for (GattListener l : gattListeners) {
                l.onNotificationStateChange(isSuccess, serviceUuid, characteristicUuid, error, isEnabled);
            }
        }

        @Override
        public void onMtuChanged(boolean isSuccess, int mtu, GattError error) {
            for (GattListener l : gattListeners) {
                l.onMtuChanged(isSuccess, mtu, error);
            }
        }

        @Override
        public void onRssiRead(boolean isSuccess, int rssi, GattError error) {
            for (GattListener l : gattListeners) {
                l.onRssiRead(isSuccess, rssi, error);
            }
        }
    };

    public BleDevice(String address, AdPacketStaticInfo adPacketStaticInfo,
                     AdPacketDynamicInfo adPacketDynamicInfo, GattSwitcher gattSwitcher) {
        this.address = address;
        this.adPacketStaticInfo = adPacketStaticInfo;
        this.adPacketDynamicInfo = adPacketDynamicInfo;
        this.gattSwitcher = gattSwitcher;
    }

    public String getAddress() {
        return address;
    }

    public AdPacketStaticInfo getAdPacketStaticInfo() {
        return adPacketStaticInfo;
    }

    public AdPacketDynamicInfo getAdPacketDynamicInfo() {
        return adPacketDynamicInfo;
    }

    public DeviceInfo getDeviceInfo() {
        BleGattDevice device;
        synchronized (lock) {
            device = gattDevice;
        }
        return new DeviceInfo(-70, device != null && device.hasService(ServiceUuid.MODEL_INFORMATION_SERVICE),
                device != null && device.hasService(ServiceUuid.NW_SETTING_WITH_EXT_APP_SERVICE));
    }

    /**
     * What the sequences need to know of the device before reading it over GATT. The advertising
     * data carries none of it: every device gets the proximity threshold the BLE observer applies
     * (-70 dBm), and its ModelFeatures and NwSettingStatus characteristics are read once it is
     * connected and offers the service that holds each (model information, network setting with
     * an external app).
     */
    public static final class DeviceInfo {
        private final int rssiThreshold;
        private final boolean modelFeaturesSupported;
        private final boolean nwSettingStatusSupported;

        DeviceInfo(int rssiThreshold, boolean modelFeaturesSupported, boolean nwSettingStatusSupported) {
            this.rssiThreshold = rssiThreshold;
            this.modelFeaturesSupported = modelFeaturesSupported;
            this.nwSettingStatusSupported = nwSettingStatusSupported;
        }

        /** The average RSSI (dBm) at which the device counts as near. */
        public int getRssiThreshold() {
            return rssiThreshold;
        }

        /** The parameter of the proximity check in manual pairing: the same RSSI threshold. */
        public int getProximityParam() {
            return rssiThreshold;
        }

        public boolean isModelFeaturesSupported() {
            return modelFeaturesSupported;
        }

        public boolean isNwSettingStatusSupported() {
            return nwSettingStatusSupported;
        }
    }

    public boolean isConnected() {
        synchronized (lock) {
            return gattDevice != null && gattDevice.isConnected();
        }
    }

    public void addGattListener(GattListener listener) {
        if (!gattListeners.contains(listener)) {
            gattListeners.add(listener);
        }
    }

    public void removeGattListener(GattListener listener) {
        gattListeners.remove(listener);
    }

    public void addConnectListener(GattConnectListener listener) {
        if (!connectListeners.contains(listener)) {
            connectListeners.add(listener);
        }
    }

    public void removeConnectListener(GattConnectListener listener) {
        connectListeners.remove(listener);
    }

    public void addDisconnectListener(GattDisconnectListener listener) {
        if (!disconnectListeners.contains(listener)) {
            disconnectListeners.add(listener);
        }
    }

    public void removeDisconnectListener(GattDisconnectListener listener) {
        disconnectListeners.remove(listener);
    }

    /**
     * Opens the GATT connection, or takes one more hold on the open one. The listener hears the
     * result, and so does every added GattConnectListener.
     */
    public void connect(GattConnectListener listener) {
        boolean alreadyConnected;
        boolean startConnecting = false;
        synchronized (lock) {
            alreadyConnected = gattDevice != null && gattDevice.isConnected();
            if (alreadyConnected) {
                holds++;
            } else {
                pendingConnects.add(listener);
                if (!connecting) {
                    connecting = true;
                    connectFailed = false;
                    startConnecting = true;
                    inSwitcherConnect = true;
                }
            }
        }
        if (alreadyConnected) {
            notifyConnected(listener, true, null);
            return;
        }
        if (!startConnecting) {
            return;
        }
        SpLog.debug(TAG, "connect : " + address);
        BleGattDevice device = gattSwitcher.connect(address, new GattSwitcherConnectListener() {
            @Override
            public void onConnectResult(boolean isSuccess, GattError error) {
                onConnectResultReceived(isSuccess, error);
            }
        }, gattDeviceListener);
        boolean early;
        boolean earlySuccess;
        GattError earlyError;
        synchronized (lock) {
            // A result that came before connect returned is taken once the device is known.
            if (device != null && !connectFailed) {
                gattDevice = device;
            }
            inSwitcherConnect = false;
            early = hasEarlyResult;
            earlySuccess = earlyResultSuccess;
            earlyError = earlyResultError;
            hasEarlyResult = false;
            earlyResultError = null;
        }
        if (early) {
            onConnectResultReceived(earlySuccess, earlyError);
        }
    }

    private void onConnectResultReceived(boolean isSuccess, GattError error) {
        List<GattConnectListener> waiting;
        synchronized (lock) {
            if (inSwitcherConnect) {
                hasEarlyResult = true;
                earlyResultSuccess = isSuccess;
                earlyResultError = error;
                return;
            }
            connecting = false;
            waiting = new ArrayList<>(pendingConnects);
            pendingConnects.clear();
            if (isSuccess) {
                holds += waiting.size();
            } else {
                connectFailed = true;
                gattDevice = null;
                holds = 0;
            }
        }
        SpLog.debug(TAG, "onConnectResult(" + isSuccess + ", " + error + ") : " + address);
        for (GattConnectListener l : waiting) {
            notifyConnected(l, isSuccess, error);
        }
    }

    private void notifyConnected(GattConnectListener listener, boolean isSuccess, GattError error) {
        if (listener != null) {
            listener.onConnected(isSuccess, error);
        }
        for (GattConnectListener l : connectListeners) {
            if (l != listener) {
                l.onConnected(isSuccess, error);
            }
        }
    }

    /**
     * Lets go of one hold on the connection; the session is closed when none is left. The
     * listener hears the end of the session, or at once when the connection stays open for others
     * or is not open.
     */
    public void disconnect(GattDisconnectListener listener) {
        disconnect(listener, false);
    }

    /**
     * As disconnect(listener), but with isForce the session is closed whoever else holds it.
     */
    public void disconnect(GattDisconnectListener listener, boolean isForce) {
        BleGattDevice toClose = null;
        boolean answerNow;
        synchronized (lock) {
            if (holds > 0) {
                holds--;
            }
            if (gattDevice != null && gattDevice.isConnected() && (isForce || holds == 0)) {
                holds = 0;
                toClose = gattDevice;
                if (listener != null) {
                    pendingDisconnects.add(listener);
                }
                answerNow = false;
            } else {
                answerNow = true;
            }
        }
        if (toClose != null) {
            SpLog.debug(TAG, "disconnect : " + address + (isForce ? " (force)" : ""));
            gattSwitcher.disconnect(address);
            return;
        }
        if (answerNow && listener != null) {
            listener.onDisconnected(true, null);
        }
    }

    private void onSessionEnded(boolean isIntended, GattError error) {
        List<GattDisconnectListener> waiting;
        synchronized (lock) {
            gattDevice = null;
            holds = 0;
            waiting = new ArrayList<>(pendingDisconnects);
            pendingDisconnects.clear();
        }
        SpLog.debug(TAG, "onDisconnected(" + isIntended + ", " + error + ") : " + address);
        for (GattDisconnectListener l : disconnectListeners) {
            l.onDisconnected(isIntended, error);
        }
        for (GattDisconnectListener l : waiting) {
            if (!disconnectListeners.contains(l)) {
                l.onDisconnected(isIntended, error);
            }
        }
    }

    private BleGattDevice connectedDevice(String operation) {
        BleGattDevice device;
        synchronized (lock) {
            device = gattDevice;
        }
        if (device == null || !device.isConnected()) {
            SpLog.warn(TAG, operation + " : not connected !");
            return null;
        }
        return device;
    }

    /**
     * Asks for the value; it arrives through GattListener.onRead. False when refused.
     */
    public boolean readCharacteristic(ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid) {
        BleGattDevice device = connectedDevice("readCharacteristic");
        return device != null && device.readCharacteristic(serviceUuid, characteristicUuid);
    }

    /**
     * Writes with response; the result arrives through GattListener.onWrite. False when refused.
     */
    public boolean writeCharacteristic(Characteristic characteristic) {
        BleGattDevice device = connectedDevice("writeCharacteristic");
        return device != null && device.writeCharacteristic(characteristic);
    }

    /**
     * Writes without response; the result arrives through GattListener.onWriteWithoutResponse.
     */
    public boolean writeCharacteristicWithoutResponse(Characteristic characteristic) {
        BleGattDevice device = connectedDevice("writeCharacteristicWithoutResponse");
        return device != null && device.writeCharacteristicWithoutResponse(characteristic);
    }

    /**
     * Turns notifications on or off; the result arrives through
     * GattListener.onNotificationStateChange.
     */
    public boolean setCharacteristicNotification(ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, boolean enable) {
        BleGattDevice device = connectedDevice("setCharacteristicNotification");
        return device != null && device.setCharacteristicNotification(serviceUuid, characteristicUuid, enable);
    }

    /**
     * Asks for the signal strength; it arrives through GattListener.onRssiRead.
     */
    public boolean readRemoteRssi() {
        BleGattDevice device = connectedDevice("readRemoteRssi");
        return device != null && device.readRemoteRssi();
    }

    /**
     * Asks for a larger MTU; the result arrives through GattListener.onMtuChanged.
     */
    public boolean requestMtu(int mtu) {
        BleGattDevice device = connectedDevice("requestMtu");
        return device != null && device.requestMtu(mtu);
    }
}
