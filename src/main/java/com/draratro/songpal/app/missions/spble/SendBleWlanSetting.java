/*
 * Sends Wi-Fi credentials to a device over BLE and reports the outcome through
 * SendBleWlanSettingsCallback. startSetting enables notifications on CONNECTION_STATUS and writes
 * START_WIFI_SETTING; after that, each confirmed characteristic write triggers the next, giving
 * the sequence start, SSID, encrypted password, end. The device's CONNECTED/SUCCESS status
 * notification then leads to a read of IPV4_ADDRESS, whose result completes setup with the
 * address. A failed write, failed read, unparsable status or empty address disconnects and reports
 * onError. The listener relies on the ssid, encrypted password and callback that startSetting
 * stores.
 */
package com.draratro.songpal.app.missions.spble;

import android.content.Context;

import com.draratro.songpal.R;
import com.draratro.songpal.app.util.EncryptionUtil;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.ConnectEventListener;
import com.draratro.songpal.ble.client.ConnectState;
import com.draratro.songpal.ble.client.ServiceUuid;
import com.draratro.songpal.ble.client.SpBle;
import com.draratro.songpal.ble.client.characteristic.ConnectionControl;
import com.draratro.songpal.ble.client.characteristic.ConnectionStatus;
import com.draratro.songpal.ble.client.characteristic.Ipv4Address;
import com.draratro.songpal.ble.client.characteristic.PasswordInformation;
import com.draratro.songpal.ble.client.characteristic.SsidInformation;
import com.draratro.songpal.ble.client.param.ConnectionControlValue;
import com.draratro.songpal.ble.client.param.ConnectionStatusResult;
import com.draratro.songpal.ble.client.param.ConnectionStatusValue;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

public class SendBleWlanSetting {
    private static final String logTag = SendBleWlanSetting.class.getSimpleName();

    private final SpBle ble;

    private String ssid;
    private byte[] encryptedPassword;

    private SendBleWlanSettingsCallback callback;

    /**
     * Routes BLE events into the setup steps; its handlers use callback, ssid and
     * encryptedPassword as set by startSetting.
     */
    private ConnectEventListener connectListener = new ConnectEventListener() {

        @Override
        public void onConnectionChanged(boolean connected) {
            // Do nothing
        }

        @Override
        public void onConnectStateChanged(ConnectState connectState) {
            SpLog.debug(logTag, "onConnectionStateChanged: " + connectState.getLabel());
            switch (connectState) {
                // A dropped link reports onError directly, without calling ble.disconnect.
                case DISCONNECTED:
                    callback.onError();
                    break;
                default:
                    // nothing to do
                    break;
            }
        }

        @Override
        public void onCharacteristicNotified(boolean success, CharacteristicUuid uuid, byte[] value) {
            SpLog.debug(logTag, "onDataRead: " + uuid.getLabel() + ", success: " + success);
            // Read results arrive here. Only IPV4_ADDRESS is acted on, and a failed read of any
            // characteristic ends setup through handleError.
            if (!success) {
                handleError();
                return;
            }

            switch (uuid) {
                case IPV4_ADDRESS:
                    handleIpv4Address(value);
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onCharacteristicReceived(CharacteristicUuid uuid, byte[] value) {
            SpLog.debug(logTag, "onDataNotify characteristic: " + uuid.getLabel());

            switch (uuid) {
                case CONNECTION_CONTROL:
                    // Do nothing
                    break;

                case SSID_INFORMATION:
                    // Do nothing
                    break;

                case PASSWORD_INFORMATION:
                    // Do nothing
                    break;

                case CONNECTION_STATUS:
                    ConnectionStatus connectionStatus = new ConnectionStatus();
                    // Status notifications enabled in startSetting arrive here; a value that
                    // ConnectionStatus cannot parse aborts setup rather than being ignored.
                    if (!connectionStatus.parse(value)) {
                        SpLog.error(logTag, "Invalid connection status is returned");
                        handleError();
                        return;
                    }
                    handleConnectionStatus(connectionStatus);
                    break;

                case IPV4_ADDRESS:
                    // Do nothing
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onConnectionStatus(boolean success, int rssi) {
        }

        @Override
        public void onCharacteristicWritten(boolean success, CharacteristicUuid uuid, byte[] value) {
            SpLog.debug(logTag, "onDataWrite characteristic: " + uuid.getLabel() + ", success: " + success);
            // A failed write of any characteristic aborts setup. Each successful write is parsed
            // back from the written bytes to decide the next step, which chains the start, SSID,
            // password and end writes without a separate state field.
            if (!success) {
                handleError();
                return;
            }

            switch (uuid) {
                case CONNECTION_CONTROL:
                    final ConnectionControl connectionControl = new ConnectionControl();
                    connectionControl.parse(value);
                    handleConnectionControl(connectionControl);
                    break;

                case SSID_INFORMATION:
                    final SsidInformation ssidInformation = new SsidInformation();
                    ssidInformation.parse(value);
                    handleSsidInformation(ssidInformation);
                    break;

                case PASSWORD_INFORMATION:
                    final PasswordInformation passwordInformation = new PasswordInformation();
                    passwordInformation.parse(value);
                    handlePasswordInformation(passwordInformation);
                    break;

                case CONNECTION_STATUS:
                    // Do nothing
                    break;

                case IPV4_ADDRESS:
                    // Do nothing
                    break;

                default:
                    break;
            }
        }
    };

    public static SendBleWlanSetting create(SpBle ble) {
        return new SendBleWlanSetting(ble);
    }

    private SendBleWlanSetting(SpBle ble) {
        this.ble = ble;
        // Attaches the listener as soon as create returns, before startSetting supplies the
        // callback.
        this.ble.registerConnectEventListener(connectListener);
    }

    private void handleConnectionStatus(ConnectionStatus connectionStatus) {
        final ConnectionStatusValue status = connectionStatus.getStatus();
        final ConnectionStatusResult result = connectionStatus.getResult();
        SpLog.debug(logTag, "onConnectionStatusNotify status: " + status.name() + ", result: "
                + result.name());

        // Only two pairs trigger action. CONNECTED with SUCCESS reports onConnected and then reads
        // the address; DISCONNECTED with FAIL reports onDisconnected. Any other pair is only
        // logged above.
        if (status == ConnectionStatusValue.CONNECTED && result == ConnectionStatusResult.SUCCESS) {
            callback.onConnected();
            readIpV4Address();
        } else if (status == ConnectionStatusValue.DISCONNECTED
                && result == ConnectionStatusResult.FAIL) {
            callback.onDisconnected();
        }
    }

    private void handlePasswordInformation(PasswordInformation passwordInformation) {
        // Only a valid password write leads to the END_WIFI_SETTING write; otherwise nothing
        // further is sent.
        if (passwordInformation.isValid()) {
            sendEndConnection();
        }
    }

    private void handleSsidInformation(SsidInformation ssidInformation) {
        // Only a valid SSID write leads on to the password write.
        if (ssidInformation.isValid()) {
            sendPasswordInformation();
        }
    }

    private void handleConnectionControl(ConnectionControl connectionControl) {
        final ConnectionControlValue command = connectionControl.getValue();
        switch (command) {
            case START_WIFI_SETTING:
                sendSsidInformation();
                break;

            // END_WIFI_SETTING is the last write; what follows depends on the device's status
            // notification, not on this confirmation.
            case END_WIFI_SETTING:
                // Do nothing
                break;

            default:
                break;
        }
    }

    private void notifyWlanSettingCompleted(String ipAddress) {
        SpLog.debug(logTag, "onWlanSettingCompleted");
        callback.onCompleted(ipAddress);
    }

    private void handleIpv4Address(byte[] value) {
        Ipv4Address ipvAddress = new Ipv4Address();
        // The address must parse and be non-empty. Either failure disconnects and reports onError;
        // otherwise onCompleted receives the address string.
        if (ipvAddress.parse(value) == false) {
            handleError();
            return;
        }
        String address = ipvAddress.getAddress();

        SpLog.debug(logTag, "onReadIpV4Address: " + address);
        if (TextUtils.isEmpty(address)) {
            handleError();
            return;
        }
        notifyWlanSettingCompleted(address);
    }

    private void sendStartConnection() {
        SpLog.debug(logTag, "sendStartConnection");
        final ConnectionControl connectionControl = new ConnectionControl();
        connectionControl.setValue(ConnectionControlValue.START_WIFI_SETTING);
        ble.writeCharacteristic(ServiceUuid.WIFI_CONNECTION_SERVICE, connectionControl);
    }

    private void sendSsidInformation() {
        SpLog.debug(logTag, "sendSsidInformation");
        final SsidInformation ssidInformation = new SsidInformation();
        ssidInformation.setSsid(ssid);
        ble.writeCharacteristic(ServiceUuid.WIFI_CONNECTION_SERVICE, ssidInformation);
    }

    private void sendPasswordInformation() {
        SpLog.debug(logTag, "sendPasswordInformation");
        final PasswordInformation passwordInformation = new PasswordInformation();
        passwordInformation.setPassword(encryptedPassword);
        ble.writeCharacteristic(ServiceUuid.WIFI_CONNECTION_SERVICE, passwordInformation);
    }

    private void sendEndConnection() {
        SpLog.debug(logTag, "sendEndConnection");
        final ConnectionControl connectionControl = new ConnectionControl();
        connectionControl.setValue(ConnectionControlValue.END_WIFI_SETTING);
        ble.writeCharacteristic(ServiceUuid.WIFI_CONNECTION_SERVICE, connectionControl);
    }

    private void readIpV4Address() {
        SpLog.debug(logTag, "readIpV4Address");
        ble.readCharacteristic(ServiceUuid.WIFI_CONNECTION_SERVICE,
                CharacteristicUuid.IPV4_ADDRESS);
    }

    /**
     * Turns on notifications for CONNECTION_STATUS so the device's connection result reaches
     * onCharacteristicReceived.
     */
    private void requestConnectionStatus() {
        ble.enableNotification(ServiceUuid.WIFI_CONNECTION_SERVICE,
                CharacteristicUuid.CONNECTION_STATUS);
    }

    /**
     * Disconnects first, then reports onError.
     */
    private void handleError() {
        SpLog.error(logTag, "onError");
        ble.disconnect();
        callback.onError();
    }

    public void startSetting(String ssid, String originalPassword, Context context,
                             SendBleWlanSettingsCallback callback) {
        this.ssid = ssid;
        // The password is encrypted once here with the public key in R.raw.blesetup_publickey, and
        // only the encrypted bytes are kept. All three fields must be set before the first write,
        // because its confirmation leads straight to sendSsidInformation and later to
        // sendPasswordInformation.
        this.encryptedPassword = EncryptionUtil.encrypt(originalPassword,
                R.raw.blesetup_publickey, context);
        this.callback = callback;

        // Notifications are enabled before the start command so the status the device sends after
        // the write chain reaches the listener. The two requests are issued back to back without
        // waiting for either to finish.
        requestConnectionStatus();
        sendStartConnection();
    }

    public interface SendBleWlanSettingsCallback {

        /**
         * このcallbackメソッドは機器のWLAN接続が成功すると呼ばれます。
         */
        void onConnected();

        /**
         * このcallbackメソッドは機器のIPv4アドレスを取得すると呼ばれます。
         *
         * @param ipAddress 機器のIPv4アドレス
         */
        void onCompleted(String ipAddress);

        /**
         * このcallbackメソッドは機器のWLAN接続が失敗すると呼ばれます。
         */
        void onDisconnected();

        /**
         * このcallbackメソッドはエラーが発生した場合、またはBLE接続が切断された場合に呼ばれます。
         */
        void onError();
    }
}
