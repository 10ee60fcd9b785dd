/*
 * Runs a Wi-Fi setup exchange with a BLE device as a chain of GATT callbacks, where each completed
 * step starts the next one. startSequence reads the DMR UUID. A successful read turns on
 * CONNECTION_STATUS notifications. That triggers a START control write, then each SSID packet,
 * then each encrypted password packet, then an END control write. A later CONNECTION_STATUS
 * notification of success leads to an IPv4 read, then an IPv6 read, then a disconnect. The
 * control-command state and the two packet queues are shared between the callbacks, and each
 * outcome is relayed to the registered EventListeners.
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
import com.draratro.songpal.ble.client.characteristic.PasswordInformation;
import com.draratro.songpal.ble.client.characteristic.SsidInformation;
import com.draratro.songpal.ble.client.param.ConnectionControlValue;
import com.draratro.songpal.ble.client.param.ConnectionStatusResult;
import com.draratro.songpal.ble.client.param.ConnectionStatusValue;
import com.draratro.songpal.ble.cryptography.BleByteEncryptor;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

public class McWifiSettingSequence implements
        GattListener, GattDisconnectListener, GattRssiNearbyChecker.Callback {

    private static final String TAG = "McWifiSettingSequence";

    /**
     * Callbacks are checked against this value with != (a reference comparison), and a callback
     * for any other service is treated as an error or ignored.
     */
    private static final ServiceUuid serviceUuid = ServiceUuid.WIFI_CONNECTION_SERVICE;

    /**
     * Iteration in the notify methods works on a snapshot, so a listener added or removed during a
     * dispatch does not disturb that loop. Adding the same listener twice still gives it one
     * callback.
     */
    private final Set<EventListener> listeners = new CopyOnWriteArraySet<>();

    private final BleDevice device;
    private final BleByteEncryptor encryptor;
    /**
     * onRssiRead hands readings to this checker. While it is null, a reading is only logged.
     */
    private GattRssiNearbyChecker rssiChecker;

    /**
     * Records which ConnectionControl command was last issued. onWriteWithoutResponse and
     * onNotificationStateChange use it to decide whether a completion moves the sequence forward.
     */
    private enum SentConnectionControl {
        SENT_START_WIFI_SETTING_INFORMATION,
        SENT_END_WIFI_SETTING_INFORMATION,
        NONE
    }

    /**
     * Moves from NONE to SENT_START to SENT_END; only startSequence sets it back to NONE, so a
     * second CONNECTION_STATUS notification-state change within one run is only logged.
     */
    private volatile SentConnectionControl sentConnectionControl = SentConnectionControl.NONE;

    /**
     * Filled by startSequence and consumed from the head, one packet per write completion. Whether
     * a list is empty decides the next step in onWriteWithoutResponse.
     */
    private final List<PacketCreator.Packet> ssidPackets = new ArrayList<>();
    private final List<PacketCreator.Packet> passwordPackets = new ArrayList<>();

    public interface EventListener {
        void onConnected();
        void onDisconnected();
        void onGattError(final GattError gattError);
        void onNear();
        void onDmrUuidReadFailed();
        void onDmrUuidRead(UUID dmrUuid);
        void onIpv4AddressReadFailed();
        void onIpv4Address(String ipv4Address);
        void onIpv6AddressReadFailed();
        void onIpv6Address(String ipv6Address);
        void onNotificationEnabled();
        void onUnexpectedNotificationState(McWifiSettingSequenceError e);
        void onSsidInformationSent();
        void onPasswordSent();
        void onSsidPacketsSent();
        void onAllPacketsSent();
        void onWifiSettingFailed();
        void onSequenceError(final McWifiSettingSequenceError e);
    }

    private McWifiSettingSequence(BleDevice device,
                                  BleByteEncryptor encryptor) {
        this.device = device;
        this.encryptor = encryptor;
    }

    /**
     * All notify methods synchronize on this, the same monitor as addListener and removeListener.
     * Listeners run on whatever thread delivered the callback, either the GATT callback thread or
     * a ThreadProvider task.
     */
    private synchronized void notifyConnected() {
        for (EventListener l : listeners) {
            l.onConnected();
        }
    }

    private synchronized void notifySequenceError(final McWifiSettingSequenceError e) {
        for (EventListener l : listeners) {
            l.onSequenceError(e);
        }
    }

    private synchronized void notifyGattError(final GattError e) {
        for (EventListener l : listeners) {
            l.onGattError(e);
        }
    }

    private synchronized void notifyDisconnected() {
        for (EventListener l : listeners) {
            l.onDisconnected();
        }
    }

    private synchronized void notifyNear() {
        for (EventListener l : listeners) {
            l.onNear();
        }
    }

    private synchronized void notifyDmrUuidReadFailed(){
        for (EventListener l : listeners) {
            l.onDmrUuidReadFailed();
        }
    }

    private synchronized void notifyDmrUuidRead(final UUID dmrUuid){
        for (EventListener l : listeners) {
            l.onDmrUuidRead(dmrUuid);
        }
    }

    private synchronized void notifyIpv4AddressReadFailed(){
        for (EventListener l : listeners) {
            l.onIpv4AddressReadFailed();
        }
    }

    private synchronized void notifyIpv4Address(final String ipv4Address){
        for (EventListener l : listeners) {
            l.onIpv4Address(ipv4Address);
        }
    }

    private synchronized void notifyIpv6AddressReadFailed(){
        for (EventListener l : listeners) {
            l.onIpv6AddressReadFailed();
        }
    }

    private synchronized void notifyIpv6Address(final String ipv6Address){
        for (EventListener l : listeners) {
            l.onIpv6Address(ipv6Address);
        }
    }

    private synchronized void notifyUnexpectedNotificationState(final McWifiSettingSequenceError e){
        for (EventListener l : listeners) {
            l.onUnexpectedNotificationState(e);
        }
    }

    private synchronized void notifyNotificationEnabled(){
        for (EventListener l : listeners) {
            l.onNotificationEnabled();
        }
    }

    private synchronized void notifyAllPacketsSent(){
        for (EventListener l : listeners) {
            l.onAllPacketsSent();
        }
    }

    private synchronized void notifyPasswordSent(){
        for (EventListener l : listeners) {
            l.onPasswordSent();
        }
    }

    private synchronized void notifySsidInformationSent(){
        for (EventListener l : listeners) {
            l.onSsidInformationSent();
        }
    }

    private synchronized void notifySsidPacketsSent(){
        for (EventListener l : listeners) {
            l.onSsidPacketsSent();
        }
    }

    /**
     * A null error is skipped, so callers can pass the callback's error through unchecked.
     */
    private static void logError(final GattError e) {
        if (e != null) {
            SpLog.warn(TAG, "error = " + e.toString());
        }
    }

    public static McWifiSettingSequence create(BleDevice device,
                                               BleByteEncryptor encryptor) {
        return new McWifiSettingSequence(device, encryptor);
    }

    private synchronized void notifyWifiSettingFailed(){
        for (EventListener l : listeners) {
            l.onWifiSettingFailed();
        }
    }
    /**
     * The sequence unregisters from the device only when this call actually removed a listener and
     * none remain. Removing a listener that was never added changes nothing.
     */
    public synchronized void removeListener(final EventListener listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            device.removeGattListener(this);
            device.removeDisconnectListener(this);
        }
    }

    /**
     * The sequence registers with the device only in addListener, so a listener must be added
     * before this call or no result callbacks reach it. This method only starts the chain; later
     * steps run from the callbacks.
     */
    public void startSequence(final String ssid, final String password) {

        SpLog.debug(TAG, "startSequence()");

        // On this early exit the state and packet queues from any earlier run are left untouched.
        if (!device.isConnected()) {
            SpLog.warn(TAG, "* GATT is not connected !");
            notifySequenceError(McWifiSettingSequenceError.GATT_NOT_CONNECTED);
            return;
        }

        // Clearing the state back to NONE is what lets onNotificationStateChange send START again
        // in this run.
        sentConnectionControl = SentConnectionControl.NONE;
        ssidPackets.clear();
        // String.getBytes() without an argument uses the platform default charset. The SSID is
        // packetised unencrypted.
        ssidPackets.addAll(PacketCreator.createPackets(ssid.getBytes()));

        // Only the password is encrypted. A null result throws to the caller after the SSID
        // packets and state have already been reset, and no read is started.
        byte[] encryptedPassword = encryptor.encrypt(password.getBytes());
        if (encryptedPassword == null) {
            throw new IllegalArgumentException("Can't encrypt PASSWORD !!");
        }

        passwordPackets.clear();
        passwordPackets.addAll(PacketCreator.createPackets(encryptedPassword));

        // A true return only means the request was accepted. The value arrives later in onRead.
        boolean isSucceeded = device.readCharacteristic(
                ServiceUuid.WIFI_CONNECTION_SERVICE, CharacteristicUuid.DMR_UUID);
        if (!isSucceeded) {
            SpLog.warn(TAG, "* Rejected readCharacteristic() : DMR_UUID !!");
            notifySequenceError(McWifiSettingSequenceError.READ_DMR_UUID_REJECTED);
            return;
        }
        // Logs success only once the DMR UUID read has been accepted; the result is still pending.
        SpLog.debug(TAG, "* readCharacteristic() : MDR_UUID : not rejected.");
    }

    @Override
    public void onWrite(boolean isSucceeded, ServiceUuid su, CharacteristicUuid cu, GattError e) {
        SpLog.debug(TAG, "onWrite( success = " + isSucceeded + " )");
    }

    @Override
    public void onMtuChanged(boolean isSucceeded, int mtu, GattError gattError) {
        SpLog.debug(TAG, "onMtuChanged( success = " + isSucceeded + ", mtu = " + mtu + ")");
    }

    /**
     * Only ConnectionStatus notifications are handled. They arrive after END is written and tell
     * whether the device joined the network.
     */
    @Override
    public void onNotify(Characteristic characteristic) {
        SpLog.debug(TAG, "onNotify : s = " + characteristic.getServiceUuid() + " : c = " + characteristic.getCharacteristicUuid());
        if (characteristic instanceof ConnectionStatus) {
            ConnectionStatus cs = (ConnectionStatus)characteristic;

            ConnectionStatusResult csr = cs.getResult();
            ConnectionStatusValue csv = cs.getValue();
            // Only these two combinations of value and result act. Any other ConnectionStatus pair
            // returns without notifying anyone.
            if (csv == ConnectionStatusValue.DISCONNECTED && csr == ConnectionStatusResult.FAIL) {
                notifyWifiSettingFailed();
                return;
            }
            if (csv == ConnectionStatusValue.CONNECTED && csr == ConnectionStatusResult.SUCCESS) {
                notifyConnected();
                // The IPv4 read is started on another thread. Its result continues the chain in
                // onRead.
                ThreadProvider.execute(() -> {
                    boolean isSucceeded = device.readCharacteristic(ServiceUuid
                            .WIFI_CONNECTION_SERVICE, CharacteristicUuid.IPV4_ADDRESS);
                    if (!isSucceeded) {
                        notifySequenceError(McWifiSettingSequenceError.READ_IPV4ADDRESS_REJECTED);
                        return;
                    }
                    SpLog.debug(TAG, "reading IPV4_ADDRESS");
                });
            }
            return;
        }

        // Any other characteristic type is reported as a sequence error.
        SpLog.warn(TAG, "* Unexpected Characteristic notification !!");
        notifySequenceError(McWifiSettingSequenceError.RECEIVED_NOTIFICATION_WITH_INVALID_CHARACTERISTIC);
    }

    /**
     * Success reports onDisconnected. Failure reports onGattError, replacing a null error with
     * GattError.UNKNOWN so listeners always get a non-null value.
     */
    @Override
    public void onDisconnected(boolean isSucceeded, GattError gattError) {
        SpLog.debug(TAG, "onDisconnected");
        if (isSucceeded) {
            notifyDisconnected();
        } else {
            SpLog.warn(TAG, "* onDisconnected : fail !");
            logError(gattError);
            if (gattError != null) {
                notifyGattError(gattError);
            } else {
                notifyGattError(GattError.UNKNOWN);
            }
        }
    }

    /**
     * Drives the packet chain, where each successful write completion issues the next write. The
     * order is START control, then every SSID packet, then every password packet, then END
     * control.
     */
    @Override
    public void onWriteWithoutResponse(boolean success, ServiceUuid serviceUuid, CharacteristicUuid cu, GattError gattError) {
        SpLog.debug(TAG, "onWriteWithoutResponse( success = " + success + " )");

        if (!success) {
            // Failures on other services or other characteristics are dropped without any
            // callback.
            if (serviceUuid == McWifiSettingSequence.serviceUuid) {
                switch (cu) {
                    case CONNECTION_CONTROL: {
                        logError(gattError);
                        notifySequenceError(McWifiSettingSequenceError.WRITE_WITHOUT_RESPONSE_CONNECTION_CONTROL_NOT_SUCCESS);
                        break;
                    }
                    case SSID_INFORMATION: {
                        logError(gattError);
                        notifySequenceError(McWifiSettingSequenceError.WRITE_WITHOUT_RESPONSE_SSID_INFORMATION_NOT_SUCCESS);
                        break;
                    }
                    case PASSWORD_INFORMATION: {
                        logError(gattError);
                        notifySequenceError(McWifiSettingSequenceError.WRITE_WITHOUT_RESPONSE_PASSWORD_INFORMATION_NOT_SUCCESS);
                        break;
                    }
                }
            }
            return;

        } else { // SUCCESS
            if (serviceUuid != McWifiSettingSequence.serviceUuid) {
                notifySequenceError(McWifiSettingSequenceError.WRITE_WITHOUT_RESPONSE_SUCCESS_WITH_INVALID_SERVICE_UUID);
                return;
            }

            switch(cu) {
                case CONNECTION_CONTROL: {
                    // Only a completion in the SENT_START state sends the first SSID packet.
                    // Completions in SENT_END or NONE do nothing, and progress then waits for a
                    // ConnectionStatus notification.
                    switch(sentConnectionControl) {
                        case SENT_START_WIFI_SETTING_INFORMATION: {
                            // With no SSID packets queued, the sequence reports SSID information
                            // sent and disconnects instead of going on to the password.
                            if (ssidPackets.isEmpty()) {
                                notifySsidInformationSent();
                                disconnectGatt();
                                SpLog.warn(TAG, "* Illegal internal state !! : mSsidPackets.isEmpty() == true !!");
                                return;
                            }

                            // The packet is taken off the queue on this thread, before the
                            // asynchronous write. That way the next completion's isEmpty check
                            // already counts it as sent. With 3 packets: the START completion
                            // takes #1, SSID completions take #2 and #3, and the fourth SSID
                            // completion finds the queue empty.
                            final PacketCreator.Packet ssidPacket = ssidPackets.remove(0);
                            ThreadProvider.execute(() -> {
                                SsidInformation ssidInformation = new SsidInformation();
                                ssidInformation.setServiceUuid(ServiceUuid.WIFI_CONNECTION_SERVICE);
                                ssidInformation.setData(ssidPacket.getData());

                                // The first and second values read back from the characteristic
                                // are logged as total and number. Unlike the START write, this
                                // write's boolean result is not checked.
                                int packetsTotal = ssidInformation.getFirstValue();
                                int packetNumber = ssidInformation.getSecondValue();

                                device.writeCharacteristicWithoutResponse(ssidInformation);
                                SpLog.info(TAG, "* SsidInformation : " + packetNumber + " / " + packetsTotal);
                            });
                        }
                        break;
                    }
                    break;
                }
                case SSID_INFORMATION: {
                    if (ssidPackets.isEmpty()) {
                        notifySsidPacketsSent();

                        // With no password packets, the sequence reports all packets sent and
                        // disconnects without writing END.
                        if (passwordPackets.isEmpty()) {
                            notifyAllPacketsSent();
                            disconnectGatt();
                            return;
                        }

                        final PacketCreator.Packet passwordPacket = passwordPackets.remove(0);
                        ThreadProvider.execute(() -> {
                            PasswordInformation passwordInformation = new PasswordInformation();
                            passwordInformation.setServiceUuid(ServiceUuid.WIFI_CONNECTION_SERVICE);
                            passwordInformation.setData(passwordPacket.getData());

                            int packetsTotal = passwordInformation.getFirstByte();
                            int packetNumber = passwordInformation.getSecondByte();

                            device.writeCharacteristicWithoutResponse(passwordInformation);
                            SpLog.info(TAG, "* PasswordInformation : " + packetNumber + " / " + packetsTotal);
                        });

                    } else {
                        final PacketCreator.Packet ssidPacket = ssidPackets.remove(0);
                        ThreadProvider.execute(() -> {
                            SsidInformation ssidInformation = new SsidInformation();
                            ssidInformation.setServiceUuid(ServiceUuid.WIFI_CONNECTION_SERVICE);
                            ssidInformation.setData(ssidPacket.getData());

                            int packetsTotal = ssidInformation.getFirstValue();
                            int packetNumber = ssidInformation.getSecondValue();
                            device.writeCharacteristicWithoutResponse(ssidInformation);
                            SpLog.info(TAG, "* SsidInformation : " + packetNumber + " / " + packetsTotal);
                        });
                    }
                    break;
                }
                case PASSWORD_INFORMATION: {
                    if (passwordPackets.isEmpty()) {
                        notifyPasswordSent();

                        // END is written only when START was the last command sent. Otherwise this
                        // completion just logs.
                        if (sentConnectionControl != SentConnectionControl.SENT_START_WIFI_SETTING_INFORMATION) {
                            SpLog.warn(TAG, "* Unexpected Status of mSentConnectionControl : != SENT_START_WIFI_SETTING_INFORMATION");
                            return;
                        }
                        ThreadProvider.execute(() -> {
                            ConnectionControl connectionControl = new ConnectionControl();
                            connectionControl.setServiceUuid(ServiceUuid.WIFI_CONNECTION_SERVICE);
                            connectionControl.setValue(ConnectionControlValue.END_WIFI_SETTING);

                            // Setting the state before the write means its completion sees
                            // SENT_END. In that state a CONNECTION_CONTROL completion sends
                            // nothing more.
                            sentConnectionControl = SentConnectionControl.SENT_END_WIFI_SETTING_INFORMATION;
                            device.writeCharacteristicWithoutResponse(connectionControl);
                        });

                    } else {
                        final PacketCreator.Packet passwordPacket = passwordPackets.remove(0);

                        ThreadProvider.execute(() -> {
                            PasswordInformation passwordInformation = new PasswordInformation();
                            passwordInformation.setServiceUuid(ServiceUuid.WIFI_CONNECTION_SERVICE);
                            passwordInformation.setData(passwordPacket.getData());

                            int packetsTotal = passwordInformation.getFirstByte();
                            int packetNumber = passwordInformation.getSecondByte();

                            device.writeCharacteristicWithoutResponse(passwordInformation);
                            SpLog.info(TAG, "* PasswordInformation : " + packetNumber + " / " + packetsTotal);
                        });
                    }
                    break;
                }
                default: {
                    notifySequenceError(McWifiSettingSequenceError.WRITE_WITHOUT_RESPONSE_SUCCESS_WITH_UNEXPECTED_CHARACTERISTIC_UUID);
                    return;
                }
            }
        }
        SpLog.debug(TAG, "onWriteWithoutResponse() : OUT");
    }

    /**
     * Only a successful change for CONNECTION_STATUS on this service starts the write chain. Other
     * outcomes become error callbacks.
     */
    @Override
    public void onNotificationStateChange(boolean success, ServiceUuid serviceUuid, CharacteristicUuid cu, GattError gattError, boolean enabled) {
        SpLog.debug(TAG, "onNotificationStateChange( success = " + success + ")");

        if (!success) {
            notifySequenceError(McWifiSettingSequenceError.CHANGE_NOTIFICATION_STATE_FAILED);
            return;
        }

        if (serviceUuid != McWifiSettingSequence.serviceUuid) {
            SpLog.warn(TAG, "* Unexpected ServiceUuid notification state change received !");
            notifySequenceError(McWifiSettingSequenceError.RECEIVED_NOTIFICATION_STATE_CHANGE_WITH_INVALID_SERVICE_UUID);
            return;
        }

        if (cu == CharacteristicUuid.CONNECTION_STATUS) {

            if (sentConnectionControl != SentConnectionControl.NONE) {
                SpLog.warn(TAG, "* Unexpected Status of mSentConnectionControl !! mSentConnectionControl = " + sentConnectionControl);
                return;
            }

            notifyNotificationEnabled();
            ThreadProvider.execute(() -> {
                ConnectionControl connectionControl = new ConnectionControl();
                connectionControl.setServiceUuid(ServiceUuid.WIFI_CONNECTION_SERVICE);
                connectionControl.setValue(ConnectionControlValue.START_WIFI_SETTING);

                // The state is set before the write so that its completion finds SENT_START and
                // sends the first SSID packet. A rejected START write is reported as a sequence
                // error.
                sentConnectionControl = SentConnectionControl.SENT_START_WIFI_SETTING_INFORMATION;
                if (!device.writeCharacteristicWithoutResponse(connectionControl)) {
                    notifySequenceError(McWifiSettingSequenceError.WRITE_WITHOUT_RESPONSE_CONNECTION_CONTROL_REJECTED);
                }
            });
            return;
        }
        // Unlike the other checks, an unexpected characteristic goes to
        // onUnexpectedNotificationState rather than onSequenceError.
        SpLog.warn(TAG, "* Unexpected notification STATE change received !");
        notifyUnexpectedNotificationState(McWifiSettingSequenceError.RECEIVED_NOTIFICATION_STATE_CHANGE_WITH_UNEXPECTED_CHARACTERISTIC);
    }

    /**
     * Failed readings are ignored.
     */
    @Override
    public void onRssiRead(boolean isSucceeded, int rssi, GattError gattError) {
        SpLog.debug(TAG, "onRssiRead( success = " + isSucceeded + ", rssi = " + rssi + " )");
        if (!isSucceeded) {
            return;
        }

        if (rssiChecker != null) {
            rssiChecker.updateRssi(rssi);
        } else {
            SpLog.warn(TAG, "* Illegal internal state !! : mNearbyChecker == null !!");
        }
    }

    /**
     * Handles the three reads by characteristic type. A successful DMR UUID read enables
     * notifications, an IPv4 read starts the IPv6 read, and an IPv6 read ends the run with a
     * disconnect.
     */
    @Override
    public void onRead(boolean isSucceeded, Characteristic characteristic, GattError gattError) {
        SpLog.debug(TAG, "onRead( success = " + isSucceeded + " )");
        if (!isSucceeded) {

            // A null characteristic is reported with the DMR UUID error code whichever read
            // failed.
            if (characteristic == null) {
                logError(gattError);
                notifySequenceError(McWifiSettingSequenceError.READ_DMR_UUID_NOT_SUCCESS_WITH_NULL_CHARACTERISTIC);
                return;
            }

            // A failed read of any other characteristic type falls through to the closing log
            // without notifying anyone.
            if (characteristic instanceof DmrUuid) {
                logError(gattError);
                notifyDmrUuidReadFailed();
                return;
            }
            if (characteristic instanceof Ipv4Address) {
                logError(gattError);
                notifyIpv4AddressReadFailed();
                return;
            }
            if (characteristic instanceof Ipv6Address) {
                logError(gattError);
                notifyIpv6AddressReadFailed();
                return;
            }
        } else {
            if (characteristic == null) {
                SpLog.warn(TAG, "* onRead() success == true, but Characteristic == null !!");
                logError(gattError);
                notifySequenceError(McWifiSettingSequenceError.READ_DMR_UUID_NOT_SUCCESS_WITH_NULL_CHARACTERISTIC);
                return;
            }

            // Like the other checks in this class, this compares the service by reference.
            if (characteristic.getServiceUuid() != McWifiSettingSequence.serviceUuid) {
                SpLog.warn(TAG, "* Unexpected ServiceUuid read response received !");
                notifySequenceError(McWifiSettingSequenceError.READ_DMR_UUID_SUCCESS_WITH_INVALID_SERVICE_UUID);
                return;
            }

            if (characteristic instanceof DmrUuid) {
                notifyDmrUuidRead(((DmrUuid)characteristic).getUuid());

                ThreadProvider.execute(() -> {
                    boolean isSucceeded1 = device
                            .setCharacteristicNotification(ServiceUuid.
                                            WIFI_CONNECTION_SERVICE,
                                    CharacteristicUuid.CONNECTION_STATUS, true);
                    if (!isSucceeded1) {
                        SpLog.warn(TAG, "* Rejected changeNotificationState() !");
                        notifySequenceError(McWifiSettingSequenceError.CHANGE_NOTIFICATION_STATE_REJECTED);
                        return;
                    }
                    SpLog.debug(TAG, "* changeNotificationState : success.");
                });

            } else if (characteristic instanceof Ipv4Address) {
                notifyIpv4Address(((Ipv4Address)characteristic).getAddress());
                ThreadProvider.execute(() -> {
                    boolean isSucceeded2 = device
                            .readCharacteristic(ServiceUuid.WIFI_CONNECTION_SERVICE,
                                    CharacteristicUuid.IPV6_ADDRESS);
                    if (!isSucceeded2) {
                        SpLog.warn(TAG, "* Rejected readCharacteristic() : IPV6_ADDRESS !!");
                        notifySequenceError(McWifiSettingSequenceError.READ_IPV6ADDRESS_REJECTED);
                        return;
                    }
                    SpLog.debug(TAG, "* readCharacteristic() : IPV6_ADDRESS : success.");
                });

            } else if (characteristic instanceof Ipv6Address) {
                notifyIpv6Address(((Ipv6Address)characteristic).getAddress());

                // The IPv6 address is the last value read. The disconnect result comes back
                // through onDisconnected.
                ThreadProvider.execute(() -> device.disconnect(this));
            }
        }

        SpLog.verbose(TAG, "onRead() : out");
    }

    @Override
    public void onIndicate(Characteristic characteristic) {
        SpLog.debug(TAG, "onIndicate : s = " + characteristic.getServiceUuid() + " : c = " + characteristic.getCharacteristicUuid());
    }

    /**
     * Relays the nearby checker's callback to listeners as onNear.
     */
    @Override
    public void onNearby() {
        SpLog.debug(TAG, "onNear()");
        notifyNear();
    }

    /**
     * The sequence registers itself with the device only when the first listener arrives, so the
     * device holds it at most once.
     */
    public synchronized void addListener(EventListener listener) {
        if (listeners.isEmpty()) {
            device.addGattListener(this);
            device.addDisconnectListener(this);
        }
        listeners.add(listener);
    }

    /**
     * The disconnect runs asynchronously. Its outcome arrives in onDisconnected, but only while at
     * least one listener keeps this sequence registered.
     */
    public void disconnectGatt() {
        SpLog.debug(TAG, "disconnectGatt()");
        ThreadProvider.execute(() -> device.disconnect(this));
    }
}
