/*
 * Runs the steps that form a wireless player group through one master BLE device. The steps are:
 * connect, read MasterBroadcastCapability, subscribe to GroupStatusBroadcast, write
 * GroupControlBroadcast(Group) without response, then join the players in the background. Each
 * step is started from the previous step's GATT callback in MasterConnectListener or
 * MasterGattListener, so only startSequence is called from outside, after create. A GROUPED
 * notification splits the players into joined and other lists by address and requests a
 * NumberOfPlayer read, and a successful read of it ends the run through disconnectAll. Progress
 * and errors reach one EventListener through synchronized notify methods, which stop calling it
 * after release.
 */
package com.draratro.songpal.ble.logic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.draratro.songpal.ble.client.characteristic.MasterBroadcastCapability;
import com.draratro.songpal.ble.client.characteristic.NumberOfPlayer;
import com.draratro.songpal.ble.client.param.GroupControlValue;
import com.draratro.songpal.ble.client.param.GroupStatusBroadcastValue;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Sequence Class to create a wireless player group.
 */
public class WpcCreateSequence {

    private static final String TAG = WpcCreateSequence.class.getSimpleName();

    /**
     * Every read, write and subscription targets this service. Callbacks that report another
     * service are logged and not acted on.
     */
    private static final ServiceUuid SERVICE_UUID = ServiceUuid.BT_BROADCAST_AUDIO_SERVICE;

    /**
     * Unit for the 60-unit latch wait in JoinSequenceHandler, so that wait is 60 seconds.
     */
    private static final TimeUnit TIMEOUT_UNIT = TimeUnit.SECONDS;

    /**
     * Set to true on the first successful connect. It blocks the status-133 retry once a
     * connection has existed, and startSequence resets it.
     */
    private boolean connected;

    /**
     * Counts reconnects made after status 133. A retry happens only while this is 0, so a run
     * retries at most once.
     */
    private int retryCount;

    private final BleDevice masterDevice;

    /**
     * The caller's players, copied. Entries may be trimmed from the end to the master's
     * capability. The list then gives the count written in GroupControlBroadcast, the devices
     * classified on GROUPED and the devices disconnected by disconnectAll.
     */
    private final List<BleDevice> playerDevices;

    @NonNull
    private final String groupId;

    @Nullable
    private EventListener eventListener;

    private final MasterGattListener masterGattListener;

    private final MasterDisconnectListener masterDisconnectListener;

    /**
     * Stays null until the GroupControlBroadcast write succeeds. A GROUPED notification that
     * arrives before then is ignored.
     */
    @Nullable
    private JoinSequenceHandler joinSequenceHandler;

    /**
     * Counts GROUPING notifications for the lifetime of the instance. startSequence does not reset
     * it.
     */
    private int groupingCount = 0;

    /**
     * callback interface.
     *
     * <p>
     * This provides callbacks of connect/disconnect/subscribe/write/error status.
     * </p>
     */
    public interface EventListener {

        /**
         * Invoked if connection to a device is successfully completed.
         */
        void onConnected();

        /**
         * Invoked if disconnection from a device is successfully completed.
         */
        void onDisconnected();

        /**
         * Invoked if connection to a device is failed.
         *
         * @param error error code.
         */
        void onConnectFailed(@NonNull GattError error);

        /**
         * Invoked if disconnection to a device is failed.
         *
         * @param error error code.
         */
        void onDisconnectFailed(@NonNull GattError error);

        /**
         * Invoked if subscribing GroupStatusBroadcast characteristic is successfully completed.
         */
        void onSubscribed();

        /**
         * Invoked if other type of error is occurred.
         */
        void onOtherError(@NonNull WpcCreateSequenceError error);

        /**
         * Invoked if subscribing GroupStatusBroadcast characteristic is failed.
         *
         * @param error error code.
         */
        void onSubscribeError(@NonNull WpcCreateSequenceError error);

        /**
         * Invoked if writing GroupControlBroadcast characteristic
         * for creating wireless player group is successfully completed.
         */
        void onGroupControlWritten();

        /**
         * Invoked if writing GroupControlBroadcast characteristic is failed.
         *
         * @param error error code.
         */
        void onGroupControlWriteError(@NonNull WpcCreateSequenceError error);

        /**
         * Invoked if reading MasterBroadcastCapability characteristic is successfully completed.
         */
        void onCapabilityRead();

        /**
         * Invoked if reading MasterBroadcastCapability characteristic is failed.
         *
         * @param error error code.
         */
        void onCapabilityReadError(@NonNull WpcCreateSequenceError error);

        /**
         * Invoked if request device count exceeds the Master capability.
         *
         * @param availableNumberOfPlayer The available number of players.
         * @param requested               The requested number of player devices.
         */
        void onPlayersReduced(int availableNumberOfPlayer, int requested);

        /**
         * Invoked whenever GroupStatusBroadcast with GROUPING status is received.
         *
         * @param groupingCount Grouping count.
         */
        void onGrouping(int groupingCount);

        /**
         * Invoked after GroupStatusBroadcast with GROUPED status is received.
         *
         * @param joinedDevices Player list that joined the group.
         * @param otherDevices  Player list that are not joined the group.
         */
        void onPlayersClassified(@NonNull List<BleDevice> joinedDevices,
                                 @NonNull List<BleDevice> otherDevices);
    }

    /**
     * Starts one WpcJoinPlayerSequence per player on a background thread, with no more than
     * concurrentThreadNumber unfinished at once. Each join's callback releases a semaphore permit
     * and counts down the latch. Addresses reported through onPlayerLeft are collected for
     * classification.
     */
    static class JoinSequenceHandler {

        final String logTag = JoinSequenceHandler.class.getSimpleName();

        @NonNull
        private final List<BleDevice> playersToJoin;

        /**
         * A copy-on-write list lets join callbacks add addresses while onNotify reads the list,
         * without extra locking.
         */
        @NonNull
        final List<String> joinedIdentifiers = new CopyOnWriteArrayList<>();

        /**
         * Holds concurrentThreadNumber permits. One is taken before each join starts and given
         * back when that join reports success or failure.
         */
        @NonNull
        final Semaphore semaphore;

        private final List<WpcJoinPlayerSequence> sequences;

        /**
         * Starts at the number of players and reaches zero once every started join has reported
         * back.
         */
        @NonNull
        final CountDownLatch latch;

        @NonNull
        private final String groupId;

        private JoinSequenceHandler(int concurrentThreadNumber, @NonNull List<BleDevice> playersToJoin, @NonNull String groupId) {
            // Both checks throw, so a handler always has at least one permit and one player. That
            // makes the start loop's first remove(0) valid.
            if (concurrentThreadNumber < 1 || playersToJoin.size() < 1) {
                throw new IllegalArgumentException("num < 1 or playersToJoin.size() < 1 !!");
            }
            this.sequences = new ArrayList<>();
            // Copied because start() consumes this list with remove(0). Trimming playerDevices
            // later does not affect it.
            this.playersToJoin = new ArrayList<>(playersToJoin);
            this.groupId = groupId;
            this.semaphore = new Semaphore(concurrentThreadNumber);
            this.latch = new CountDownLatch(this.playersToJoin.size());
        }

        /**
         * Example with 2 permits and players A, B and C: A and B start at once, and C waits in
         * acquire until A or B reports back. Once the last player is taken, the thread waits on
         * the latch and then clears sequences. The joined addresses are not delivered from here;
         * onNotify reads them on GROUPED.
         */
        private void start() {
            ThreadProvider.execute(() -> {
                while (true) {

                    try {

                        // Blocks while the allowed number of joins is still unfinished.
                        semaphore.acquire();

                        // A fresh listener per player. Both outcomes count down and release, so a
                        // failed join frees a slot just as a successful one does.
                        final WpcJoinPlayerSequence.PlayerEventListener listener = new WpcJoinPlayerSequence.PlayerEventListener() {

                            @Override
                            public void onPlayerLeft(@NonNull BleDevice playerDevice) {
                                SpLog.debug(logTag, "* onSuccess(identifier = " + playerDevice.getAddress() + ")");
                                // Only this callback records a player as joined. Players that
                                // report onJoinFailed end up in the "other" list.
                                joinedIdentifiers.add(playerDevice.getAddress());
                                latch.countDown();
                                semaphore.release();
                            }

                            @Override
                            public void onJoinFailed(@NonNull BleDevice playerDevice) {
                                SpLog.debug(logTag, "* onFailure(identifier = " + playerDevice.getAddress() + ")");
                                latch.countDown();
                                semaphore.release();
                            }
                        };
                        // Players are started in list order. The size check below stops the loop
                        // before the list is empty.
                        WpcJoinPlayerSequence s = WpcJoinPlayerSequence.start(playersToJoin.remove(0), groupId, listener);
                        sequences.add(s);

                    } catch (InterruptedException e) {
                        SpLog.warn(logTag, "* start() : InterruptedException !! : " + e.getLocalizedMessage());
                        // An interrupt stops further players from starting. The thread still goes
                        // on to the latch wait.
                        break;
                    }
                    // Leaves the loop once every player has been taken from the queue.
                    if (!(playersToJoin.size() > 0)) {
                        break;
                    }
                }

                try {
                    // The boolean result is ignored, so a timeout and full completion follow the
                    // same path. Joins still unfinished after 60 seconds may keep adding
                    // addresses.
                    latch.await(60, TIMEOUT_UNIT);

                } catch (InterruptedException e) {
                    SpLog.warn(TAG, "InterrupedException in JoinSequenceHandler : " + e.getLocalizedMessage());

                } finally {

                    // Logs the number of joins started against the latch's remaining count.
                    // Clearing sequences does not touch joinedIdentifiers.
                    final int totalSequences = sequences.size();
                    SpLog.debug(logTag, "* totalSequences = " + totalSequences + ", mLatch.getCount() = " + latch.getCount());
                    sequences.clear();
                }
            });
        }

        @NonNull
        private List<String> getJoinedIdentifiers() {
            // Returns the live list, not a copy, so later callbacks can still add to it.
            return joinedIdentifiers;
        }
    }

    /**
     * Handles the master's disconnect results, both from disconnectAll and from failed
     * connections. A status-133 failure before any connection starts one reconnect instead of
     * reporting an error.
     */
    private class MasterDisconnectListener implements GattDisconnectListener {

        @Override
        public void onDisconnected(boolean success, @Nullable GattError error) {
            SpLog.debug(MasterDisconnectListener.class.getSimpleName(), "onDisconnected(success = " + success + ", error = " + (error == null ? "NONE" : error.name()) + ")");
            if (!success) {

                logError(error);

                // Retry the GATT connection once on error 133 if no connection has been established yet.
                if(error == GattError.ANDROID_CONNECTION_STATE_CHANGED_STATUS_133 && !connected && retryCount == 0 ){
                    SpLog.debug(MasterDisconnectListener.class.getSimpleName(), "onDisconnected 133 Error retry GATT connect");
                    // After the first retry this is 1, so a second 133 goes on to
                    // notifyDisconnectError.
                    retryCount++;
                    masterDevice.connect(new MasterConnectListener());
                    // No error is reported while the retry is in progress. Its outcome arrives
                    // through a new MasterConnectListener.
                    return;
                }

                if (error != null) {
                    notifyDisconnectError(error);

                } else {
                    // A failure with no error code is reported as UNKNOWN, so onDisconnectFailed
                    // never receives null.
                    notifyDisconnectError(GattError.UNKNOWN);
                }

            } else {
                notifyDisconnected();
            }
        }
    }

    /**
     * First step of the run. On success it marks the master connected and requests the capability
     * read, whose result arrives in MasterGattListener.onRead.
     */
    private class MasterConnectListener implements GattConnectListener {

        @Override
        public void onConnected(boolean success, @Nullable GattError error) {
            SpLog.debug(MasterConnectListener.class.getSimpleName(), "onConnected(success = " + success + ", error = " + (error == null ? "NONE" : error.name()) + ")");
            if (!success) {
                if (error != null) {
                    notifyConnectError(error);

                } else {
                    // A failure without an error code throws on the callback thread instead of
                    // notifying the listener.
                    throw new IllegalStateException("MasterConnectionListener : onConnected : success = false, error == null !!");
                }

            } else {
                // Set before notifying, so a later status 133 is reported as an error rather than
                // retried.
                connected = true;

                notifyConnected();

                final CharacteristicUuid ch = CharacteristicUuid.MASTER_BROADCAST_CAPABILITY;
                boolean isReadCharRequest;
                // A false result means the request was not accepted. That case is reported as
                // REJECTED, unlike the FAILED code used when the read callback reports failure.
                isReadCharRequest = masterDevice.readCharacteristic(SERVICE_UUID, ch);
                if (!isReadCharRequest) {
                    notifyCapabilityReadError(WpcCreateSequenceError.READ_MASTER_BROADCAST_CAPABILITY_REJECTED);
                    disconnectAll();

                } else {
                    SpLog.debug(TAG, "* readCharacteristic(s_uuid = " + SERVICE_UUID + ", c_uuid = " + ch + ") : SUCCESS");
                }
            }
        }
    }

    /**
     * Drives the sequence after connect: capability read, subscribe to GroupStatusBroadcast, write
     * GroupControlBroadcast(Group), start the joins, then on GROUPED classify players, read
     * NumberOfPlayer and disconnect.
     */
    private class MasterGattListener implements GattListener {

        private final String logTag = MasterGattListener.class.getSimpleName();

        /**
         * Receives the result of the GroupControlBroadcast(Group) write. Success starts the joins.
         */
        @Override
        public void onWriteWithoutResponse(boolean success, @NonNull ServiceUuid serviceUuid, @NonNull CharacteristicUuid charUuid, @Nullable GattError error) {
            SpLog.debug(logTag, "onWriteWithoutResponse(success = " + success + ", s_uuid = " + serviceUuid + ", c_uuid = " + charUuid + ", error = " + (error == null ? "NONE" : error.name()) + ")");

            // Results for another service are only logged.
            if (serviceUuid != SERVICE_UUID) {
                SpLog.warn(logTag, "* success = " + success + ", s_uuid != VALID_SERVICE_UUID");

            } else {
                if (!success) {
                    if (charUuid != CharacteristicUuid.GROUP_CONTROL_BROADCAST) {
                        // A failed write to any other characteristic reports OTHER_ERROR without
                        // disconnecting.
                        notifyError(WpcCreateSequenceError.OTHER_ERROR);
                    } else {
                        // Failed to write GroupControlBroadcast(Group)
                        logError(error);
                        notifyGroupControlWriteError(WpcCreateSequenceError.WRITE_GROUP_CONTROL_BROADCAST_GROUP_FAILED);
                        disconnectAll();
                    }

                } else {
                    if (charUuid == CharacteristicUuid.GROUP_CONTROL_BROADCAST) {
                        // Start sequences to join the players to the group.
                        notifyGroupControlWritten();

                        // At most 2 joins run at once, over the possibly trimmed player list.
                        // Example: 5 players requested and a capability of 3 gives a handler that
                        // joins the first 3.
                        joinSequenceHandler = new JoinSequenceHandler(2, playerDevices, groupId);
                        joinSequenceHandler.start();
                    }
                }
            }
        }

        /**
         * Receives the GroupStatusBroadcast subscription result. On success it issues the Group
         * write, whose outcome arrives in onWriteWithoutResponse.
         */
        @Override
        public void onNotificationStateChange(boolean success, @NonNull ServiceUuid serviceUuid, @NonNull CharacteristicUuid charUuid,
                                              @Nullable GattError error, boolean enable) {
            SpLog.debug(logTag, "onNotificationStateChange(success = " + success + ", s_uuid = " + serviceUuid + ", c_uuid = " + charUuid + ", error " + (error == null ? "NONE" : error.name()) + ")");

            if (serviceUuid == SERVICE_UUID) {
                if (!success) {
                    if (charUuid != CharacteristicUuid.GROUP_STATUS_BROADCAST) {
                        // A failed subscription on another characteristic is only logged.
                        logError(error);
                    } else {
                        // Subscription failure ends the run, because group status would never be
                        // received.
                        notifySubscribeError(WpcCreateSequenceError.SUBSCRIBE_GROUP_STATUS_BROADCAST_FAILED);
                        disconnectAll();
                    }

                } else {
                    notifySubscribed();

                    // Successful subscribing GroupStatusBroadcast(Enable).
                    // Request grouping to peripherals by GroupControlBroadcast(Group).
                    GroupControlBroadcast geCharacteristic = new GroupControlBroadcast();
                    geCharacteristic.setServiceUuid(SERVICE_UUID);
                    geCharacteristic.setGroupControlValue(GroupControlValue.GROUP);

                    geCharacteristic.setGroupId(groupId);
                    // Uses the current size, after any trimming in onRead. The count written
                    // therefore matches the players the handler will join.
                    geCharacteristic.setNumberOfPlayer(playerDevices.size());
                    // A false result means the write was not accepted. No onWriteWithoutResponse
                    // result is then expected, so the run ends here.
                    if (!masterDevice.writeCharacteristicWithoutResponse(geCharacteristic)) {
                        notifyGroupControlWriteError(WpcCreateSequenceError.WRITE_GROUP_CONTROL_BROADCAST_GROUP_REJECTED);
                        disconnectAll();

                    } else {
                        SpLog.debug(logTag, "* writeCharacteristicWithoutResponse : s_uuid = " + SERVICE_UUID + ", c_uuid = " + CharacteristicUuid.GROUP_CONTROL_BROADCAST + " : SUCCESS");
                    }
                }
            }
        }

        /**
         * The sequence sends only writes without response, so this callback is just logged.
         */
        @Override
        public void onWrite(boolean success, @NonNull ServiceUuid serviceUuid, @NonNull CharacteristicUuid charUuid, @Nullable GattError error) {
            SpLog.verbose(logTag, "onWrite(success = " + success + ", s_uuid = " + serviceUuid + ", c_uuid = " + charUuid + ", error = " + (error == null ? "NONE" : error.name()) + ")");
        }

        /**
         * MTU changes do not affect the sequence and are only logged.
         */
        @Override
        public void onMtuChanged(boolean success, int mtu, @Nullable GattError error) {
            SpLog.verbose(logTag, "onMtuChanged(success = " + success + ", mtu = " + mtu + ", error = " + (error == null ? "NONE" : error.name()) + ")");
        }

        /**
         * Indications are not used by this sequence. Group status arrives in onNotify.
         */
        @Override
        public void onIndicate(@NonNull Characteristic characteristic) {
            SpLog.verbose(logTag, "onIndicate(ch = " + characteristic.getCharacteristicUuid() + ")");
        }

        /**
         * RSSI reads are not requested here and are only logged.
         */
        @Override
        public void onRssiRead(boolean success, int rssi, @Nullable GattError gattError) {

            SpLog.verbose(logTag, "onRssiRead(success = " + success + ", rssi = " + rssi + ", error = " + (gattError == null ? "NONE" : gattError.name()) + ")");
        }

        /**
         * Handles two reads: the capability read (second step) and the NumberOfPlayer read (last
         * step), told apart by characteristic type on success and by UUID on failure.
         */
        @Override
        public void onRead(boolean success, @Nullable Characteristic characteristic, @Nullable GattError error) {
            SpLog.debug(logTag, "onRead(success = " + success + ", ch = " + (characteristic == null ? "NULL" : characteristic.getCharacteristicUuid()) + ", error = " + (error == null ? "NONE" : error.name()) + ")");

            // A result without a characteristic reports OTHER_ERROR but leaves the connection
            // open.
            if (characteristic == null) {
                logError(error);
                notifyError(WpcCreateSequenceError.OTHER_ERROR);

            } else {
                if (characteristic.getServiceUuid() != SERVICE_UUID) {
                    SpLog.warn(logTag, "");
                    logError(error);

                } else {
                    if (!success) {
                        CharacteristicUuid charUuid = characteristic.getCharacteristicUuid();
                        if (charUuid == CharacteristicUuid.MASTER_BROADCAST_CAPABILITY) {
                            // Failed to read MasterBroadcastCapability.
                            logError(error);
                            notifyCapabilityReadError(WpcCreateSequenceError.READ_MASTER_BROADCAST_CAPABILITY_FAILED);
                            disconnectAll();

                        } else if (charUuid == CharacteristicUuid.NUMBER_OF_PLAYER) {
                            // A failed final read still ends the run by disconnecting, without any
                            // error notification.
                            logError(error);
                            disconnectAll();

                        } else {
                            logError(error);
                            notifyError(WpcCreateSequenceError.OTHER_ERROR);
                        }

                    } else if (characteristic instanceof MasterBroadcastCapability) {
                        final MasterBroadcastCapability mbChar = (MasterBroadcastCapability) characteristic;
                        final int availableNumberOfPlayer = mbChar.getNumberOfPlayer();

                        SpLog.debug(logTag, "* availableNumberOfPlayer = " + availableNumberOfPlayer + ", requested = " + playerDevices.size());
                        // Trims only when the capability is above 1 and smaller than the request.
                        // Example: capability 3 with 5 players notifies (3, 5) and keeps the first
                        // 3. A capability of 0 or 1 keeps all 5.
                        if (availableNumberOfPlayer > 1 && playerDevices.size() > availableNumberOfPlayer) {
                            notifyPlayersReduced(availableNumberOfPlayer, playerDevices.size());

                            // Reduce the number of player devices to the master's capability.
                            reducePlayerDevices(availableNumberOfPlayer);
                        }
                        notifyCapabilityRead();

                        // Asks for GroupStatusBroadcast notifications. The result arrives in
                        // onNotificationStateChange.
                        boolean result = masterDevice.setCharacteristicNotification(SERVICE_UUID, CharacteristicUuid.GROUP_STATUS_BROADCAST, true);
                        if (!result) {
                            notifySubscribeError(WpcCreateSequenceError.SUBSCRIBE_GROUP_STATUS_BROADCAST_REJECTED);
                            disconnectAll();

                        } else {
                            SpLog.debug(logTag, "changeNotificationState(s_uuid = " + SERVICE_UUID + ", c_uuid = " + CharacteristicUuid.GROUP_STATUS_BROADCAST + ") : SUCCESS");
                        }

                    } else if (characteristic instanceof NumberOfPlayer) {
                        final NumberOfPlayer numberOfPlayerCharacteristic = (NumberOfPlayer) characteristic;
                        // The value is only logged; this last read ends the sequence by disconnecting.
                        final int numOfPayerInNumberOfPlayer = numberOfPlayerCharacteristic.getNumberOfPlayer();

                        SpLog.debug(logTag, "* Number of Player in received NumberOfPlayer characteristic = " + numOfPayerInNumberOfPlayer);
                        disconnectAll();

                    } else {
                        SpLog.warn(logTag, "* Unexpected characteristic onRead : PLAYER : s_uuid = " + characteristic.getServiceUuid().name() + ", c_uuid = " + characteristic.getCharacteristicUuid().getUuid());
                        // A successful read of an unexpected characteristic reports an error but
                        // does not disconnect.
                        notifyError(WpcCreateSequenceError.UEXPECTED_CHARACTERISTIC_ON_READ);
                    }
                }
            }
        }

        /**
         * GROUPING notifications only update the counter. GROUPED triggers classification and the
         * final NumberOfPlayer read. Other characteristics and other status values are ignored.
         */
        @Override
        public void onNotify(@NonNull Characteristic characteristic) {
            SpLog.debug(logTag, "onNotify(ch = " + characteristic.getCharacteristicUuid() + ")");

            if (characteristic instanceof GroupStatusBroadcast) {
                final GroupStatusBroadcast gsChar = (GroupStatusBroadcast) characteristic;
                final GroupStatusBroadcastValue gsValue = gsChar.getGroupStatusBroadcastValue();
                final int numberOfPlayerInGroupStatusBroadcast = gsChar.getNumberOfPlayer();

                switch (gsValue) {
                    case GROUPING:

                        // The player count carried by the notification is only logged.
                        SpLog.warn(logTag, "* numberOfPlayerInGroupStatusBroadcast = " + numberOfPlayerInGroupStatusBroadcast);
                        groupingCount++;
                        notifyGrouping(groupingCount);
                        break;

                    case GROUPED:
                        // GROUPED is ignored if the Group write has not yet succeeded.
                        if (joinSequenceHandler == null) {
                            SpLog.warn(logTag, "* mJoinSequenceHandler == null !!");
                            return;
                        }
                        // Classification uses whatever addresses are recorded at this moment.
                        // Joins still running are counted as "other".
                        final List<String> successIdentifiers = joinSequenceHandler.getJoinedIdentifiers();
                        notifyPlayersClassified(successIdentifiers);

                        // The read's result reaches onRead, which disconnects. If the request is
                        // refused, the run disconnects here instead.
                        if (!masterDevice.readCharacteristic(SERVICE_UUID, CharacteristicUuid.NUMBER_OF_PLAYER)) {
                            SpLog.warn(logTag, "* !mMasterDevice.readCharacteristic(" + SERVICE_UUID + ", " + CharacteristicUuid.NUMBER_OF_PLAYER + ")");
                            disconnectAll();
                        }
                        break;

                    default:
                        break;
                }

            } else {
                SpLog.warn(logTag, "* Unexpected onNotify : " + characteristic.getServiceUuid() + ", " + characteristic.getCharacteristicUuid());
            }
        }
    }

    /**
     * The listeners are registered here, so this master's callbacks reach the instance from
     * creation until release, even before startSequence.
     */
    private WpcCreateSequence(@NonNull BleDevice master, @NonNull List<BleDevice> playerDevices, @NonNull String groupId, @NonNull EventListener listener) {
        this.masterDevice = master;
        this.masterDevice.addDisconnectListener(masterDisconnectListener = new MasterDisconnectListener());
        this.masterDevice.addGattListener(masterGattListener = new MasterGattListener());
        this.playerDevices = new ArrayList<>();
        // The copy keeps trimming and the caller's later changes to their list separate from each
        // other.
        this.playerDevices.addAll(playerDevices);
        this.groupId = groupId;
        this.eventListener = listener;
    }

    private static void logError(@Nullable GattError error) {
        if (error != null) {
            SpLog.warn(TAG, "error = " + error.toString());
        }
    }

    /**
     * Creates instance from device list and listener.
     *
     * @param master         master device.
     * @param playerDevices  player device list.
     * @param groupId        group id.
     * @param listener       listener for the result of connect/disconnect/subscribe/write.
     * @return created instance.
     */
    @NonNull
    public static WpcCreateSequence create(@NonNull BleDevice master,
                                           @NonNull List<BleDevice> playerDevices,
                                           @NonNull String groupId,
                                           @NonNull EventListener listener) {
        // An empty list is refused here. JoinSequenceHandler would also reject it later.
        if (playerDevices.size() < 1) {
            throw new IllegalArgumentException("playerDevices.size() < 1 !!");
        }
        return new WpcCreateSequence(master, playerDevices, groupId, listener);
    }

    /**
     * Each notify method is synchronized on the instance, so release cannot clear eventListener
     * between the null check and the call.
     */
    private synchronized void notifyError(@NonNull WpcCreateSequenceError error) {
        if (eventListener == null) {
            return;
        }
        eventListener.onOtherError(error);
    }

    private synchronized void notifyConnectError(@NonNull GattError error) {
        if (eventListener == null) {
            return;
        }
        eventListener.onConnectFailed(error);
    }

    private synchronized void notifyConnected() {
        if (eventListener == null) {
            return;
        }
        eventListener.onConnected();
    }

    private synchronized void notifyDisconnectError(@NonNull GattError error) {
        if (eventListener == null) {
            return;
        }
        eventListener.onDisconnectFailed(error);
    }

    private synchronized void notifyDisconnected() {
        if (eventListener == null) {
            return;
        }
        eventListener.onDisconnected();
    }

    private synchronized void notifyGroupControlWriteError(@NonNull WpcCreateSequenceError error) {
        if (eventListener == null) {
            return;
        }
        eventListener.onGroupControlWriteError(error);
    }

    private synchronized void notifyGroupControlWritten() {
        if (eventListener == null) {
            return;
        }
        eventListener.onGroupControlWritten();
    }

    private synchronized void notifySubscribeError(@NonNull WpcCreateSequenceError error) {
        if (eventListener == null) {
            return;
        }
        eventListener.onSubscribeError(error);
    }

    private synchronized void notifySubscribed() {
        if (eventListener == null) {
            return;
        }
        eventListener.onSubscribed();
    }

    /**
     * Players are matched by address. Example: players A, B and C with joinedIds [A, C] give
     * joined [A, C] and other [B]. Players trimmed earlier appear in neither list.
     */
    private synchronized void notifyPlayersClassified(@NonNull List<String> joinedIds) {
        if (eventListener == null) {
            return;
        }
        final List<BleDevice> joinedDevices = new ArrayList<>();
        final List<BleDevice> otherDevices = new ArrayList<>();

        for (BleDevice device : playerDevices) {
            final String id = device.getAddress();
            if (joinedIds.contains(id)) {
                joinedDevices.add(device);

            } else {
                otherDevices.add(device);
            }
        }
        eventListener.onPlayersClassified(joinedDevices, otherDevices);
    }

    private synchronized void notifyGrouping(int groupingIndicator) {
        if (eventListener == null) {
            return;
        }
        eventListener.onGrouping(groupingIndicator);
    }

    private synchronized void notifyCapabilityReadError(@NonNull WpcCreateSequenceError error) {
        if (eventListener == null) {
            return;
        }
        eventListener.onCapabilityReadError(error);
    }

    private synchronized void notifyCapabilityRead() {
        if (eventListener == null) {
            return;
        }
        eventListener.onCapabilityRead();
    }

    private synchronized void notifyPlayersReduced(int availableNumberOfPlayer, int requested) {
        if (eventListener == null) {
            return;
        }
        eventListener.onPlayersReduced(availableNumberOfPlayer, requested);
    }

    /**
     * Removes entries from the end, so the first maxNumPlayer players in the caller's order are
     * kept. Example: 5 players with a maximum of 3 removes indexes 4 and then 3.
     */
    private void reducePlayerDevices(int maxNumPlayer) {
        SpLog.debug(TAG, "reducePlayerDevices(maxNumPlayer = " + maxNumPlayer + ")");
        // A limit of 0 or 1 leaves the list unchanged. This matches the check in onRead.
        if (maxNumPlayer <= 1) {
            SpLog.warn(TAG, "* maxNumPlayer <= 1, so return.");
            return;
        }
        while (playerDevices.size() > maxNumPlayer) {
            final int adjustedSize = playerDevices.size() - 1;
            playerDevices.remove(adjustedSize);
        }
    }

    /**
     * After this call no EventListener callbacks are made, and the master no longer routes GATT or
     * disconnect events here. It does not disconnect anything.
     */
    public synchronized void release() {
        eventListener = null;
        masterDevice.removeGattListener(masterGattListener);
        masterDevice.removeDisconnectListener(masterDisconnectListener);
    }

    /**
     * Returns at once. A background thread waits GattConditionUtil.firstWaitMsec, then disconnects
     * the master and every device still in playerDevices. The master's result goes to
     * masterDisconnectListener and so to onDisconnected or onDisconnectFailed.
     */
    public void disconnectAll() {
        SpLog.debug(TAG, "disconnectAll()");
        SpLog.debug(TAG, "* wait " + GattConditionUtil.firstWaitMsec + " msec before disconnecting.");
        ThreadProvider.execute(() -> {
            try {
                // Wait before disconnecting.
                Thread.sleep(GattConditionUtil.firstWaitMsec);

            } catch (InterruptedException e) {
                // An interrupted wait still goes on to the disconnects.
                SpLog.warn(TAG, "* Interrupted while sleep for GATT disconnection : " + e.getLocalizedMessage());
            }

            // Disconnect master-device
            masterDevice.disconnect(masterDisconnectListener);

            // Disconnect all player devices
            for (BleDevice device : playerDevices) {
                // The players' disconnect results are ignored. Only players that remained after
                // trimming are disconnected.
                device.disconnect(new GattDisconnectListener() {
                    @Override
                    public void onDisconnected(boolean connect, @Nullable GattError error) {
                    }
                });
            }
        });
    }

    /**
     * Resets connected and retryCount so each run gets its own single 133 retry. groupingCount and
     * joinSequenceHandler carry over from earlier runs.
     */
    public void startSequence() {
        SpLog.debug(TAG, "startSequence()");

        connected = false;
        retryCount = 0;
        masterDevice.connect(new MasterConnectListener());
    }
}
