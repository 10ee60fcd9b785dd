/*
 * Runs the BLE side of device setup for one DeviceModel. It connects over the device's SpBle link
 * and reports readiness, first reading the DMR UUID when the setup mode is
 * BLE_SETUP_WIFI_CONNECTION. It also requests Bluetooth pairing or discoverable mode, and hands
 * WLAN settings and proximity detection to helper classes. One shared ConnectEventListener
 * receives the link events and routes them by state or characteristic to private handlers, which
 * answer whichever caller callback is stored in a field. A failed read, write or parse calls
 * disconnectBle, and the DISCONNECTED event then fails the connection, pairing and
 * discoverable-mode callbacks still set. A request made when the device has no SpBle reports
 * failure through ThreadProvider.execute instead of calling the callback directly.
 */
package com.draratro.songpal.app.controller.oobe;

import android.content.Context;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.missions.spble.DetectProximity;
import com.draratro.songpal.app.missions.spble.SendBleWlanSetting;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.storage.BtAddressPreference;
import com.draratro.songpal.ble.central.ScanManager;
import com.draratro.songpal.ble.central.data.SonyAudio;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.ConnectEventListener;
import com.draratro.songpal.ble.client.ConnectState;
import com.draratro.songpal.ble.client.ServiceUuid;
import com.draratro.songpal.ble.client.SpBle;
import com.draratro.songpal.ble.client.characteristic.BluetoothConnection;
import com.draratro.songpal.ble.client.characteristic.BluetoothMode;
import com.draratro.songpal.ble.client.characteristic.DmrUuid;
import com.draratro.songpal.ble.client.param.BluetoothModeValue;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.foundation.device.UpnpUuid;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

public class BleSetupController
{
    private static final String logTag = BleSetupController.class.getSimpleName();

    private final DeviceModel deviceModel;
    private final Context context;

    /**
     * Each callback is stored by its request only after that request's checks pass, and
     * clearCallbacks sets it back to null. Handlers test for null because an event can arrive
     * before any request or after clearing.
     */
    private RequestBleConnectionCallback bleConnectionCallback;
    private RequestNearbyDetectionCallback nearbyDetectionCallback;
    private RequestBtPairingCallback btPairingCallback;
    private RequestBtDiscoverableModeCallback btDiscoverableModeCallback;
    private SendWlanSettingsCallback wlanSettingsCallback;
    /**
     * Every connect or write request installs this one instance on the SpBle, so all link events
     * for the controller pass through it.
     */
    private ConnectEventListener connectEventListener = new ConnectEventListener()
    {
        @Override
        public void onConnectionChanged(final boolean connected)
        {
            SpLog.debug(logTag, "onServicesDiscovered: " + connected);

            // Readiness is reported only from here, never from the CONNECTED state. A false value
            // is ignored; disconnects are handled through onConnectStateChanged.
            if (connected) {
                onServicesReady();
            }
        }

        @Override
        public void onCharacteristicNotified(final boolean succeeded, final CharacteristicUuid uuid, final byte[] data)
        {
            SpLog.debug(logTag, "onDataRead: " + uuid.getName() + ", success: " + succeeded);
            // A failed notification drops the link, and the DISCONNECTED event that follows fails
            // the pending callbacks.
            if (!succeeded) {
                disconnectBle();
                return;
            }

            switch(uuid) {
                case DMR_UUID:
                    onDmrUuidRead(data);
                    break;
                default:
            }
        }

        @Override
        public void onCharacteristicWritten(final boolean succeeded,
                                            final CharacteristicUuid uuid, final byte[] data)
        {
            SpLog.debug(logTag, "onDataWrite: " + uuid.getName() + ", success: " + succeeded);
            if (!succeeded) {
                disconnectBle();
                return;
            }

            // Write acknowledgements are told apart by characteristic. A BLUETOOTH_CONNECTION
            // write answers requestBtPairing, and a BLUETOOTH_MODE write answers
            // requestBtDiscoverableMode.
            switch(uuid) {
                case BLUETOOTH_CONNECTION:
                    onBtPairingRequested();
                    break;
                case BLUETOOTH_MODE:
                    onBtDiscoverableModeRequested();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onConnectionStatus(final boolean connected, final int status)
        {
        }

        @Override
        public void onCharacteristicReceived(CharacteristicUuid uuid, byte[] value) {
        }

        @Override
        public void onConnectStateChanged(ConnectState connectState) {
            SpLog.debug(logTag, "onConnectionStateChanged: " + connectState.getLabel());
            // CONNECTED leads only to the empty onBleConnected; the controller acts on
            // DISCONNECTED.
            switch(connectState) {
                case CONNECTED:
                    onBleConnected();
                    break;
                case DISCONNECTED:
                    onBleDisconnected();
                    break;
                default:
            }


        }
    };
    private DetectProximity proximityDetector;

    /**
     * The filter is set before the scan starts, so results are limited to advertisements carrying
     * the SonyAudio company id and are decoded by its parser.
     */
    public static void startBleScan()
    {
        ScanManager manager = ScanManager.getInstance(SongPal.getInstance());
        manager.setScanFilter(SonyAudio.getCompanyId(), SonyAudio.getDataParser());
        manager.startScan();
    }

    /**
     * Writes the INQUIRY_SCAN mode. The acknowledgement returns as a BLUETOOTH_MODE write event.
     * If the write cannot be issued the link is dropped, and the disconnect then fails the
     * discoverable-mode callback.
     */
    private void requestInquiryScan(final SpBle spBle) {
        spBle.setConnectEventListener(connectEventListener);

        BluetoothMode bluetoothMode = new BluetoothMode();
        bluetoothMode.setMode(BluetoothModeValue.INQUIRY_SCAN);
        boolean requested = spBle.writeCharacteristic(ServiceUuid.BT_CONNECTION_SERVICE, bluetoothMode);
        if (!requested) {
            disconnectBle();
        }
    }

    public BleSetupController(DeviceModel deviceModel)
    {
        this.deviceModel = deviceModel;
        context = SongPal.getInstance();
    }

    private void onBleConnected() {
    }

    private void notifyBleConnectionReady() {
        if (bleConnectionCallback != null) {
            bleConnectionCallback.onBleConnectionReady();
        }
    }

    /**
     * A disconnect fails every connection, pairing and discoverable-mode callback that is still
     * set, even one that already got its ready event, unless clearCallbacks ran first. The WLAN
     * and nearby-detection callbacks are not told here.
     */
    private void onBleDisconnected() {
        if (bleConnectionCallback != null) {
            bleConnectionCallback.onBleConnectionFailed();
        }

        if (btPairingCallback != null) {
            btPairingCallback.onPairingFailed();
        }

        if (btDiscoverableModeCallback != null) {
            btDiscoverableModeCallback.onDiscoverableModeFailed();
        }
    }

    /**
     * In BLE_SETUP_WIFI_CONNECTION mode readiness waits until the DMR UUID is read and stored. In
     * every other mode it is reported at once.
     */
    private void onServicesReady()
    {
        switch(deviceModel.getSetupMode()) {
            case BLE_SETUP_WIFI_CONNECTION:
                requestDmrUuid();
                break;

            default:
                notifyBleConnectionReady();
                break;
        }
    }

    /**
     * Writes the given Bluetooth address into the BluetoothConnection characteristic. Its
     * acknowledgement is routed to onBtPairingRequested.
     */
    private void writeBtConnection(final SpBle spBle, final String mac) {
        spBle.setConnectEventListener(connectEventListener);

        BluetoothConnection btConnection = new BluetoothConnection();
        btConnection.setBdAddress(mac);

        boolean requested = spBle.writeCharacteristic(ServiceUuid.BT_CONNECTION_SERVICE, btConnection);
        if (!requested) {
            disconnectBle();
        }
    }

    private void requestDmrUuid()
    {
        SpBle spBleApi = deviceModel.getDevice().getSpBle();
        // With no SpBle this only logs and returns, so the connection callback gets neither a
        // ready nor a failed event.
        if (spBleApi == null) {
            SpLog.warn(logTag, "spBleApi is null");
            return;
        }

        boolean requested = spBleApi.readCharacteristic(ServiceUuid.WIFI_CONNECTION_SERVICE, CharacteristicUuid.DMR_UUID);
        if (!requested) {
            disconnectBle();
        }
    }

    /**
     * The raw bytes must parse as a DmrUuid, or the link is dropped.
     */
    private void onDmrUuidRead(byte[] value) {
        DmrUuid dmrUuid = new DmrUuid();
        boolean parsed = dmrUuid.parse(value);
        if (!parsed) {
            disconnectBle();
            return;
        }
        // The UUID is carried over to UpnpUuid through its string form. It is stored in the device
        // capability before readiness is reported, so the ready listener already sees it.
        UpnpUuid upnpUuid = UpnpUuid.fromString(dmrUuid.getUuid().toString());

        deviceModel.getDevice().getCapability().setUpnpUuid(upnpUuid);
        SpLog.debug(logTag, "onReadDmrUUid: " + upnpUuid.getValue());
        notifyBleConnectionReady();
    }

    private void onBtPairingRequested()
    {
        SpLog.debug(logTag, "onRequestedBtPairing");
        if (btPairingCallback != null) {
            btPairingCallback.onPairingReady();
        }
    }

    private void onBtDiscoverableModeRequested()
    {
        SpLog.debug(logTag, "onRequestBtDiscoverableMode");
        if (btDiscoverableModeCallback != null) {
            btDiscoverableModeCallback.onDiscoverableModeReady();
        }
    }

    /**
     * Only starts the connection; the outcome arrives later through the listener. Ready comes
     * after the services (and, in Wi-Fi mode, the DMR UUID), and failure comes on DISCONNECTED.
     */
    public void requestBleConnection(final RequestBleConnectionCallback callback)
    {
        SpBle spBle = deviceModel.getDevice().getSpBle();
        if (spBle == null) {
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onBleConnectionFailed();
                }
            });
            return;
        }

        SpLog.debug(logTag, "requestBleConnection: " + deviceModel.getDevice().getCapability().getModelName());
        bleConnectionCallback = callback;
        spBle.setConnectEventListener(connectEventListener);
        spBle.connect();
    }

    public void requestBtDiscoverableMode(final RequestBtDiscoverableModeCallback callback)
    {
        SpLog.debug(logTag, "requestBtDiscoverableMode");
        SpBle spBle = deviceModel.getDevice().getSpBle();
        if (spBle == null) {
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onDiscoverableModeFailed();
                }
            });
            return;
        }

        btDiscoverableModeCallback = callback;
        requestInquiryScan(spBle);
    }

    /**
     * Needs both an SpBle and a stored Bluetooth address. If either is missing, the request fails
     * without storing the callback.
     */
    public void requestBtPairing(final RequestBtPairingCallback callback)
    {
        SpLog.debug(logTag, "requestBtPairing");
        SpBle spBle = deviceModel.getDevice().getSpBle();
        if (spBle == null) {
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onPairingFailed();
                }
            });
            return;
        }

        String btAddress = BtAddressPreference.getAddress();
        if (TextUtils.isEmpty(btAddress)) {
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onPairingFailed();
                }
            });
            return;
        }

        btPairingCallback = callback;
        writeBtConnection(spBle, btAddress);
    }

    /**
     * Hands the transfer to SendBleWlanSetting. The inner callback reads wlanSettingsCallback when
     * each event arrives, so clearCallbacks silences any later events.
     */
    public void sendWlanSettings(String ssid, String password, final SendWlanSettingsCallback callback)
    {
        SpLog.debug(logTag, "sendWlanSettings");
        SpBle spBle = deviceModel.getDevice().getSpBle();
        if (spBle == null) {
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onSettingsFailed();
                }
            });
            return;
        }

        wlanSettingsCallback = callback;

        SendBleWlanSetting setting = SendBleWlanSetting.create(spBle);
        SendBleWlanSetting.SendBleWlanSettingsCallback internalCallback = new SendBleWlanSetting.SendBleWlanSettingsCallback() {
            @Override
            public void onSsidApplied(String wlanMac) {
                // The WLAN MAC is saved on the device before the caller hears onSsidSet.
                deviceModel.getDevice().setWlanMacAddress(wlanMac);
                if (wlanSettingsCallback != null) {
                    wlanSettingsCallback.onSsidSet();
                }
            }

            @Override
            public void onSettingsWritten() {
                if (wlanSettingsCallback != null) {
                    wlanSettingsCallback.onSettingsSent();
                }
            }

            @Override
            public void onSettingsCompleted() {
                if (wlanSettingsCallback != null) {
                    wlanSettingsCallback.onSettingsFinished();
                }
            }

            @Override
            public void onSettingsError() {
                if (wlanSettingsCallback != null) {
                    wlanSettingsCallback.onSettingsFailed();
                }
            }
        };
        setting.startSetting(ssid, password, context, internalCallback);
    }

    /**
     * Needs an SpBle and BleInfo in the device capability, which supplies the proximity threshold.
     * The inner callback reads nearbyDetectionCallback when each event arrives, so a later request
     * redirects events to its own callback.
     */
    public void requestNearbyDetection(boolean enabled, final RequestNearbyDetectionCallback callback)
    {
        SpLog.debug(logTag, "requestNearbyDetection");
        SpBle spBle = deviceModel.getDevice().getSpBle();
        if (spBle == null) {
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onNearbyDetectionFailed();
                }
            });
            return;
        }

        Capability capability = deviceModel.getDevice().getCapability();
        if (capability.getBleInfo() == null) {
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onNearbyDetectionFailed();
                }
            });
            return;
        }

        int threshold = capability.getBleInfo().getProximityThreshold();

        nearbyDetectionCallback = callback;

        // The detector is created on first use and then reused, bound to the SpBle present at that
        // moment. A repeated call restarts detection with the new enabled flag and threshold.
        if (proximityDetector == null) {
            proximityDetector = DetectProximity.create(spBle);
        }

        proximityDetector.startDetection(enabled, threshold, new DetectProximity.DetectProximityCallback() {
            @Override
            public void onInRange()
            {
                if (nearbyDetectionCallback != null) {
                    nearbyDetectionCallback.onProximityDetected();
                }
            }

            @Override
            public void onOutOfRange() {
                if (nearbyDetectionCallback != null) {
                    nearbyDetectionCallback.onProximityLost();
                }
            }

            @Override
            public void onDetectionError() {
                if (nearbyDetectionCallback != null) {
                    nearbyDetectionCallback.onNearbyDetectionFailed();
                }
            }
        });
    }

    /**
     * Does nothing when the device has no SpBle. When this controller's listener is installed, the
     * resulting DISCONNECTED event fails the pending callbacks.
     */
    public void disconnectBle()
    {
        SpLog.debug(logTag, "disconnectBle");
        SpBle spBle = deviceModel.getDevice().getSpBle();
        if (spBle == null) {
            return;
        }

        spBle.disconnect();
    }

    public void stopNearbyDetection()
    {
        SpLog.debug(logTag, "stopNearbyDetection");
        if (proximityDetector == null) {
            return;
        }
        proximityDetector.stopDetection();
    }

    /**
     * The callbacks are cleared before detection stops, so events delivered afterwards find no
     * callback.
     */
    public void clearCallbacks()
    {
        bleConnectionCallback = null;
        nearbyDetectionCallback = null;
        btPairingCallback = null;
        btDiscoverableModeCallback = null;
        wlanSettingsCallback = null;

        stopNearbyDetection();
    }

    public static void stopBleScan()
    {
        ScanManager scanManager = ScanManager.getInstance(SongPal.getInstance());
        scanManager.stopScan();
    }

    public interface RequestBleConnectionCallback
    {
        void onBleConnectionReady();

        void onBleConnectionFailed();
    }

    public interface RequestNearbyDetectionCallback
    {
        void onProximityDetected();

        void onProximityLost();

        void onNearbyDetectionFailed();
    }

    public interface RequestBtPairingCallback
    {
        void onPairingReady();

        void onPairingFailed();
    }

    public interface RequestBtDiscoverableModeCallback
    {
        void onDiscoverableModeReady();

        void onDiscoverableModeFailed();
    }

    /**
     * onSsidSet relays onSsidApplied, onSettingsSent relays onSettingsWritten and
     * onSettingsFinished relays onSettingsCompleted. onSettingsFailed relays errors and is also
     * sent when there is no SpBle.
     */
    public interface SendWlanSettingsCallback
    {
        void onSettingsSent();

        void onSsidSet();

        void onSettingsFinished();

        void onSettingsFailed();
    }
}
