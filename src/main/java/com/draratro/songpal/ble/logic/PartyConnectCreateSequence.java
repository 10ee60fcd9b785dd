/*
 * Runs the steps on a master BLE device that create a group and join players to it. Each callback
 * from the device starts the next request, so the order (connect, read capability, enable
 * notification, write group control, join players, read player count, disconnect) lives in the
 * listener methods rather than in one method. The callbacks share state held by the outer
 * instance: the player list, which the capability read may shorten; the connected flag and retry
 * count, which startSequence resets; the grouping counter; and the join handler, created only
 * after the group control write succeeds. Failures at the main steps go to the EventListener and
 * end with disconnectAll. Callers create the sequence, call startSequence, and call removeListener
 * when done.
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

import static com.draratro.songpal.ble.logic.PartyConnectCreateSequenceError.OTHER_ERROR;
import static com.draratro.songpal.ble.logic.PartyConnectCreateSequenceError.READ_MASTER_BROADCAST_CAPABILITY_FAILED;
import static com.draratro.songpal.ble.logic.PartyConnectCreateSequenceError.READ_MASTER_BROADCAST_CAPABILITY_REJECTED;
import static com.draratro.songpal.ble.logic.PartyConnectCreateSequenceError.SUBSCRIBE_GROUP_STATUS_BROADCAST_FAILED;
import static com.draratro.songpal.ble.logic.PartyConnectCreateSequenceError.SUBSCRIBE_GROUP_STATUS_BROADCAST_REJECTED;
import static com.draratro.songpal.ble.logic.PartyConnectCreateSequenceError.UEXPECTED_CHARACTERISTIC_ON_READ;
import static com.draratro.songpal.ble.logic.PartyConnectCreateSequenceError.WRITE_GROUP_CONTROL_BROADCAST_GROUP_FAILED;
import static com.draratro.songpal.ble.logic.PartyConnectCreateSequenceError.WRITE_GROUP_CONTROL_BROADCAST_GROUP_REJECTED;

/**
 * Partyの作成と、プレーヤーのグループ化を行うためのSequence。<br/>
 * <p>
 * <b>使い方</b>
 * <ol>
 *   <li/> create()をイベントリスナを指定して呼び出す
 *   <li/> startSequence()を呼び出すと非同期に動作が起動されていく
 *   <li/> 不要になったらremoveListener()を呼び出す
 * </ol>
 * <p>
 * <b>動作概要</b>
 * <ol>
 *   <li/> (A)MasterデバイスとのGATT接続
 *   <li/> (B)MasterBroadcastCapabilityを読み取り、プレーヤーの数を確認、必要に応じて対象Playerを絞る
 *   <li/> (C)GroupStatusBroadcastのNotificationをEnableにする
 *   <li/> (D)GroupControlBroadcastに「Group : identifier/playerNum」を書き込み
 *   <li/> (E)各PlayerをMasterデバイスと接続させる(同時に最大2台)
 *   <li/> (F)GROUPEDが通知されたらNumberOfPlayerを読み取り、MasterデバイスからGATT切断
 * </ol>
 */
public class PartyConnectCreateSequence {
    /**
     * Tag for log lines from the outer class; the inner listeners log under their own class names.
     */
    private static final String TAG = "PartyConnectCreateSequence";

    /**
     * Every request targets this one service, and the callback filters compare against it, so
     * callbacks for other services are ignored or only logged.
     */
    private static final ServiceUuid PARTY_CONNECT_SERVICE_UUID = ServiceUuid.PARTY_CONNECT_SERVICE;
    /**
     * Unit for the 60 passed to latch.await in JoinSequenceHandler, so joining is waited on for at
     * most 60 seconds.
     */
    private static final TimeUnit TIMEOUT_UNIT = TimeUnit.SECONDS;

    private final BleDevice masterDevice;
    /**
     * Registered on the master in the constructor and removed in removeListener; this one instance
     * handles every read, write and notification callback of the sequence.
     */
    private final MasterGattListener gattListener;
    /**
     * The same instance is passed to masterDevice.disconnect in disconnectAll, so the final
     * disconnect result also arrives in MasterDisconnectListener.
     */
    private final MasterDisconnectListener disconnectListener;
    /**
     * Private copy of the caller's list. reducePlayerDevices trims it from the end, its size is
     * written as the player number of the group control value, and disconnectAll walks it.
     */
    private final List<BleDevice> playerDevices;
    /**
     * Written as the group id of the GroupControlBroadcast value and passed to every join
     * sequence.
     */
    private final String groupIdentifier;

    /**
     * Null until the GroupControlBroadcast write succeeds; a GROUPED notification that arrives
     * before that is logged and dropped.
     */
    private JoinSequenceHandler joinSequenceHandler;
    /**
     * Set to null by removeListener. Every notify method reads it under the instance lock, so no
     * callback starts after removal has returned.
     */
    private EventListener listener;

    // GROUPINGが通知された回数
    private int groupedPlayerCount = 0;

    /**
     * Becomes true only after a successful master connect. The disconnect listener retries on
     * status 133 only while it is false, that is, when the link was never established.
     */
    private boolean connected;
    /**
     * Limits the status-133 reconnect to one attempt per startSequence.
     */
    private int retryCount;

    /**
     * Both listeners are registered on the master here, before startSequence, so master callbacks
     * reach this instance from construction until removeListener.
     */
    private PartyConnectCreateSequence(BleDevice masterDevice,
                                       List<BleDevice> playerDevices,
                                       String groupName,
                                       EventListener listener) {
        this.masterDevice = masterDevice;
        gattListener = new MasterGattListener();
        disconnectListener = new MasterDisconnectListener();
        masterDevice.addDisconnectListener(disconnectListener);
        masterDevice.addGattListener(gattListener);

        // Copied so that trimming in reducePlayerDevices leaves the caller's list unchanged.
        this.playerDevices = new ArrayList<>();
        this.playerDevices.addAll(playerDevices);
        groupIdentifier = groupName;
        this.listener = listener;
    }

    /**
     * Logs only. A null error, as success callbacks may pass, is skipped.
     */
    private static void logError(GattError error){
        if (error != null) {
            SpLog.warn(TAG, "error = " + error.toString());
        }
    }

    /**
     * グループを新規に作成するシーケンスを生成する
     *
     * @param masterDevice    マスタープレーヤ
     * @param playerDevices   プレーヤー（グループ対象）
     * @param groupName       グループ名
     * @param listener        シーケンスからのイベント通知を受け取りたい場合指定
     */
    public static PartyConnectCreateSequence create(BleDevice masterDevice,
                                                    List<BleDevice> playerDevices,
                                                    String groupName,
                                                    EventListener listener) {
        // An empty list is rejected here because JoinSequenceHandler also requires at least one
        // player and would otherwise throw later, inside onWrite.
        if (playerDevices.size() < 1) {
            throw new IllegalArgumentException("playerDevices.size() < 1 !!");
        }

        return new PartyConnectCreateSequence(masterDevice, playerDevices, groupName, listener);
    }

    /**
     * Each notify method reads the listener under the instance lock, so removeListener cannot
     * interleave with it; the listener callback itself also runs while that lock is held.
     */
    private synchronized void notifyOtherError(PartyConnectCreateSequenceError error) {
        final EventListener listener = this.listener;
        if (listener == null) {
            return;
        }
        listener.onOtherError(error);
    }

    private synchronized void notifyConnectError(GattError gattError) {
        final EventListener listener = this.listener;
        if (listener == null) {
            return;
        }
        listener.onConnectError(gattError);
    }

    private synchronized void notifyConnected() {
        final EventListener listener = this.listener;
        if (listener == null) {
            return;
        }
        listener.onConnected();
    }

    private synchronized void notifyDisconnectError(GattError gattError) {
        final EventListener listener = this.listener;
        if (listener == null) {
            return;
        }
        listener.onDisconnectError(gattError);
    }

    private synchronized void notifyDisconnected() {
        final EventListener listener = this.listener;
        if (listener == null) {
            return;
        }
        listener.onDisconnected();
    }

    private synchronized void notifyWriteError(PartyConnectCreateSequenceError error) {
        final EventListener listener = this.listener;
        if (listener == null) {
            return;
        }
        listener.onWriteError(error);
    }

    private synchronized void notifyGroupControlWritten() {
        final EventListener listener = this.listener;
        if (listener == null) {
            return;
        }
        listener.onGroupControlWritten();
    }

    private synchronized void notifySubscribeError(PartyConnectCreateSequenceError error) {
        final EventListener listener = this.listener;
        if (listener == null) {
            return;
        }
        listener.onSubscribeError(error);
    }

    private synchronized void notifySubscribed() {
        final EventListener listener = this.listener;
        if (listener == null) {
            return;
        }
        listener.onSubscribed();
    }

    /**
     * Splits the current player list by whether each address appears among the joined identifiers;
     * players cut by reducePlayerDevices are in neither list. Example: players A, B, C with joined
     * [A, C] give connected [A, C] and notConnected [B].
     */
    private synchronized void notifyPlayersClassified(List<String> connectedIdentifiers) {
        if (listener == null) {
            return;
        }

        List<BleDevice> connectedDevices = new ArrayList<>();
        List<BleDevice> notConnectedDevices = new ArrayList<>();

        for (BleDevice device : playerDevices) {
            // Matching is by BLE address, the same value the join handler records on success.
            if (connectedIdentifiers.contains(device.getAddress())) {
                connectedDevices.add(device);
            } else {
                notConnectedDevices.add(device);
            }
        }
        listener.onPlayersClassified(connectedDevices, notConnectedDevices);
    }

    /**
     * The argument is the running total, not a player id: the third GROUPING notification passes
     * 3.
     */
    private synchronized void notifyPlayerGrouping(int groupedPlayerCount) {
        final EventListener listener = this.listener;
        if (listener == null) {
            return;
        }
        listener.onPlayerGrouping(groupedPlayerCount);
    }

    private synchronized void notifyReadError(PartyConnectCreateSequenceError error) {
        final EventListener listener = this.listener;
        if (listener == null) {
            return;
        }
        listener.onReadError(error);
    }

    private synchronized void notifyMasterCapabilityRead() {
        final EventListener listener = this.listener;
        if (listener == null) {
            return;
        }
        listener.onMasterCapabilityRead();
    }

    /**
     * Called before the trim, so originalNumber is the size of the list before it was cut.
     */
    private synchronized void notifyPlayersReduced(int reducedTo, int originalNumber) {
        final EventListener listener = this.listener;
        if (listener == null) {
            return;
        }
        listener.onPlayersReduced(reducedTo, originalNumber);
    }

    /**
     * MasterBroadcastCapabilityのnumberOfPlayerが有効な値の場合に、
     * その数を超えるPlayerを対象から外す。
     *
     * @param maxNumPlayer MasterBroadcastCapabilityのnumberOfPlayer
     */
    private void reducePlayerDevices(final int maxNumPlayer) {
        SpLog.debug(TAG, "reducePlayerDevices(maxNumPlayer = " + maxNumPlayer + ")");
        if (maxNumPlayer <= 1) { // 1より大きい場合だけ後続の処理を実行する。
            SpLog.warn(TAG, "* maxNumPlayer <= 1, so return.");
            return;
        }

        // numberOfPlayerの数を超える最後尾のプレーヤーを対象外にする
        while (playerDevices.size() > maxNumPlayer) {
            // Removes from the end, so the first maxNumPlayer players in caller order are kept.
            // Example: five players with maxNumPlayer 3 drops the fourth and fifth.
            playerDevices.remove(playerDevices.size() - 1);
        }
        return;
    }

    /**
     * Handles the result of masterDevice.connect, both from startSequence and from the status-133
     * retry; each attempt gets a new instance.
     */
    private class MasterConnectListener implements GattConnectListener {
        @Override
        public void onConnected(boolean success, GattError error) {
            SpLog.debug("MasterConnectListener", "onConnected(success = " + success + ", error = " + (error == null ? "NONE" : error.name()) + ")");

            // A failure must carry an error. Without one this throws on the callback thread
            // instead of notifying.
            if (!success) {
                if (error == null) {
                    throw new IllegalStateException("MasterConnectionListener : onConnected : success = false, error == null !!");
                }
                // A connect failure is only reported; no disconnectAll follows it.
                notifyConnectError(error);
                return;
            }

            // Set before anything else, so a status-133 disconnect after this point is no longer
            // retried.
            connected = true;
            notifyConnected();

            // Step B. The result arrives in MasterGattListener.onRead. A false return means the
            // request was not accepted, so the sequence ends at once.
            if (!masterDevice.readCharacteristic(PARTY_CONNECT_SERVICE_UUID,
                    CharacteristicUuid.MASTER_BROADCAST_CAPABILITY)) {
                notifyReadError(READ_MASTER_BROADCAST_CAPABILITY_REJECTED);
                disconnectAll();
                return;
            }

            SpLog.debug(TAG, "* readCharacteristic(" +
                    "s_uuid = " + PARTY_CONNECT_SERVICE_UUID + ", " +
                    "c_uuid = " + CharacteristicUuid.MASTER_BROADCAST_CAPABILITY + ") : SUCCESS");
        }
    }

    /**
     * Receives both unexpected drops and the result of disconnectAll, since this same instance is
     * registered on the master and passed to disconnect.
     */
    private class MasterDisconnectListener implements GattDisconnectListener {
        @Override
        public void onDisconnected(boolean success, GattError error) {
            SpLog.debug("MasterDisconnectListener", "onDisconnected(success = " + success + ", error = " + (error == null ? "NONE" : error.name()) + ")");

            if (!success) {
                logError(error);
                // Status 133 before any successful connect gets exactly one reconnect; retryCount
                // blocks a second one. After a connect, the same error is reported like any other.
                if (error == GattError.ANDROID_CONNECTION_STATE_CHANGED_STATUS_133 && !connected) {
                    if (retryCount == 0) {
                        SpLog.debug("MasterDisconnectListener", "onDisconnected 133 Error retry GATT connect");
                        retryCount++;
                        masterDevice.connect(new MasterConnectListener());
                        return;
                    }
                }

                // A failure without an error is reported as UNKNOWN, so the listener always
                // receives a value.
                if (error != null) {
                    notifyDisconnectError(error);
                } else {
                    notifyDisconnectError(GattError.UNKNOWN);
                }
                return;
            }

            // Reported for a clean disconnect, whether or not it was the one that ended the
            // sequence.
            notifyDisconnected();
        }
    }

    /**
     * Single callback sink for the master. It dispatches by characteristic type or UUID to move
     * the sequence from step B through step F.
     */
    private class MasterGattListener implements GattListener {
        private final String logTag = MasterGattListener.class.getSimpleName();

        /**
         * Characteristicの読み込み結果の通知。
         */
        @Override
         public void onRead(boolean success,
                                         final Characteristic ch,
                                         GattError error) {
            SpLog.debug(logTag, "onRead(success = " + success +
                    ", ch = " + (ch == null ? "NULL" : ch.getCharacteristicUuid()) +
                    ", error = " + (error == null ? "NONE" : error.name()) + ")");

            // Without a characteristic the read cannot be tied to a step, so it is reported as a
            // general error and nothing is disconnected.
            if (ch == null) {
                logError(error);
                notifyOtherError(OTHER_ERROR);
                return;
            }

            // Enum identity comparison; reads for other services are logged and ignored.
            if (ch.getServiceUuid() != PARTY_CONNECT_SERVICE_UUID) {
                SpLog.warn(logTag, "");
                logError(error);
                return;
            }

            // A failed read is matched to its step by UUID. A failed capability read ends the
            // sequence with an error; a failed player-count read only disconnects, since it is the
            // last step.
            if (!success) {
                CharacteristicUuid c_uuid = ch.getCharacteristicUuid();
                if (c_uuid == CharacteristicUuid.MASTER_BROADCAST_CAPABILITY) {
                    logError(error);
                    notifyReadError(READ_MASTER_BROADCAST_CAPABILITY_FAILED);
                    disconnectAll();
                } else if (c_uuid == CharacteristicUuid.NUMBER_OF_PLAYER) {
                    logError(error);
                    disconnectAll();
                } else {
                    logError(error);
                    notifyOtherError(OTHER_ERROR);
                }
                return;
            }

            // Successful capability read: step B finishes here and step C is requested.
            if (ch instanceof MasterBroadcastCapability) {
                final int availableNumberOfPlayer = ((MasterBroadcastCapability) ch).getNumberOfPlayer();
                SpLog.debug(logTag, "* availableNumberOfPlayer = " + availableNumberOfPlayer + ", requested = " + playerDevices.size());
                // Trims only when the reported maximum is above 1 and the request is larger.
                // Example: capability 3 with 5 players notifies (3, 5) and keeps 3; capability 1
                // or 0 keeps all 5.
                if (availableNumberOfPlayer > 1 && playerDevices.size() > availableNumberOfPlayer) {
                    notifyPlayersReduced(availableNumberOfPlayer, playerDevices.size());
                    reducePlayerDevices(availableNumberOfPlayer);
                }

                notifyMasterCapabilityRead();
                // subscribe GroupStatusBroadcast
                if (!masterDevice.setCharacteristicNotification(PARTY_CONNECT_SERVICE_UUID,
                        CharacteristicUuid.GROUP_STATUS_BROADCAST, true)) {
                    notifySubscribeError(SUBSCRIBE_GROUP_STATUS_BROADCAST_REJECTED);
                    disconnectAll();
                    return;
                }

                SpLog.debug(logTag, "changeNotificationState(" +
                        "s_uuid = " + PARTY_CONNECT_SERVICE_UUID + ", " +
                        "c_uuid = " + CharacteristicUuid.GROUP_STATUS_BROADCAST + ")" +
                        " : SUCCESS");
            } else if (ch instanceof NumberOfPlayer) {
                // End of step F. The count is only logged, and this read finishes the sequence
                // with disconnectAll.
                final int numberOfPlayer = ((NumberOfPlayer) ch).getNumberOfPlayer();
                SpLog.debug(logTag, "* Number of Player in received NumberOfPlayer characteristic = " + numberOfPlayer);
                disconnectAll();
            } else {
                // Any other characteristic of this service reports an error but does not
                // disconnect.
                SpLog.warn(logTag, "* Unexpected characteristic onRead : PLAYER : " +
                        "s_uuid = " + ch.getServiceUuid().name() + ", " +
                        "c_uuid = " + ch.getCharacteristicUuid().name());
                notifyOtherError(UEXPECTED_CHARACTERISTIC_ON_READ);
            }

        }

        /**
         * Indicationを受け取ったときの処理。ログ出力のみ。
         *
         * @param ch 変更があったCharacteristic
         */
        @Override
        public void onIndicate(final Characteristic ch) {
            SpLog.verbose(logTag, "onIndicate(ch = " + ch.getCharacteristicUuid() + ")");
            return;
        }

        /**
         * Notificationを受け取ったときの処理。<br/>
         * GroupStatusBroadcast : GROUPINGで通知回数を、GROUPEDで接続結果を通知する。
         */
        @Override
        public void onNotify(final Characteristic ch) {
            SpLog.debug(logTag, "onNotify(ch = " + ch.getCharacteristicUuid() + ")");
            // Only GroupStatusBroadcast moves the sequence forward; any other notification is
            // logged at the end.
            if (ch instanceof GroupStatusBroadcast) {
                GroupStatusBroadcast groupStatus = (GroupStatusBroadcast) ch;
                GroupStatusBroadcastValue value = groupStatus.getGroupStatusBroadcastValue();
                int numberOfPlayer = groupStatus.getNumberOfPlayer();
                switch (value) {
                    case GROUPING:
                        SpLog.warn(logTag, "* numberOfPlayerInGroupStatusBroadcast = " + numberOfPlayer);
                        // Counts notifications, not distinct players; the numberOfPlayer carried
                        // by the same notification is only logged.
                        groupedPlayerCount += 1;
                        notifyPlayerGrouping(groupedPlayerCount);
                        return;
                    case GROUPED:
                        // A GROUPED before the group control write has succeeded has no join
                        // results to classify, so it is dropped.
                        if (joinSequenceHandler == null) {
                            SpLog.warn(logTag, "* mJoinSequenceHandler == null !!");
                            return;
                        }
                        // Taken without waiting for the join handler's latch, so players whose
                        // join has not yet reported land in notConnected.
                        List<String> joinedIdentifiers = joinSequenceHandler.getJoinedIdentifiers();
                        notifyPlayersClassified(joinedIdentifiers);
                        // Step F. The result arrives in onRead as NumberOfPlayer, which then
                        // disconnects; if the request is refused, the sequence disconnects here
                        // instead.
                        if (!masterDevice.readCharacteristic(PARTY_CONNECT_SERVICE_UUID,
                                CharacteristicUuid.NUMBER_OF_PLAYER)) {
                            SpLog.warn(logTag, "* !mMasterDevice.readCharacteristic(" +
                                    PARTY_CONNECT_SERVICE_UUID + ", " +
                                    CharacteristicUuid.NUMBER_OF_PLAYER + ")");
                            disconnectAll();
                        }
                        break;
                    // Other status values do not change the sequence.
                    default:
                        break;
                }
                return;
            }
            SpLog.warn(logTag, "* Unexpected onNotify : " + ch.getServiceUuid() + ", " + ch.getCharacteristicUuid());
        }

        /**
         * 応答なし書き込みの結果通知。ログ出力のみ。
         */
        @Override
        public void onWriteWithoutResponse(boolean success,
                                           ServiceUuid s_uuid,
                                           CharacteristicUuid c_uuid,
                                           GattError error) {
            SpLog.debug(logTag, "onWriteWithoutResponse(" +
                    "success = " + success + ", " +
                    "s_uuid = " + s_uuid + ", " +
                    "c_uuid = " + c_uuid + ", " +
                    "error = " + (error == null ? "NONE" : error.name()) + ")");
        }

        /**
         * RSSIの読み出し結果の通知。ログ出力のみ。
         */
        @Override
        public void onRssiRead(boolean success, int rssi, GattError error) {
            SpLog.verbose(logTag, "onRssiRead(success = " + success + ", rssi = " + rssi + ", error = " + (error == null ? "NONE" : error.name()) + ")");
        }

        /**
         * MTU変更の結果通知。ログ出力のみ。
         */
        @Override
        public void onMtuChanged(boolean success, int mtu, GattError error) {
            SpLog.verbose(logTag, "onMtuChanged(success = " + success + ", mtu = " + mtu + ", error = " + (error == null ? "NONE" : error.name()) + ")");
        }

        /**
         * Notification状態変更の結果通知。<br/>
         * 成功した場合はGroupControlBroadcastにGROUPを書き込む。
         */
        @Override
        public void onNotificationStateChange(boolean success,
                                      ServiceUuid s_uuid,
                                      CharacteristicUuid c_uuid,
                                      GattError error, boolean isEnabled) {
            SpLog.debug(logTag, "onNotificationStateChange(success = " + success + ", s_uuid = " + s_uuid + ", c_uuid = " + c_uuid + ", error " + (error == null ? "NONE" : error.name()) + ")");

            // Only results for this service take part in the sequence.
            if (s_uuid != PARTY_CONNECT_SERVICE_UUID) {
                return;
            }

            // A failure for GROUP_STATUS_BROADCAST ends the sequence; failures for other
            // characteristics of the service are only logged.
            if (!success) {
                if (c_uuid == CharacteristicUuid.GROUP_STATUS_BROADCAST) {
                    notifySubscribeError(SUBSCRIBE_GROUP_STATUS_BROADCAST_FAILED);
                    disconnectAll();
                } else {
                    logError(error);
                }
                return;
            }

            // Step D. The value carries the group id and the player count after any trim.
            notifySubscribed();
            GroupControlBroadcast builderWriteCharacteristic = new GroupControlBroadcast();
            builderWriteCharacteristic.setServiceUuid(PARTY_CONNECT_SERVICE_UUID);
            builderWriteCharacteristic.setGroupControlValue(GroupControlValue.GROUP);
            builderWriteCharacteristic.setGroupId(groupIdentifier);
            // Uses the size after reducePlayerDevices, so the count written matches the players
            // that will be joined. Example: five players cut to three writes 3.
            builderWriteCharacteristic.setNumberOfPlayer(playerDevices.size());

            // A false return means the write was not queued, so the sequence stops and
            // disconnects. Its result goes on in onWrite, so the write asks for a response.
            if (!masterDevice.writeCharacteristic(builderWriteCharacteristic)) {
                notifyWriteError(WRITE_GROUP_CONTROL_BROADCAST_GROUP_REJECTED);
                disconnectAll();
                return;
            }

            SpLog.debug(logTag, "* writeCharacteristic : " +
                    "s_uuid = " + PARTY_CONNECT_SERVICE_UUID + ", " +
                    "c_uuid = " + CharacteristicUuid.GROUP_CONTROL_BROADCAST +
                    " : SUCCESS");

        }

        /**
         * 書き込みの結果通知。<br/>
         * GroupControlBroadcastへの書き込みが成功した場合、各Playerの参加処理を開始する。
         */
        @Override
        public void onWrite(boolean success,
                            ServiceUuid s_uuid,
                            CharacteristicUuid c_uuid,
                            GattError error) {
            SpLog.verbose(logTag, "onWrite(success = " + success +
                    ", s_uuid = " + s_uuid +
                    ", c_uuid = " + c_uuid +
                    ", error = " + (error == null ? "NONE" : error.name()) + ")");

            // Writes to other services are logged and ignored.
            if (s_uuid != PARTY_CONNECT_SERVICE_UUID) {
                SpLog.warn(logTag, "* success = " + success + ", s_uuid != VALID_SERVICE_UUID");
                return;
            }

            // A failed group control write ends the sequence; a failed write to another
            // characteristic is reported but does not disconnect.
            if (!success) {
                if (c_uuid == CharacteristicUuid.GROUP_CONTROL_BROADCAST) {
                    logError(error);
                    notifyWriteError(WRITE_GROUP_CONTROL_BROADCAST_GROUP_FAILED);
                    disconnectAll();
                } else {
                    notifyOtherError(OTHER_ERROR);
                }
                return;
            }

            // Successful writes to other characteristics do not move the sequence forward.
            if (c_uuid != CharacteristicUuid.GROUP_CONTROL_BROADCAST) {
                return;
            }

            notifyGroupControlWritten();

            // Step E. At most two players join at once, and the handler copies playerDevices, so
            // it sees only the players left after any trim.
            joinSequenceHandler = new JoinSequenceHandler(2, playerDevices, groupIdentifier);
            joinSequenceHandler.startJoining();
        }
    }

    /**
     * 参加シーケンスの処理。<br/>
     * 同時に実行するシーケンス数をSemaphoreで制限し、全Playerの完了を待つ。
     */
    static class JoinSequenceHandler {
        final String logTag = JoinSequenceHandler.class.getSimpleName();

        /**
         * A concurrent list, so adds from join callbacks and reads from onNotify can overlap
         * without a lock.
         */
        final List<String> joinedIdentifiers = new CopyOnWriteArrayList<>();
        /**
         * Caps the running join sequences at num; each sequence's success or failure callback
         * releases one permit.
         */
        final Semaphore permits;
        /**
         * Counted down once per player, on success or failure, so await returns once all have
         * reported or when the timeout passes.
         */
        final CountDownLatch latch;
        /**
         * Kept only for the count in the final log line, then cleared.
         */
        private final List<PartyConnectJoinPlayerSequence> sequences = new ArrayList<>();
        private final List<BleDevice> playersToJoin;
        private final String groupIdentifier;

        /**
         * The list is copied because startJoining removes each player from it as that player
         * starts.
         */
        private JoinSequenceHandler(int num, List<BleDevice> playersToJoin, final String groupIdentifier) {
            // Zero permits would make acquire block forever, and an empty list would make
            // remove(0) throw.
            if (num < 1 || playersToJoin.size() < 1) {
                throw new IllegalArgumentException("num < 1 or playersToJoin.size() < 1 !!");
            }
            this.playersToJoin = new ArrayList<>(playersToJoin);
            this.groupIdentifier = groupIdentifier;

            permits = new Semaphore(num);
            latch = new CountDownLatch(this.playersToJoin.size());
        }

        /**
         * Returns the live list, not a snapshot, so its contents can still grow after the call.
         */
        private List<String> getJoinedIdentifiers() {
            return joinedIdentifiers;
        }

        /**
         * The blocking acquire and await are handed to ThreadProvider.execute rather than run
         * directly in onWrite.
         */
        private void startJoining() {
            ThreadProvider.execute(() -> {
                while (true) {
                    try {
                        // Blocks while two sequences are running, until one of them reports back.
                        // Example: with five players, the first two start at once and the third
                        // waits for a release.
                        permits.acquire();

                        // Players start in list order; remove(0) both picks the next player and
                        // shrinks the list the loop checks below.
                        PartyConnectJoinPlayerSequence seq = PartyConnectJoinPlayerSequence.start(
                                playersToJoin.remove(0),
                                groupIdentifier,
                                new PartyConnectJoinPlayerSequence.PlayerEventListener() {
                                    @Override
                                    public void onDisconnected(BleDevice device) {
                                        SpLog.debug(logTag, "* onSuccess(identifier = " + device.getAddress() + ")");
                                        // Only this callback counts as joined, and the address
                                        // recorded here is what notifyPlayersClassified matches.
                                        joinedIdentifiers.add(device.getAddress());
                                        latch.countDown();
                                        permits.release();
                                    }

                                    @Override
                                    public void onFailed(BleDevice device) {
                                        SpLog.debug(logTag, "* onFailure(identifier = " + device.getAddress() + ")");
                                        latch.countDown();
                                        permits.release();
                                    }
                                });
                        sequences.add(seq);

                        // Checked after starting a player, since the constructor guarantees at
                        // least one.
                        if (playersToJoin.size() <= 0) {
                            break;
                        }

                    } catch (InterruptedException e) {
                        // An interruption stops further players from starting, but the wait below
                        // still runs.
                        SpLog.warn(logTag, "* start() : InterruptedException !! : " + e.getLocalizedMessage());
                        break;
                    }
                }
                try {
                    // Waits up to 60 seconds for all players to count down; completion and timeout
                    // both continue to the finally block.
                    latch.await(60, TIMEOUT_UNIT);
                } catch (InterruptedException e) {
                    SpLog.warn(TAG, "InterrupedException in JoinSequenceHandler : " + e.getLocalizedMessage());
                } finally {
                    // The remaining latch count shows how many players had not reported when the
                    // wait ended.
                    SpLog.debug(logTag, "* totalSequences = " + sequences.size() + ", mLatch.getCount() = " + latch.getCount());
                    sequences.clear();
                }
            });
        }
    }

    /**
     * グループ作成、Player接続時の各種状態通知を受け取る。
     */
    public interface EventListener {
        /**
         * Masterデバイスとの接続が完了した。
         */
        void onConnected();

        /**
         * Masterデバイスとの接続に失敗した
         */
        void onConnectError(GattError gattError);

        /**
         * 対象のプレーヤーの数が最大値を超えていた。
         *
         * @param reducedTo MasterBroadcastCapabilityのnumberOfPlayer
         * @param originalNumber 元のプレーヤー対象数
         */
        void onPlayersReduced(int reducedTo, int originalNumber);

        /**
         * プレーヤーの接続結果を通知する。
         *
         * @param connected 接続したPlayer
         * @param notConnected 接続しなかったPlayer
         */
        void onPlayersClassified(List<BleDevice> connected, List<BleDevice> notConnected);

        /**
         * GroupStatusBroadcastでGROUPINGが通知された
         *
         * @param player GROUPINGが通知された回数
         */
        void onPlayerGrouping(int player);

        /**
         * GroupControlBroadcastへの書き込み完了
         */
        void onGroupControlWritten();

        /**
         * GroupStatusBroadcastのNotify登録が正常に完了した
         */
        void onSubscribed();

        /**
         * MasterBroadcastCapabilityのRead処理が完了した
         */
        void onMasterCapabilityRead();

        /**
         * Disconnect処理が完了した。
         */
        void onDisconnected();

        /**
         * Disconnect処理が失敗した<br/>
         */
        void onDisconnectError(GattError gattError);

        /**
         * イベント通知外のエラーだった場合に送信されるコールバック
         *
         * @param error     エラー
         */
        void onOtherError(PartyConnectCreateSequenceError error);

        /**
         * MasterBroadcastCapabilityの読み込みに失敗した場合
         *
         * @param error     エラー
         */
        void onReadError(PartyConnectCreateSequenceError error);

        /**
         * Master側の値を書き込もうとした際に失敗した場合
         *
         * @param error     エラー
         */
        void onWriteError(PartyConnectCreateSequenceError error);

        /**
         * GroupStatusBroadcastのNotify登録に失敗した場合
         *
         * @param error     エラー
         */
        void onSubscribeError(PartyConnectCreateSequenceError error);
    }

    /**
     * 一定時間待った後、Masterデバイスと各プレーヤーとの接続を終了する。
     */
    public void disconnectAll() {
        SpLog.debug(TAG, "disconnectAll()");

        SpLog.debug(TAG, "* wait " + GattConditionUtil.disconnectWaitMsec + " msec before disconnecting.");
        // The wait and the disconnects are handed to ThreadProvider.execute rather than done in
        // the callback that called disconnectAll.
        ThreadProvider.execute(() -> {
            try {
                Thread.sleep(GattConditionUtil.disconnectWaitMsec);
            } catch (InterruptedException e) {
                // An interrupted sleep is only logged; the disconnects below still run.
                SpLog.warn(TAG, "* Interrupted while sleep for GATT disconnection : " + e.getLocalizedMessage());
            }

            // Passing the registered disconnect listener routes the result to
            // MasterDisconnectListener, which reports onDisconnected or onDisconnectError.
            masterDevice.disconnect(disconnectListener);

            // Only players still in the list after any trim are disconnected, and their results
            // are ignored.
            for (BleDevice device : playerDevices) {
                device.disconnect(new GattDisconnectListener() {
                    @Override
                    public void onDisconnected(boolean success, GattError gattError) {

                    }
                });
            }
        });
    }

    /**
     * EventListenerを解除し、Masterデバイスへ登録したリスナも解除する<br/>
     */
    public synchronized void removeListener() {
        // Cleared under the same lock as the notify methods, so once this returns no further
        // EventListener callback starts.
        listener = null;
        // After removal no further master callback moves the sequence forward.
        masterDevice.removeGattListener(gattListener);
        masterDevice.removeDisconnectListener(disconnectListener);
    }

    /**
     * グループの作成シーケンス開始<br/>
     */
    public void startSequence() {
        SpLog.debug(TAG, "startSequence()");
        // Resets the retry state, so each run gets its own single status-133 retry.
        connected = false;
        retryCount = 0;
        // Step A. The result arrives in MasterConnectListener.onConnected.
        masterDevice.connect(new MasterConnectListener());
    }
}
