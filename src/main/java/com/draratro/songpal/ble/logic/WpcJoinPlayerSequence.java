/*
 * Drives one player device through joining a group. It connects over GATT, enables notifications
 * on the group-status characteristic, writes a JOIN group-control value carrying the confirmation
 * code, and then waits for a status notification reporting JOINED. Each step starts from the
 * callback of the step before it, so device events set the order, not outside calls. The shared
 * flags connected and joined decide how a later disconnect is reported. Every failure path calls
 * onJoinFailed and then detaches the sequence's listeners from the device.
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
 * Provides a sequence to join the group with Player Device.
 *
 */
class WpcJoinPlayerSequence {

    /**
     * Receives the outcome of the sequence; in this class every call to either method is
     * immediately followed by releaseListeners().
     */
    interface PlayerEventListener {
        void onPlayerLeft(BleDevice player);
        void onJoinFailed(BleDevice player);
    }

    private static final String TAG = "WpcJoinPlayerSequence";
    /**
     * The write and notification-state callbacks ignore events whose service differs from this
     * one.
     */
    private static final ServiceUuid SERVICE_UUID = ServiceUuid.BT_BROADCAST_AUDIO_SERVICE;

    private final BleDevice playerDevice;
    /**
     * Carried as the confirmation code of the JOIN group-control write; it is passed through as
     * given.
     */
    private final String confCode;
    private final PlayerEventListener listener;
    /**
     * Set only by a SUCCESS notification whose value is JOINED, and never cleared; once it is
     * true, any disconnect is reported as onPlayerLeft.
     */
    private boolean joined = false;

    /**
     * Becomes true on the first successful onConnected and is reset by connect(); once true, it
     * stops the status-133 retry and makes an early disconnect count as a failed join.
     */
    private boolean connected;
    /**
     * Holds 0 or 1, so at most one status-133 retry happens per connect() call.
     */
    private int retryCount;

    /**
     * Kept so that releaseListeners() removes the same instances the constructor added.
     */
    private GattDisconnectListener disconnectListener;
    private GattListener gattListener;

    /**
     * Both listeners are attached here, before start() calls connect, so a disconnect during
     * the first attempt already reaches the retry logic.
     */
    private WpcJoinPlayerSequence(final BleDevice playerDevice,
                                  final String confCode,
                                  final PlayerEventListener listener) {
        this.playerDevice = playerDevice;
        this.confCode = confCode;

        disconnectListener = new PlayerDisconnectListener();
        playerDevice.addDisconnectListener(disconnectListener);
        gattListener = new PlayerGattListener();
        playerDevice.addGattListener(gattListener);
        this.listener = listener;
    }

    /**
     * Removes the disconnect listener and the GATT listener set in the constructor from the
     * device.
     */
    private void releaseListeners() {
        playerDevice.removeDisconnectListener(disconnectListener);
        playerDevice.removeGattListener(gattListener);
    }

    /**
     * Starts joining a group of given parameter.
     *
     * @return the started sequence.
     */
    static WpcJoinPlayerSequence start(BleDevice playerDevice, String confCode, PlayerEventListener listener) {
        WpcJoinPlayerSequence sequence = new WpcJoinPlayerSequence(playerDevice, confCode, listener);
        sequence.connect();
        return sequence;
    }

    private void connect() {

        // Each call to connect() therefore starts with a fresh single retry and a
        // not-yet-connected state.
        connected = false;
        retryCount = 0;

        // A new connect listener is made for each attempt; it is not among the listeners that
        // releaseListeners() removes.
        playerDevice.connect(new PlayerConnectListener());
    }

    private class PlayerDisconnectListener implements GattDisconnectListener {
        @Override
        public void onDisconnected(final boolean success, final GattError error) {
            SpLog.debug("PlayerDisconnectListener",
                    "onDisconnected(success = " + success
                            + ", error = " + (error == null ? "NONE" : error.name())
                            + ")");
            // Retry the GATT connection once on status 133 before it was ever connected
            if (error == GattError.ANDROID_CONNECTION_STATE_CHANGED_STATUS_133 && !connected && retryCount == 0)
            {
                SpLog.debug("PlayerDisconnectListener", "onDisconnected 133 Error retry GATT connect");
                retryCount++;
                // Calls the device directly instead of connect(), so retryCount stays 1 and a
                // second status-133 disconnect falls through to the else branch.
                playerDevice.connect(new PlayerConnectListener());

            }
            else {
                // Any other disconnect is reported as onPlayerLeft once the join completed; after
                // a connect but before the join completed, it is reported as onJoinFailed.
                if (joined) {
                    listener.onPlayerLeft(playerDevice);
                    releaseListeners();
                } else if (connected) {
                    listener.onJoinFailed(playerDevice);
                    releaseListeners();
                }
            }
        }
    }

    private class PlayerConnectListener implements GattConnectListener {
        @Override
        public void onConnected(boolean success, final GattError error) {
            SpLog.debug("PlayerConnectListener",
                    "onConnected(success = " + success
                            + ", error = " + (error == null ? "NONE" : error.name())
                            + ")");
            if (success) {
                SpLog.debug(TAG, "* CONNECTED : " + playerDevice.getAddress());
                // Set before notifications are requested, so from here on a disconnect is reported
                // instead of retried.
                connected = true;
                // Only requests notifications; the JOIN write is issued later from
                // onNotificationStateChange, after the device confirms the change. A false return
                // ends the sequence at once.
                if (!playerDevice.setCharacteristicNotification(SERVICE_UUID
                        , CharacteristicUuid.GROUP_STATUS_BROADCAST, true)) {
                    listener.onJoinFailed(playerDevice);
                    releaseListeners();
                    return;
                }
                else {
                    SpLog.debug("PlayerConnectListener",
                            "* changeNotificationState(" + SERVICE_UUID
                                    + ", " + CharacteristicUuid.GROUP_STATUS_BROADCAST + ")"
                                    + " : " + "SUCCESS");
                }
            }
            else {
                // A failed connect must carry an error; a null error is thrown as a broken
                // callback contract instead of being reported to the listener.
                if (error == null) {
                    throw new IllegalStateException("PlayerConnectionListener : onConnected : success = false, error == null !!");
                } else {
                    listener.onJoinFailed(playerDevice);
                    releaseListeners();
                }
            }
        }
    }
    private class PlayerGattListener implements GattListener {

        private final String tag = PlayerGattListener.class.getSimpleName();

        /**
         * The write-with-response and MTU results are only logged, because the sequence writes
         * only without response.
         */
        @Override
        public void onWrite(final boolean success, final ServiceUuid sUuid, final CharacteristicUuid cUuid, final GattError gattError) {
            SpLog.verbose(tag, "onWrite(success = " + success
                    + ", s_uuid = " + sUuid
                    + ", c_uuid = " + cUuid
                    + ", error = "  + (gattError == null ? "NONE" : gattError.name())
                    + ")");
        }

        @Override
        public void onMtuChanged(boolean success, int mtu, final GattError gattError) {
            SpLog.verbose(tag, "onMtuChanged(success = " + success
                    + ", mtu = " + mtu
                    + ", error = "  + (gattError == null ? "NONE" : gattError.name())
                    + ")");
        }

        @Override
        public void onNotify(final Characteristic characteristic) {
            SpLog.debug(tag, "onNotify(ch = "
                    + characteristic.getCharacteristicUuid() + ")");
            // Notifications of other characteristic types are only logged.
            if (characteristic instanceof GroupStatusBroadcast) {

                GroupStatusBroadcast gsb = (GroupStatusBroadcast) characteristic;
                GroupStatusResult result = gsb.getGroupStatusResult();
                GroupStatusBroadcastValue gsbv = gsb.getGroupStatusBroadcastValue();

                // A SUCCESS result with any value other than JOINED changes nothing, and the
                // sequence keeps waiting. Any other result ends it with onJoinFailed, whatever the
                // value.
                if (result == GroupStatusResult.SUCCESS) {
                    if (gsbv == GroupStatusBroadcastValue.JOINED) {
                        joined = true;
                    }
                }
                else {
                    listener.onJoinFailed(playerDevice);
                    releaseListeners();
                }
            }

        }

        @Override
        public void onWriteWithoutResponse(final boolean success, final ServiceUuid sUuid, final CharacteristicUuid cUuid, final GattError gattError) {
            SpLog.debug(tag, "onWriteWithoutResponse(success = " + success
                    + ", s_uuid = "   + sUuid
                    + ", c_uuid = "   + cUuid
                    + ", error = "    + (gattError == null ? "NONE" : gattError.name())
                    + ")");

            // For this service, only a failed write ends the sequence; a successful one leaves it
            // waiting for the status notification in onNotify.
            if (sUuid != SERVICE_UUID) {
                SpLog.warn(tag, "* success = " + success + ", s_uuid != VALID_SERVICE_UUID");
                return;
            } else {
                if (!success) {
                    SpLog.warn(tag, "* !success");
                    listener.onJoinFailed(playerDevice);
                    releaseListeners();
                    return;
                } else {
                    SpLog.debug(tag, "* onWriteWithoutResponse"
                            + " : success = " + success
                            + " : s_uuid = " + sUuid
                            + ", c_uuid = " + cUuid);
                }
            }

        }

        @Override
        public void onNotificationStateChange(final boolean success, final ServiceUuid sUuid, final CharacteristicUuid cUuid, final GattError gattError, final boolean isNotifying) {
            SpLog.debug(tag, "onNotificationStateChange(success = " + success
                    + ", s_uuid = " + sUuid
                    + ", c_uuid = " + cUuid
                    + ", error "    + (gattError == null ? "NONE" : gattError.name())
                    + ")");

            if (sUuid != SERVICE_UUID) {
                return;
            }
            else {
                if (!success) {
                    SpLog.warn(tag, "* !success");
                    listener.onJoinFailed(playerDevice);
                    releaseListeners();
                    return;
                } else {

                    // A successful change on another characteristic of this service is logged but
                    // does not fail the join; only the group-status characteristic triggers the
                    // JOIN write.
                    if (cUuid != CharacteristicUuid.GROUP_STATUS_BROADCAST) {
                        SpLog.error(tag, "* c_uuid != CharacteristicUuid.GROUP_STATUS_BROADCAST");
                        return;
                    }
                }
            }

            // The JOIN request carries the service, the JOIN control value and confCode;
            // GroupControlBroadcast does the encoding.
            GroupControlBroadcast gcb = new GroupControlBroadcast();
            gcb.setServiceUuid(SERVICE_UUID);
            gcb.setGroupControlValue(GroupControlValue.JOIN);
            gcb.setConfirmationCode(confCode);
            // A false return ends the sequence at once; otherwise the write result arrives in
            // onWriteWithoutResponse.
            if (!playerDevice.writeCharacteristicWithoutResponse(gcb)) {
                SpLog.warn(tag, "* !mPlayerDevice.writeCharacteristicWithoutResponse(gcb) !!");
                listener.onJoinFailed(playerDevice);
                releaseListeners();
                return;
            }
            else {
                SpLog.debug(tag, "* writeCharacteristicWithoutResponse(" + SERVICE_UUID + ", " + CharacteristicUuid.GROUP_CONTROL_BROADCAST + ")"
                        + " : " + "JOIN : SUCCESS");
            }
        }

        /**
         * This callback and the two after it only log; the join does not depend on them.
         */
        @Override
        public void onRssiRead(boolean success, int rssi, final GattError gattError) {
            SpLog.verbose(tag, "onRssiRead(success = " + success
                    + ", rssi = " + rssi
                    + ", error = "  + (gattError == null ? "NONE" : gattError.name())
                    + ")");
        }

        @Override
        public void onRead(boolean success, final Characteristic characteristic, final GattError gattError) {
            SpLog.debug(tag, "onRead(success = " + success
                    + ", ch = " + (characteristic == null ? "NULL" : characteristic.getCharacteristicUuid())
                    + ", error = "  + (gattError == null ? "NONE" : gattError.name())
                    + ")");
        }

        @Override
        public void onIndicate(final Characteristic characteristic) {
            SpLog.verbose(tag, "onIndicate(ch = "
                    + characteristic.getCharacteristicUuid() + ")");
        }
    }
}
