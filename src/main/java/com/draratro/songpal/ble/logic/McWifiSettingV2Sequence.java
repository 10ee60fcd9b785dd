/*
 * Drives a Bluetooth LE exchange that passes a Wi-Fi SSID and an encrypted password to a device,
 * then reads back the device's network addresses. startSequence builds the SSID packets, keeps the
 * password and reads DMR_UUID. Each later step is started from the GATT callbacks this object
 * receives (onRead, onNotificationStateChange, onWriteWithoutResponse, onNotify), which issue the
 * next read or write on a ThreadProvider task. The order is: DMR_UUID read, CONNECTION_STATUS
 * notification enabled, START written to CONNECTION_CONTROL, KEY_INFORMATION read, SSID packets
 * and then password packets written one per acknowledgement, and END written. A successful
 * CONNECTION_STATUS notification then leads to IPv4 and IPv6 address reads and a disconnect, while
 * registered EventListeners hear about progress and failures and most failures also close the
 * connection.
 */
package com.draratro.songpal.ble.logic;

import com.draratro.songpal.ble.client.BleDevice;
import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.GattDisconnectListener;
import com.draratro.songpal.ble.client.GattError;
import com.draratro.songpal.ble.client.GattListener;
import com.draratro.songpal.ble.client.ServiceUuid;
import com.draratro.songpal.ble.client.characteristic.ConnectionControl;
import com.draratro.songpal.ble.client.characteristic.ConnectionStatus;
import com.draratro.songpal.ble.client.characteristic.DmrUuid;
import com.draratro.songpal.ble.client.characteristic.Ipv4Address;
import com.draratro.songpal.ble.client.characteristic.Ipv6Address;
import com.draratro.songpal.ble.client.characteristic.KeyInformation;
import com.draratro.songpal.ble.client.characteristic.PasswordInformation;
import com.draratro.songpal.ble.client.characteristic.SsidInformation;
import com.draratro.songpal.ble.client.param.ConnectionControlValue;
import com.draratro.songpal.ble.client.param.ConnectionStatusResult;
import com.draratro.songpal.ble.client.param.ConnectionStatusValue;
import com.draratro.songpal.ble.client.param.KeyInformationValue;
import com.draratro.songpal.ble.cryptography.BleByteEncryptor;
import com.draratro.songpal.ble.cryptography.BleByteEncryptorProvider;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Wi-Fi設定(V2)のシーケンス処理を実装するクラス。
 */
public class McWifiSettingV2Sequence
        implements
        GattListener,
        GattDisconnectListener,
        GattRssiNearbyChecker.Callback {

    /** ログ用のタグ。 */
    private static final String TAG
            = "McWifiSettingV2Sequence";

    /**
     * Receives progress and failure events; each call runs on the thread of the GATT callback or
     * ThreadProvider task that raised it.
     */
    public interface EventListener {

        /**
         * Fired when a CONNECTION_STATUS notification reports DISCONNECTED together with FAIL.
         */
        void onConnectionFailed();

        /**
         * Fired when CONNECTION_STATUS reports CONNECTED with SUCCESS, just before the
         * IPV4_ADDRESS read is requested.
         */
        void onConnected();

        void onSequenceError(McWifiSettingV2SequenceError error);

        /**
         * Fired only when a disconnect fails; GattError.UNKNOWN is passed when the callback
         * carried no error.
         */
        void onGattError(GattError error);

        /**
         * Fired when a disconnect completes successfully.
         */
        void onDisconnected();

        /**
         * Forwarded from the nearby checker's onNearby callback.
         */
        void onNear();

        /**
         * DMR_UUIDの読み出し失敗を通知する。
         */
        void onDmrUuidRead();

        /**
         * DMR_UUID受信を通知する。
         * @param uuid DMR_UUIDの値。
         */
        void onDmrUuidReceived(UUID uuid);

        /**
         * Fired when the IPV4_ADDRESS read fails; the connection is then closed.
         */
        void onIpv4AddressRead();

        /**
         * IPV4_ADDRESS受信を通知する。
         *
         * @param address IPV4_ADDRESSの値
         */
        void onIpv4Address(String address);

        /**
         * Fired when the IPV6_ADDRESS read fails; the connection is then closed.
         */
        void onIpv6AddressRead();

        /**
         * IPV6_ADDRESS受信を通知する。
         *
         * @param address IPV6_ADDRESSの値
         */
        void onIpv6Address(String address);

        /**
         * Fired when the KEY_INFORMATION read fails; the connection is then closed.
         */
        void onKeyInformationRead();

        /**
         * Fired when the encryptor provider returns null for the KEY_INFORMATION value.
         */
        void onKeyInformationError();

        /**
         * Fired after onSequenceError(CHANGE_NOTIFICATION_STATE_FAILED) when enabling
         * CONNECTION_STATUS notifications on the Wi-Fi service fails.
         */
        void onNotificationError(McWifiSettingV2SequenceError error);

        /**
         * Fired before START is written to CONNECTION_CONTROL.
         */
        void onStartWifiSetting();

        /**
         * Fired when the END write is acknowledged; the connection is not closed.
         */
        void onEndWifiSettingSent();

        /**
         * Fired when the END write is rejected; the connection is then closed.
         */
        void onEndWifiSettingFailed();

        /**
         * Called when no password packet is left after the SSID, or when a password packet
         * write is rejected.
         */
        void onPasswordEmpty();

        /**
         * Fired when the last password packet is acknowledged, before END is sent.
         */
        void onPasswordSent();

        /**
         * Called when an SSID packet write is rejected.
         */
        void onSsidFailed();

        /**
         * Fired when the last SSID packet is acknowledged, before the first password packet is
         * sent.
         */
        void onSsidSent();

        /**
         * Fired when there is no password to encrypt or the encryptor returns null.
         */
        void onEncryptionError();

    }

    /**
     * Copy-on-write, so each notify loop iterates over a snapshot and a listener can add or remove
     * listeners from inside a callback without a ConcurrentModificationException. Whether this
     * object stays registered with the device follows this set; see addListener and
     * removeListener.
     */
    private final Set<EventListener> listeners = new CopyOnWriteArraySet<>();


    /**
     * Every notify method is synchronized on this object, so two events are never delivered at the
     * same time, and a listener that blocks holds back every other notification and any add or
     * remove.
     */
    private synchronized void notifyConnected() {
        for (EventListener listener : listeners) {
            listener.onConnected();
        }
    }

    private synchronized void notifyEncryptionError() {
        for (EventListener listener : listeners) {
            listener.onEncryptionError();
        }
    }
    private synchronized void notifyKeyInformationError() {
        for (EventListener listener : listeners) {
            listener.onKeyInformationError();
        }
    }

    /**
     * Most failures inside the sequence arrive here; whether the connection is also closed is
     * decided by the caller.
     */
    private synchronized void notifySequenceError(
            McWifiSettingV2SequenceError error) {
        for (EventListener listener : listeners) {
            listener.onSequenceError(error);
        }
    }

    private synchronized void notifyGattError(GattError error) {
        for (EventListener listener : listeners) {
            listener.onGattError(error);
        }
    }

    private synchronized void notifyDisconnected() {
        for (EventListener listener : listeners) {
            listener.onDisconnected();
        }
    }

    private synchronized void notifyNear() {
        for (EventListener listener : listeners) {
            listener.onNear();
        }
    }

    private synchronized void notifyDmrUuidRead() {
        for (EventListener listener : listeners) {
            listener.onDmrUuidRead();
        }
    }

    private synchronized void notifyDmrUuidReceived(UUID uuid) {
        for (EventListener listener : listeners) {
            listener.onDmrUuidReceived(uuid);
        }
    }

    private synchronized void notifyIpv4AddressRead() {
        for (EventListener listener : listeners) {
            listener.onIpv4AddressRead();
        }
    }
    private synchronized void notifyIpv4Address(String address) {
        for (EventListener listener : listeners) {
            listener.onIpv4Address(address);
        }
    }

    private synchronized void notifyIpv6AddressRead() {
        for (EventListener listener : listeners) {
            listener.onIpv6AddressRead();
        }
    }
    private synchronized void notifyIpv6Address(String address) {
        for (EventListener listener : listeners) {
            listener.onIpv6Address(address);
        }
    }
    private synchronized void notifyKeyInformationRead() {
        for (EventListener listener : listeners) {
            listener.onKeyInformationRead();
        }
    }

    private synchronized void notifyNotificationError(
            McWifiSettingV2SequenceError error) {

        for (EventListener listener : listeners) {
            listener.onNotificationError(error);
        }
    }

    private synchronized void notifyStartWifiSetting() {
        for (EventListener listener : listeners) {
            listener.onStartWifiSetting();
        }
    }

    private synchronized void notifyEndWifiSettingSent() {
        for (EventListener listener : listeners) {
            listener.onEndWifiSettingSent();
        }
    }

    private synchronized void notifyEndWifiSettingFailed() {
        for (EventListener listener : listeners) {
            listener.onEndWifiSettingFailed();
        }
    }
    private synchronized void notifyPasswordEmpty() {
        for (EventListener listener : listeners) {
            listener.onPasswordEmpty();
        }
    }
    private synchronized void notifyPasswordSent() {
        for (EventListener listener : listeners) {
            listener.onPasswordSent();
        }
    }
    private synchronized void notifySsidFailed() {
        for (EventListener listener : listeners) {
            listener.onSsidFailed();
        }
    }
    private synchronized void notifySsidSent() {
        for (EventListener listener : listeners) {
            listener.onSsidSent();
        }
    }

    /**
     * Null errors are skipped, because several failure callbacks can arrive without a GattError.
     */
    private static void logError(GattError error) {
        if (error == null) {
            return;
        }
        SpLog.warn(TAG, "error = " + error.toString());
    }

    /**
     * Incoming callbacks are compared to this with ==, so they must carry this same instance to be
     * treated as part of the sequence.
     */
    private static final ServiceUuid wifiConnectionServiceUuid
            = ServiceUuid.WIFI_CONNECTION2_SERVICE;

    private final BleDevice device;
    private final BleByteEncryptorProvider encryptorProvider;

    /**
     * The constructor is private, so this is the only way to build an instance from outside.
     */
    public static McWifiSettingV2Sequence create(
            BleDevice device,
            BleByteEncryptorProvider encryptorProvider) {

        return new McWifiSettingV2Sequence(device, encryptorProvider);
    }

    private McWifiSettingV2Sequence(
            BleDevice device,
            BleByteEncryptorProvider encryptorProvider) {

        this.device = device;
        // Device callbacks reach this object from construction on, even before any EventListener
        // is added; removeListener unregisters it when the last listener leaves.
        this.device.addGattListener(this);
        this.device.addDisconnectListener(this);
        this.encryptorProvider = encryptorProvider;

    }

    private synchronized void notifyConnectionFailed() {
        for (EventListener listener : listeners) {
            listener.onConnectionFailed();
        }
    }

    /**
     * The device unregistration happens only when this call empties the set. Removing a listener
     * that was never added changes nothing.
     */
    public synchronized void removeListener(EventListener listener) {
        boolean removed = listeners.remove(listener);
        if (removed && listeners.isEmpty()) {
            this.device.removeDisconnectListener(this);
            this.device.removeGattListener(this);
        }
    }

    /**
     * Read by onRssiRead; while it is null, RSSI readings are only logged.
     */
    private GattRssiNearbyChecker nearbyChecker;
    /**
     * Encryptor chosen for the last KEY_INFORMATION value; it stays null when the provider
     * returned none.
     */
    private BleByteEncryptor encryptor;
    /**
     * Plain password from startSequence, encrypted only once KEY_INFORMATION has been read.
     */
    private String password;
    /**
     * Volatile because it is written on ThreadProvider tasks and read on GATT callback threads.
     */
    private volatile SentConnectionControl sentConnectionControl
            = SentConnectionControl.NONE;

    /**
     * SSID packets still to be written. The head is removed as each packet is handed to a write,
     * so an empty list means the last SSID packet has already been sent.
     */
    private final List<PacketCreator.Packet> ssidPackets = new ArrayList<>();
    /**
     * Encrypted password packets still to be written, filled in onRead from KEY_INFORMATION and
     * drained the same way as ssidPackets.
     */
    private final List<PacketCreator.Packet> passwordPackets = new ArrayList<>();

    /**
     * シーケンスを開始する。
     *
     * @param ssid 転送するSSID
     * @param password 転送するパスワード
     *
     */
    public void startSequence(String ssid, String password) {
        SpLog.debug(TAG, "startSequence()");

        // When GATT is down nothing is reset or sent; the caller only gets GATT_NOT_CONNECTED.
        boolean connected = device.isConnected();
        if (!connected) {
            SpLog.warn(TAG, "* GATT is not connected !");
            notifySequenceError(
                    McWifiSettingV2SequenceError.GATT_NOT_CONNECTED);
            return;
        }

        // Reset so that onNotificationStateChange accepts the CONNECTION_STATUS enable and sends
        // START again for a new run.
        sentConnectionControl = SentConnectionControl.NONE;
        // 渡されたSSIDに対応するパケットリストを作成する。
        ssidPackets.clear();
        // String.getBytes() uses the platform default charset; a null ssid throws
        // NullPointerException here, before any read is issued.
        ssidPackets.addAll(PacketCreator.createPackets(ssid.getBytes()));
        // Kept in plain form until the KEY_INFORMATION read supplies an encryptor.
        this.password = password;

        // readCharacteristic(DMR_UUID)
        //    ==> onRead(DMR_UUID, success).
        boolean accepted = device.readCharacteristic(
                ServiceUuid.WIFI_CONNECTION2_SERVICE,
                CharacteristicUuid.DMR_UUID);
        // A rejected read only reports an error; the connection is left open.
        if (!accepted) {
            SpLog.warn(TAG, "* Rejected readCharacteristic() : DMR_UUID !!");
            notifySequenceError(
                    McWifiSettingV2SequenceError.READ_DMR_UUID_REJECTED);
            return;
        }
        SpLog.debug(TAG, "* readCharacteristic() : MDR_UUID : not rejected.");
    }

    @Override
    public void onWrite(boolean success, ServiceUuid service, CharacteristicUuid characteristic, GattError error) {
        // Only logged; the sequence is driven by onWriteWithoutResponse instead.
        SpLog.debug(TAG, "onWrite( success = " + success + " )");

    }

    /**
     * The reported MTU is only logged; nothing in this class passes it on.
     */
    @Override
    public void onMtuChanged(boolean success, int mtu, GattError error) {
        SpLog.debug(TAG, "onMtuChanged( success = " + success + ", mtu = " + mtu + ")");

    }

    /**
     * Only CONNECTION_STATUS notifications are expected; they arrive after START has been sent and
     * report the device's connection result.
     */
    @Override
    public void onNotify(Characteristic characteristic) {
        SpLog.debug(TAG, "onNotify : s = " + characteristic.getServiceUuid() + " : c = " + characteristic.getCharacteristicUuid());

        // Any other characteristic is reported as an error, but the connection stays open.
        if (!(characteristic instanceof ConnectionStatus)) {
            SpLog.warn(TAG, "* Unexpected Characteristic notification !!");
            notifySequenceError(McWifiSettingV2SequenceError
                    .RECEIVED_NOTIFICATION_WITH_INVALID_CHARACTERISTIC);
            return;
        }
        ConnectionStatus connectionStatus = (ConnectionStatus) characteristic;

        ConnectionStatusResult result = connectionStatus.getResult();
        ConnectionStatusValue value = connectionStatus.getValue();

        // Other value and result pairs are ignored, so intermediate statuses just wait for the
        // next notification.
        if (value == ConnectionStatusValue.DISCONNECTED
                && result == ConnectionStatusResult.FAIL) {
            notifyConnectionFailed();
            return;
        }

        if (value == ConnectionStatusValue.CONNECTED
                && result == ConnectionStatusResult.SUCCESS) {
            notifyConnected();
            // Reading IPV4_ADDRESS starts the address phase; the result comes back through onRead,
            // which then reads IPV6_ADDRESS.
            ThreadProvider.execute(() -> {
                boolean readaccept= device.readCharacteristic(
                        wifiConnectionServiceUuid, CharacteristicUuid.IPV4_ADDRESS);
                if (!readaccept) {
                    notifySequenceError(McWifiSettingV2SequenceError
                            .READ_IPV4ADDRESS_REJECTED);
                    disconnectGatt();
                    return;
                }
                SpLog.debug(TAG, "reading IPV4_ADDRESS");
            });
            return;
        }

    }

    @Override
    public void onDisconnected(boolean success, GattError error) {
        SpLog.debug(TAG, "onDisconnected");

        // A successful disconnect reports no error, whatever the error argument holds.
        if (success) {
            notifyDisconnected();
            return;
        }

        SpLog.warn(TAG, "* onDisconnected : fail !");
        logError(error);
        if (error != null) {
            notifyGattError(error);
        } else {
            notifyGattError(GattError.UNKNOWN);
        }
    }



    /**
     * Every successful write acknowledgement on the Wi-Fi service decides the next write or read,
     * so each packet is written only after the previous one has been acknowledged.
     */
    @Override
    public void onWriteWithoutResponse(boolean success, ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, GattError error) {
        SpLog.debug(TAG, "onWriteWithoutResponse( success = " + success + " )");

        // A failure on CONNECTION_CONTROL, SSID_INFORMATION or PASSWORD_INFORMATION ends the run
        // with a disconnect; failures on other characteristics or services are ignored.
        if (!success) {
            if (serviceUuid == wifiConnectionServiceUuid) {
                switch (characteristicUuid) {
                    case CONNECTION_CONTROL:
                        logError(error);
                        notifySequenceError(McWifiSettingV2SequenceError
                                .WRITE_WITHOUT_RESPONSE_CONNECTION_CONTROL_NOT_SUCCESS);
                        disconnectGatt();
                        break;

                    case SSID_INFORMATION:
                        logError(error);
                        notifySequenceError(McWifiSettingV2SequenceError
                                .WRITE_WITHOUT_RESPONSE_SSID_INFORMATION_NOT_SUCCESS);
                        disconnectGatt();
                        break;

                    case PASSWORD_INFORMATION:
                        logError(error);
                        notifySequenceError(McWifiSettingV2SequenceError
                                .WRITE_WITHOUT_RESPONSE_PASSWORD_INFORMATION_NOT_SUCCESS);
                        disconnectGatt();
                        break;


                    default:
                        break;
                }
            } else {
                // Service UUID が希望のと違う。
                // 特に何する無い。
            }
            return;
        }

        // success = true

        if (serviceUuid != wifiConnectionServiceUuid) {
            // A success from another service is reported but does not close the connection.
            notifySequenceError(McWifiSettingV2SequenceError
                    .WRITE_WITHOUT_RESPONSE_SUCCESS_WITH_INVALID_SERVICE_UUID);
            return;
        }

        switch (characteristicUuid) {

            case CONNECTION_CONTROL:
                // Which CONNECTION_CONTROL write was acknowledged is known only from this field,
                // which is set just before the write and reset if the write is rejected.
                switch(sentConnectionControl) {
                    // START acknowledged: KEY_INFORMATION is read next so the password can be
                    // encrypted with the matching encryptor.
                    case SENT_START_WIFI_SETTING_INFORMATION:
                        boolean accepted = device.readCharacteristic(
                                wifiConnectionServiceUuid, CharacteristicUuid.KEY_INFORMATION);
                        if (!accepted) {
                            notifySequenceError(McWifiSettingV2SequenceError
                                    .READ_KEY_INFORMATION_REJECTED);
                            disconnectGatt();
                            return;
                        }
                        break;

                    case SENT_END_WIFI_SETTING_INFORMATION:
                        // END acknowledged, so the transfer is complete and the connection stays
                        // open for CONNECTION_STATUS notifications. This case falls through to
                        // default, which only breaks, and NONE also lands there, so such an
                        // acknowledgement is ignored.
                        notifyEndWifiSettingSent();
                        // ここでディスコネクトしない。

                    default:
                        break;
                }
                break;

            // Each acknowledged SSID packet triggers the next write. For example, with two SSID
            // packets and one password packet: onRead sends SSID 1, its acknowledgement sends SSID
            // 2, the next finds ssidPackets empty, fires onSsidSent and sends password 1, and that
            // acknowledgement reaches PASSWORD_INFORMATION with an empty list and sends END.
            case SSID_INFORMATION:
                if(ssidPackets.isEmpty()){
                    notifySsidSent();
                    // An encrypted password that produced no packets cannot be sent, so the run
                    // stops here.
                    if(passwordPackets.isEmpty()){
                        SpLog.error(TAG,"* PasswordInformatio is Empty");
                        notifyPasswordEmpty();
                        disconnectGatt();
                        return;
                    }
                    // The head is removed on the callback thread before the task runs, so the next
                    // acknowledgement already sees the shorter list.
                    final PacketCreator.Packet packet = passwordPackets.remove(0);
                    ThreadProvider.execute(() -> {
                        PasswordInformation passwordInformation = new PasswordInformation();
                        passwordInformation.setServiceUuid(wifiConnectionServiceUuid);
                        passwordInformation.setData(packet.getData());
                        // byte1 and byte2 are used only in the log line after a successful write.
                        int byte1 = passwordInformation.getFirstByte();
                        int byte2 = passwordInformation.getSecondByte();
                        boolean res = device.writeCharacteristicWithoutResponse(passwordInformation);
                        if (!res) {
                            notifyPasswordEmpty();
                            disconnectGatt();
                            return;
                        }
                        SpLog.error(TAG,"* PasswordInformation : " + byte2 + " / " + byte1);

                    });
                    break;
                }

                // SSID packets remain: send the next one and wait for its acknowledgement to
                // return here.
                final PacketCreator.Packet packet = ssidPackets.remove(0);
                ThreadProvider.execute(() -> {
                    SsidInformation ssidInformation = new SsidInformation();
                    ssidInformation.setServiceUuid(wifiConnectionServiceUuid);
                    ssidInformation.setData(packet.getData());
                    int byte1 = ssidInformation.getFirstValue();
                    int byte2 = ssidInformation.getSecondValue();
                    boolean res = device.writeCharacteristicWithoutResponse(ssidInformation);
                    if (!res) {
                        notifySsidFailed();
                        disconnectGatt();
                        return;
                    }
                    SpLog.error(TAG,"* SsidInformation : " + byte2 + " / " + byte1);

                });
                break;

            case PASSWORD_INFORMATION: {
                // Last password packet acknowledged: finish by writing END to CONNECTION_CONTROL.
                if(passwordPackets.isEmpty()){
                    notifyPasswordSent();
                    // END is sent only from the START state, so a later empty-list
                    // acknowledgement, after END has been recorded, does not send END a second
                    // time.
                    if (sentConnectionControl != SentConnectionControl.SENT_START_WIFI_SETTING_INFORMATION) {
                        SpLog.warn(TAG,"* Unexpected Status of mSentConnectionControl : != SENT_START_WIFI_SETTING_INFORMATION");
                        return;
                    }
                    ThreadProvider.execute(() -> {
                        ConnectionControl connectionControl = new ConnectionControl();
                        connectionControl.setServiceUuid(wifiConnectionServiceUuid);
                        connectionControl.setValue(ConnectionControlValue.END_WIFI_SETTING);
                        // Set before the write so an early acknowledgement sees it; a rejected END
                        // puts the state back to SENT_START_WIFI_SETTING_INFORMATION.
                        sentConnectionControl = SentConnectionControl
                                .SENT_END_WIFI_SETTING_INFORMATION;
                        boolean res =device.writeCharacteristicWithoutResponse(connectionControl);

                        if(!res){
                            sentConnectionControl = SentConnectionControl
                                    .SENT_START_WIFI_SETTING_INFORMATION;
                            notifyEndWifiSettingFailed();
                            disconnectGatt();
                            return;
                        }

                    });

                    break;
                }

                // Same one-packet-per-acknowledgement step as the SSID case.
                final PacketCreator.Packet passwordPacket = passwordPackets.remove(0);
                ThreadProvider.execute(() -> {
                    PasswordInformation passwordInformation = new PasswordInformation();
                    passwordInformation.setServiceUuid(wifiConnectionServiceUuid);
                    passwordInformation.setData(passwordPacket.getData());
                    int byte1 = passwordInformation.getFirstByte();
                    int byte2 = passwordInformation.getSecondByte();

                    boolean res = device.writeCharacteristicWithoutResponse(passwordInformation);
                    if(!res){
                        notifyPasswordEmpty();
                        disconnectGatt();
                        return;
                    }
                    SpLog.error(TAG,"* PasswordInformation : " + byte2 + " / " + byte1);

                });
                break;
            }

            // Any other characteristic on this service ends the run with a disconnect.
            default:
                notifySequenceError(McWifiSettingV2SequenceError
                        .WRITE_WITHOUT_RESPONSE_SUCCESS_WITH_UNEXPECTED_CHARACTERISTIC_UUID);
                disconnectGatt();
                return;

        }

        SpLog.debug(TAG, "onWriteWithoutResponse() : OUT");
    }

    @Override
    public void onNotificationStateChange(boolean success, ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, GattError errorOr, boolean enabled) {
        SpLog.debug(TAG, "onNotificationStateChange( success = " + success + ")");

        // Any failure is reported as CHANGE_NOTIFICATION_STATE_FAILED. Listeners also get
        // onNotificationError when the failure concerned CONNECTION_STATUS on the Wi-Fi service,
        // and the connection is closed in either case.
        if (!success) {
            McWifiSettingV2SequenceError error
                    = McWifiSettingV2SequenceError.CHANGE_NOTIFICATION_STATE_FAILED;
            notifySequenceError(error);

            if (serviceUuid == wifiConnectionServiceUuid) {
                if (characteristicUuid == CharacteristicUuid.CONNECTION_STATUS) {
                    notifyNotificationError(error);
                }
            }

            disconnectGatt();
            return;
        }

        // A success from another service is reported without disconnecting.
        if (serviceUuid != wifiConnectionServiceUuid) {
            SpLog.warn(TAG, "* Unexpected ServiceUuid notification state"
                    + " change received !");
            notifySequenceError(McWifiSettingV2SequenceError
                    .RECEIVED_NOTIFICATION_STATE_CHANGE_WITH_INVALID_SERVICE_UUID);
            return;
        }

        // Confirmation that CONNECTION_STATUS notifications are enabled is the signal to send
        // START.
        if (characteristicUuid == CharacteristicUuid.CONNECTION_STATUS) {
            // A state other than NONE means START or END was already sent in this run, so a
            // repeated enable does not restart the transfer.
            if (sentConnectionControl != SentConnectionControl.NONE) {
                SpLog.warn(TAG, "* Unexpected Status of mSentConnectionControl !!");
                return;
            }

            notifyStartWifiSetting();

            ThreadProvider.execute(() -> {
                ConnectionControl connectionControl = new ConnectionControl();
                connectionControl.setServiceUuid(wifiConnectionServiceUuid);
                connectionControl.setValue(ConnectionControlValue.START_WIFI_SETTING);

                // Set before the write so an early acknowledgement sees it; onWriteWithoutResponse
                // reads it to tell the START acknowledgement from the END one.
                sentConnectionControl = SentConnectionControl
                        .SENT_START_WIFI_SETTING_INFORMATION;

                boolean res = device.writeCharacteristicWithoutResponse(connectionControl);
                if (!res) {
                    sentConnectionControl = SentConnectionControl.NONE;
                    notifySequenceError(McWifiSettingV2SequenceError
                            .WRITE_WITHOUT_RESPONSE_CONNECTION_CONTROL_REJECTED);
                    disconnectGatt();
                    return;
                }
            });

            return;
        }

        // 本来ここには来ないコード。
        SpLog.warn(TAG, "* Unexpected notification STATE change received !");
        // Success for any other characteristic is reported without disconnecting.
        notifySequenceError(McWifiSettingV2SequenceError
                .RECEIVED_NOTIFICATION_STATE_CHANGE_WITH_UNEXPECTED_CHARACTERISTIC);
        return;
    }

    @Override
    public void onRssiRead(boolean success, int rssi, GattError error) {
        SpLog.debug(TAG, "onRssiRead( success = " + success + ", rssi = " + rssi + " )");

        // A failed RSSI read is only logged; the sequence carries on.
        if (!success) {
            SpLog.warn(TAG, "* success == false : onRssiRead");
            logError(error);
            return;
        }

        // Copied to a local so the null check and the call use the same reference; the checker's
        // onNearby callback becomes onNear for listeners.
        GattRssiNearbyChecker checker = nearbyChecker;
        if (checker != null) {
            checker.updateRssi(rssi);
            return;
        }
        SpLog.warn(TAG, "* Illegal internal state !! : mNearbyChecker == null !!");
    }

    @Override
    public void onRead(boolean success, Characteristic characteristic, GattError error) {
        SpLog.debug(TAG, "onRead( success = " + success + " )");

        // Failed reads are told apart by characteristic type. Each known type has its own listener
        // event and closes the connection, while a null characteristic only reports an error.
        if (!success) {
            if (characteristic == null) {
                logError(error);
                notifySequenceError(McWifiSettingV2SequenceError
                        .READ_DMR_UUID_NOT_SUCCESS_WITH_NULL_CHARACTERISTIC);
                return;
            }
            if (characteristic instanceof DmrUuid) {
                logError(error);
                notifyDmrUuidRead();
                disconnectGatt();
                return;
            }
            if (characteristic instanceof Ipv4Address) {
                logError(error);
                notifyIpv4AddressRead();
                disconnectGatt();
                return;
            }
            if (characteristic instanceof Ipv6Address) {
                logError(error);
                notifyIpv6AddressRead();
                disconnectGatt();
                return;
            }
            if (characteristic instanceof KeyInformation) {
                logError(error);
                notifyKeyInformationRead();
                disconnectGatt();
            }
            // A failed read of any other type is dropped without an event.
            return;
        }

        // Success with no characteristic is reported and nothing further is sent.
        if (characteristic == null) {
            SpLog.warn(TAG, "* onRead() success == true, but Characteristic == null !!");
            logError(error);
            notifySequenceError(McWifiSettingV2SequenceError
                    .READ_DMR_UUID_NOT_SUCCESS_WITH_NULL_CHARACTERISTIC);
            return;
        }

        // Results from other services are reported and then ignored.
        if (characteristic.getServiceUuid() != wifiConnectionServiceUuid) {
            SpLog.warn(TAG, "* Unexpected ServiceUuid read response received !");
            notifySequenceError(McWifiSettingV2SequenceError
                    .READ_DMR_UUID_SUCCESS_WITH_INVALID_SERVICE_UUID);
            return;
        }

        // DMR_UUID received: the CONNECTION_STATUS notification is enabled next, and its
        // confirmation arrives in onNotificationStateChange.
        if (characteristic instanceof DmrUuid) {
            notifyDmrUuidReceived(((DmrUuid) characteristic).getUuid());
            ThreadProvider.execute(() -> {
                boolean accepted = device.setCharacteristicNotification(
                        wifiConnectionServiceUuid, CharacteristicUuid.CONNECTION_STATUS, true);
                if (!accepted) {
                    SpLog.warn(TAG, "* Rejected changeNotificationState() !");
                    notifySequenceError(McWifiSettingV2SequenceError
                            .CHANGE_NOTIFICATION_STATE_REJECTED);
                    return;
                }
                SpLog.debug(TAG, "* changeNotificationState : success.");
            });
        } else if (characteristic instanceof Ipv4Address) {
            // IPv4 address received: IPV6_ADDRESS is read next.
            notifyIpv4Address(((Ipv4Address) characteristic).getAddress());
            ThreadProvider.execute(() -> {
                boolean accepted = device.readCharacteristic(
                        wifiConnectionServiceUuid, CharacteristicUuid.IPV6_ADDRESS);
                if (!accepted) {
                    SpLog.warn(TAG, "* Rejected readCharacteristic() : IPV6_ADDRESS !!");
                    notifySequenceError(McWifiSettingV2SequenceError
                            .READ_IPV4ADDRESS_REJECTED);
                    return;
                }
                SpLog.debug(TAG, "* readCharacteristic() : IPV6_ADDRESS : success.");
            });
        } else if (characteristic instanceof Ipv6Address) {
            // IPv6 is the last value the sequence reads, so the connection is closed after it.
            notifyIpv6Address(((Ipv6Address) characteristic).getAddress());
            ThreadProvider.execute(() -> device.disconnect(this));
        } else if (characteristic instanceof KeyInformation) {
            KeyInformationValue value = ((KeyInformation) characteristic).getKeyInformationValue();
            // The key value selects the encryptor; the result is stored in the field even when it
            // is null.
            BleByteEncryptor byteEncryptor = encryptorProvider.getEncryptor(value);
            this.encryptor = byteEncryptor;
            if (byteEncryptor == null) {
                notifyKeyInformationError();
                disconnectGatt();
                return;
            }

            // The password is null when startSequence was given null or never ran.
            String currentPassword = this.password;
            if (currentPassword == null) {
                notifyEncryptionError();
                disconnectGatt();
                return;
            }

            // Encrypts the password's platform-default-charset bytes; only the ciphertext is split
            // into packets.
            byte[] encryptedPassword = byteEncryptor.encrypt(currentPassword.getBytes());
            if (encryptedPassword == null) {
                notifyEncryptionError();
                disconnectGatt();
                return;
            }

            // 暗号化したパスワードに対応するパケットリストを作成する。
            passwordPackets.clear();
            passwordPackets.addAll(PacketCreator.createPackets(encryptedPassword));

            // SSID packets come from startSequence; when the list is empty the method returns
            // without a write or a disconnect, and nothing further is sent.
            if (ssidPackets.isEmpty()) {
                SpLog.warn(TAG, "* Illegal internal state !! : mSsidPackets.isEmpty() == true !!");
                return;
            }

            // Sending the first SSID packet starts the chain that onWriteWithoutResponse
            // continues.
            final PacketCreator.Packet packet = ssidPackets.remove(0);
            ThreadProvider.execute(() -> {
                SsidInformation ssidInformation = new SsidInformation();
                ssidInformation.setServiceUuid(wifiConnectionServiceUuid);
                ssidInformation.setData(packet.getData());
                int byte1 = ssidInformation.getFirstValue();
                int byte2 = ssidInformation.getSecondValue();

                boolean res = device.writeCharacteristicWithoutResponse(ssidInformation);
                if (!res) {
                    notifySsidFailed();
                    disconnectGatt();
                    return;
                }
                SpLog.error(TAG, "* SsidInformation : " + byte2 + " / " + byte1);
            });
        }

        SpLog.info(TAG, "onRead() : out");
    }

    @Override
    public void onIndicate(Characteristic characteristic) {
        // Indications are only logged.
        SpLog.debug(TAG, "onIndicate : s = " + characteristic.getServiceUuid() + " : c = " + characteristic.getCharacteristicUuid());
    }

    @Override
    public void onNearby() {
        // Called by GattRssiNearbyChecker through its Callback interface.
        SpLog.debug(TAG, "onNear()");
        notifyNear();
    }

    /**
     * Registers this object with the device again when a listener is added after all earlier ones
     * were removed.
     */
    public synchronized void addListener(EventListener listener) {
        if (listeners.isEmpty()) {
            this.device.addDisconnectListener(this);
            this.device.addGattListener(this);
        }
        listeners.add(listener);
    }

    public void disconnectGatt() {
        SpLog.debug(TAG, "disconnectGatt()");
        // Returns at once; the disconnect runs on a ThreadProvider task and its outcome arrives in
        // onDisconnected.
        ThreadProvider.execute(() -> device.disconnect(this));
    }

    /**
     * State of the last CONNECTION_CONTROL write, set just before it and put back if it is
     * rejected; startSequence resets it to NONE.
     */
    private enum SentConnectionControl {
        /**
         * Set when START is written; an acknowledgement in this state leads to the KEY_INFORMATION
         * read.
         */
        SENT_START_WIFI_SETTING_INFORMATION,
        /**
         * Set when END is written after the last password packet is acknowledged.
         */
        SENT_END_WIFI_SETTING_INFORMATION,
        /**
         * No CONNECTION_CONTROL write yet in this run; only in this state does a CONNECTION_STATUS
         * enable send START.
         */
        NONE
    }
}
