/*
 * Takes one BLE player through joining a party-connect group. The static start builds the
 * sequence, which puts a disconnect listener and a GATT listener on the device and then connects.
 * After a successful connect, notifications for the group status broadcast characteristic are
 * turned on. When that change succeeds, a JOIN control value carrying the confirmation code is
 * written. A success notification with the JOINED value marks the sequence joined and drops the
 * GATT listener. Failed steps report onFailed and detach both listeners. The connected, retryCount
 * and joined fields are shared across these callbacks, and a later disconnect is reported only
 * once joined is set.
 */
package com.draratro.songpal.ble.logic;

import com.draratro.songpal.ble.client.BleDevice;
import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.GattConnectListener;
import com.draratro.songpal.ble.client.GattDisconnectListener;
import com.draratro.songpal.ble.client.GattError;
import com.draratro.songpal.ble.client.GattListener;
import com.draratro.songpal.ble.client.ServiceUuid;
import com.draratro.songpal.ble.client.characteristic.GroupControlBroadcast;
import com.draratro.songpal.ble.client.characteristic.GroupStatusBroadcast;
import com.draratro.songpal.ble.client.param.GroupControlValue;
import com.draratro.songpal.ble.client.param.GroupStatusBroadcastValue;
import com.draratro.songpal.ble.client.param.GroupStatusResult;
import com.draratro.songpal.util.SpLog;

/**
 * This class executes the join sequence for selected player.
 */
class PartyConnectJoinPlayerSequence {
    private static final String TAG = PartyConnectJoinPlayerSequence.class.getSimpleName();

    /**
     * The BleDevice of player.
     */
    private final BleDevice playerDevice;

    /**
     * Confirmation code for group join.
     */
    private final String confCode;

    /**
     * The instance of listener.
     */
    private final PlayerEventListener eventListener;

    /**
     * Callbacks compare incoming service UUIDs to this constant with != (reference comparison), so
     * events for any other service are ignored.
     */
    private static final ServiceUuid partyConnectServiceUuid = ServiceUuid.PARTY_CONNECT_SERVICE;

    private GattDisconnectListener disconnectListener;

    private GattListener gattListener;

    /**
     * Set true only when a connect succeeds and reset by connect(); it limits the status 133 retry
     * to the time before the first successful connection.
     */
    private boolean connected;

    /**
     * At most one retry happens, because the retry branch needs this to be 0 and raises it to 1.
     */
    private int retryCount;

    /**
     * Set when a group status notification reports JOINED; the disconnect listener uses it to
     * choose whether the disconnect is reported.
     */
    private boolean joined = false;

    /**
     * Despite its name, it detaches both the disconnect and the GATT listener, so the sequence
     * gets no more device callbacks. Each terminal path calls it.
     */
    private void removeDisconnectListener() {
        playerDevice.removeDisconnectListener(disconnectListener);
        playerDevice.removeGattListener(gattListener);
    }

    private class PlayerDisconnectListener implements GattDisconnectListener {

        @Override
        public void onDisconnected(final boolean success, final GattError error) {
            SpLog.debug("PlayerDisconnectListener", "onDisconnected(success = "
                    + success + ", error = " + (error == null ? "NONE" : error.name()) + ")");

            // A status 133 error before the first connection is retried once
            if (error == GattError.ANDROID_CONNECTION_STATE_CHANGED_STATUS_133 && !connected && retryCount == 0) {
                SpLog.debug("PlayerDisconnectListener", "onDisconnected 133 Error retry GATT connect");

                // Example: the first 133 error with connected false and retryCount 0 sets
                // retryCount to 1 and reconnects. A second 133 error fails the retry check and
                // falls through to cleanup. Both listeners stay registered across the retry
                // because this branch returns before removal.
                retryCount++;
                playerDevice.connect(new PlayerConnectListener());
                return;
            }

            // A disconnect after joining is passed to the event listener. Before joining, the
            // listeners are only removed, and neither onDisconnected nor onFailed is sent.
            if (joined) {
                eventListener.onDisconnected(playerDevice);
                removeDisconnectListener();
            } else {
                removeDisconnectListener();
            }
        }
    }

    private class PlayerGattListener implements GattListener {
        private final String tag = PlayerGattListener.class.getSimpleName();

        @Override
        public void onMtuChanged(boolean success, int mtu, GattError error) {
            SpLog.verbose(tag, "onMtuChanged(success = "
                    + success + ", mtu = " + mtu + ", error = " + (error == null ? "NONE" : error.name()) + ")");
        }

        @Override
        public void onIndicate(Characteristic characteristic) {
            SpLog.verbose(tag, "onIndicate(ch = " + characteristic.getCharacteristicUuid() + ")");
        }

        @Override
        public void onNotify(Characteristic characteristic) {
            SpLog.debug(tag, "onNotify(ch = " + characteristic.getCharacteristicUuid() + ")");

            // Only group status broadcasts affect the sequence; other notified characteristics are
            // just logged.
            if (characteristic instanceof GroupStatusBroadcast) {
                GroupStatusBroadcast gsb = (GroupStatusBroadcast) characteristic;
                GroupStatusResult result = gsb.getGroupStatusResult();
                GroupStatusBroadcastValue gsbv = gsb.getGroupStatusBroadcastValue();

                // Any non-success result is a failure whatever the value. A success with a value
                // other than JOINED changes nothing, so the sequence keeps waiting for further
                // notifications.
                if (result == GroupStatusResult.SUCCESS) {
                    if (gsbv == GroupStatusBroadcastValue.JOINED) {
                        joined = true;
                        // Only the GATT listener is removed. The disconnect listener stays so that
                        // a later disconnect still reaches the event listener.
                        playerDevice.removeGattListener(gattListener);
                    }
                } else {
                    eventListener.onFailed(playerDevice);
                    removeDisconnectListener();
                }
            }
        }

        @Override
        public void onWriteWithoutResponse(boolean success, ServiceUuid uuid, CharacteristicUuid c_uuid, GattError error) {
            SpLog.debug(tag, "onWriteWithoutResponse(success = "
                    + success + ", s_uuid = " + uuid + ", c_uuid = " + c_uuid + ", error = "
                    + (error == null ? "NONE" : error.name()) + ")");
        }

        @Override
        public void onNotificationStateChange(boolean isSuccess, ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid,
                GattError error, boolean isEnabled) {
            SpLog.debug(tag, "onNotificationStateChange(success = "
                    + isSuccess + ", s_uuid = " + serviceUuid + ", c_uuid = " + characteristicUuid + ", error "
                    + (error == null ? "NONE" : error.name()) + ")");

            if (serviceUuid != partyConnectServiceUuid) {
                return;
            }

            // A failed notification change anywhere in the party-connect service ends the
            // sequence, even before the characteristic check below.
            if (!isSuccess) {
                SpLog.warn(tag, "* !success");
                eventListener.onFailed(playerDevice);
                removeDisconnectListener();
                return;
            }

            // Only the subscription to the group status broadcast triggers the join write. Any
            // other characteristic of this service is logged but not treated as a failure.
            if (characteristicUuid != CharacteristicUuid.GROUP_STATUS_BROADCAST) {
                SpLog.error(tag, "* c_uuid != CharacteristicUuid.GROUP_STATUS_BROADCAST");
                return;
            }

            // Builds the JOIN request with the confirmation code. Its write result comes back
            // through onWrite, and the join outcome comes through onNotify.
            GroupControlBroadcast gcb = new GroupControlBroadcast();
            gcb.setServiceUuid(partyConnectServiceUuid);
            gcb.setGroupControlValue(GroupControlValue.JOIN);
            gcb.setConfirmationCode(confCode);

            // A false return means the write was not started, so no onWrite callback will follow
            // and the sequence fails here.
            if (!playerDevice.writeCharacteristic(gcb)) {
                SpLog.warn(tag, "* !mPlayerDevice.writeCharacteristic(gcb) !!");
                eventListener.onFailed(playerDevice);
                removeDisconnectListener();
                return;
            }

            SpLog.debug(tag, "* writeCharacteristicWithResponse(" + partyConnectServiceUuid
                    + ", " + CharacteristicUuid.GROUP_CONTROL_BROADCAST + ") : JOIN : SUCCESS");
        }

        @Override
        public void onRssiRead(boolean success, int rssi, GattError error) {
            SpLog.verbose(tag, "onRssiRead(success = "
                    + success + ", rssi = " + rssi + ", error = " + (error == null ? "NONE" : error.name()) + ")");
        }

        @Override
        public void onRead(boolean success, Characteristic ch, GattError error) {
            SpLog.debug(tag, "onRead(success = "
                    + success + ", ch = " + (ch == null ? "NULL" : ch.getCharacteristicUuid()) + ", error = "
                    + (error == null ? "NONE" : error.name()) + ")");
        }

        @Override
        public void onWrite(boolean success, ServiceUuid uuid, CharacteristicUuid c_uuid, GattError error) {
            SpLog.verbose(tag, "onWrite(success = "
                    + success + ", s_uuid = " + uuid + ", c_uuid = " + c_uuid + ", error = "
                    + (error == null ? "NONE" : error.name()) + ")");

            // Writes to other services are ignored. For this service only a failed write matters;
            // a successful one just waits for the status notification.
            if (uuid != partyConnectServiceUuid) {
                SpLog.warn(tag, "* success = "
                        + success + ", s_uuid != VALID_SERVICE_UUID");
                return;
            }

            if (!success) {
                SpLog.warn(tag, "* !success");
                eventListener.onFailed(playerDevice);
                removeDisconnectListener();
                return;
            }

            SpLog.debug(tag, "* onWriteWithResponse : success = true : s_uuid = " + uuid + ", c_uuid = " + c_uuid);
        }
    }

    /**
     * The interface to notify Player event.
     */
    interface PlayerEventListener {
        void onDisconnected(BleDevice device);

        void onFailed(BleDevice device);
    }

    /**
     * Listener to connect to one speaker.
     */
    private class PlayerConnectListener implements GattConnectListener {

        @Override
        public void onConnected(boolean success, GattError error) {
            SpLog.debug("PlayerConnectListener", "onConnected(success = "
                    + success + ", error = " + (error == null ? "NONE" : error.name()) + ")");


            // A failure with no error is treated as a broken callback contract and thrown rather
            // than reported to the event listener.
            if (!success) {
                if (error == null) {
                    throw new IllegalStateException("PlayerConnectionListener : onConnected : success = false, error == null !!");
                }

                eventListener.onFailed(playerDevice);
                removeDisconnectListener();
                return;
            }

            SpLog.debug(TAG, "* CONNECTED : " + playerDevice.getAddress());
            // Set before enabling notifications so that any later status 133 disconnect is no
            // longer retried.
            connected = true;

            // The sequence continues in onNotificationStateChange once the device confirms the
            // subscription; a false return here means it never started.
            if (!playerDevice.setCharacteristicNotification(partyConnectServiceUuid, CharacteristicUuid.GROUP_STATUS_BROADCAST, true)) {
                eventListener.onFailed(playerDevice);
                removeDisconnectListener();
                return;
            }

            SpLog.debug("PlayerConnectListener",
                    "* changeNotificationState(" + partyConnectServiceUuid + ", " + CharacteristicUuid.GROUP_STATUS_BROADCAST + ") : SUCCESS");
        }

    }

    /**
     * Constructor of {@link PartyConnectJoinPlayerSequence}.
     *
     * @param device      The BleDevice of player.
     * @param confCode    Confirmation code for group join
     * @param eventListener The interface to notify Player event.
     */
    private PartyConnectJoinPlayerSequence(BleDevice device, String confCode,
            PlayerEventListener eventListener) {

        this.playerDevice = device;
        this.confCode = confCode;

        //for gatt event.
        disconnectListener = new PlayerDisconnectListener();
        // Listeners are registered before connect() is called from start, so no connection or GATT
        // callback is missed.
        playerDevice.addDisconnectListener(disconnectListener);
        gattListener = new PlayerGattListener();
        playerDevice.addGattListener(gattListener);

        // The callbacks read this field only when they run, so assigning it after registration is
        // fine as long as no callback fires inside the constructor.
        this.eventListener = eventListener;
    }

    /**
     * Start party connect join sequence.
     *
     * @param device      The BleDevice of player.
     * @param confCode    Confirmation code for group join
     * @param eventListener The interface to notify Player event.
     */
    static PartyConnectJoinPlayerSequence start(BleDevice device, String confCode,
            PlayerEventListener eventListener) {
        // Since the constructor is private, this is the only way to create a sequence, and it
        // always connects right away.
        PartyConnectJoinPlayerSequence sequence
                = new PartyConnectJoinPlayerSequence(device, confCode, eventListener);

        sequence.connect();

        return sequence;
    }

    /**
     * Connect to playerDevice.
     */
    private void connect() {

        // Clears the retry state so that the 133 retry rule applies anew to this connection
        // attempt.
        connected = false;
        retryCount = 0;

        // A new connect listener is used for each attempt, including the single retry started from
        // the disconnect listener.
        playerDevice.connect(new PlayerConnectListener());
    }
}
