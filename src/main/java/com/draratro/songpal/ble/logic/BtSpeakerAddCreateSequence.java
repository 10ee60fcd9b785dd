/*
 * Drives a fixed chain of BLE GATT steps that joins a player speaker to a master speaker in a
 * multi-audio group, and reports each step through EventListener callbacks. startSequence connects
 * the master, then the player. The player's connect listener writes GROUP to the master's group
 * control, and the master's write callback writes JOIN to the player. The player's write callback
 * subscribes to the master's group status, and a GROUPED success notification leads to reading the
 * master's role, then the player's role, then the master's number of players, which must be 1.
 * Each step starts from the callback of the one before, so the listeners registered in the
 * constructor carry all control flow; most failures notify the listener and call disconnectAll.
 */
package com.draratro.songpal.ble.logic;

import com.draratro.songpal.ble.client.AdPacketStaticInfo;
import com.draratro.songpal.ble.client.BleDevice;
import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.GattConnectListener;
import com.draratro.songpal.ble.client.GattDisconnectListener;
import com.draratro.songpal.ble.client.GattError;
import com.draratro.songpal.ble.client.GattListener;
import com.draratro.songpal.ble.client.ServiceUuid;
import com.draratro.songpal.ble.client.characteristic.GroupControl;
import com.draratro.songpal.ble.client.characteristic.GroupStatus;
import com.draratro.songpal.ble.client.characteristic.NumberOfPlayer;
import com.draratro.songpal.ble.client.characteristic.RoleOfDevice;
import com.draratro.songpal.ble.client.param.GroupControlValue;
import com.draratro.songpal.ble.client.param.GroupStatusResult;
import com.draratro.songpal.ble.client.param.GroupStatusValue;
import com.draratro.songpal.ble.client.param.RoleOfDeviceValue;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

/**
 * Instances come only from create, and each is bound to one master and one player for its whole
 * life. Calling startSequence again resets the connection flags and retry counters before
 * connecting the master anew.
 */
public class BtSpeakerAddCreateSequence {

    /**
     * 各種イベントの通知先。
     */
    public interface EventListener {
        /**
         * Fired after the master GATT connection succeeds, just before the player connect is
         * started.
         */
        void onMasterConnected();

        /**
         * Fired when the master connect reports failure; error is not null here because a null
         * error throws instead. No retry starts from this path; the only master retry runs from
         * the master disconnect listener on status 133.
         */
        void onMasterConnectFailed(GattError error);

        /**
         * Fired once the player is connected, just before GROUP is written to the master's group
         * control.
         */
        void onPlayerConnected();

        /**
         * Fired when the player connect reports failure with a non-null error; the sequence stops
         * without calling disconnectAll.
         */
        void onPlayerConnectFailed(GattError error);

        /**
         * Receives SUBSCRIBE_GROUP_STATUS_REJECTED when the master refuses to start enabling group
         * status notification, or SUBSCRIBE_GROUP_STATUS_FAILED when the master later reports that
         * change failed.
         */
        void onSubscribeFailed(BtSpeakerAddCreateSequenceError error);

        /**
         * Fired when a write without response on the player succeeds, before the group status
         * subscription on the master is requested.
         */
        void onNotificationEnabled();

        /**
         * Receives WRITE_GROUP_CONTROL_JOIN_REJECTED when the player refuses the JOIN write at
         * once, or WRITE_GROUP_CONTROL_JOIN_FAILED when the player reports the write failed.
         */
        void onJoinFailed(BtSpeakerAddCreateSequenceError error);

        /**
         * Fired when the master confirms the GROUP write; JOIN is written to the player right
         * after.
         */
        void onGroupControlWritten();

        /**
         * Receives the REJECTED error when the master refuses the GROUP write at once, or the
         * FAILED error when the master reports the write failed.
         */
        void onGroupControlWriteFailed(BtSpeakerAddCreateSequenceError error);

        /**
         * Receives READ_NUMBER_OF_PLAYER_REJECTED when the read cannot start,
         * READ_NUMBER_OF_PLAYER_FAILED when the read reports failure, or
         * READ_NUMBER_OF_PLAYER_WRONG_NUM_PLAYERS when the count is not 1.
         */
        void onPlayerNumberError(BtSpeakerAddCreateSequenceError error);

        /**
         * Last step of a successful run: the master reported exactly one player, and no further
         * GATT action follows.
         */
        void onNumberOfPlayerRead();

        /**
         * Fired when the player reports the PLAYER role; the master's number-of-players read
         * follows.
         */
        void onPlayerRoleRead();

        /**
         * Receives OTHER_ERROR for a failed read with no characteristic, the FAILED or REJECTED
         * errors for the read itself, or WRONG_ROLE when the player reports any role other than
         * PLAYER.
         */
        void onPlayerRoleError(BtSpeakerAddCreateSequenceError error);

        /**
         * Fired when the master reports the MASTER role; the player's role read follows.
         */
        void onMasterRoleRead();

        /**
         * Receives OTHER_ERROR for a read with no characteristic, REJECTED or FAILED for the read
         * itself, or WRONG_ROLE when the master reports any role other than MASTER.
         */
        void onMasterRoleError(BtSpeakerAddCreateSequenceError error);

        /**
         * Fired when group status arrives with a FAIL result and a GROUPED value; disconnectAll
         * follows.
         */
        void onGroupedFailed(BtSpeakerAddCreateSequenceError error);

        /**
         * Fired when group status arrives with a SUCCESS result and a GROUPED value; the master
         * role read starts next.
         */
        void onGrouped();

        /**
         * Fired for SUCCESS with a GROUPING value, an intermediate state; the sequence just waits
         * for the next group status notification.
         */
        void onGrouping();

        /**
         * Fired for a FAIL result with a GROUPING value; disconnectAll follows.
         */
        void onGroupingFailed(BtSpeakerAddCreateSequenceError error);

        /**
         * Catch-all for unexpected characteristics, unexpected group status result/value pairs and
         * other failures; none of the paths that call it also call disconnectAll.
         */
        void onError(BtSpeakerAddCreateSequenceError error);

        /**
         * Fired when the master disconnect listener reports success.
         */
        void onMasterDisconnected();

        /**
         * Fired when the player disconnect listener reports success.
         */
        void onPlayerDisconnected();

        /**
         * Fired when a master disconnect reports failure, except the first status 133 seen before
         * the master is connected, which is retried instead.
         */
        void onMasterDisconnectFailed(GattError error);

        /**
         * Fired when a player disconnect reports failure, except the first status 133 seen before
         * the player is connected, which is retried instead.
         */
        void onPlayerDisconnectFailed(GattError error);

        /**
         * Fired when the master reports a successful notification state change for any
         * characteristic of the multi-audio service.
         */
        void onSubscribed();
    }

    private static final String logTag = BtSpeakerAddCreateSequence.class.getSimpleName();
    /**
     * The service every read, write and subscription here targets; several callbacks compare
     * against it with != to filter out other services.
     */
    private static final ServiceUuid multiAudioServiceUuid = ServiceUuid.BT_MULTI_AUDIO_SERVICE;
    private final BleDevice masterDevice;
    private final BleDevice playerDevice;
    /**
     * Not final so that release can null it; each notifier reads it once under the instance lock
     * and returns early when it is null.
     */
    private EventListener eventListener;
    /**
     * The listener objects are kept in fields so that the same instances can be removed in release
     * and passed to disconnect.
     */
    private final MasterGattListener masterGattListener;
    private final PlayerGattListener playerGattListener;
    private final MasterDisconnectListener masterDisconnectListener;
    private final PlayerDisconnectListener playerDisconnectListener;
    /**
     * Set false by startSequence and true once the master connect succeeds; while it is false, a
     * status 133 disconnect may trigger the single master retry. Nothing here clears it on
     * disconnect.
     */
    private boolean masterConnected;
    /**
     * The master retry runs only while this is 0, so at most one retry per startSequence. Example:
     * the first 133 moves it from 0 to 1 and reconnects; a second 133 goes to
     * onMasterDisconnectFailed.
     */
    private int masterRetryCount;
    /**
     * Same role as masterConnected, for the player; it is set true in PlayerConnectListener before
     * the GROUP write.
     */
    private boolean playerConnected;
    /**
     * Same one-retry rule as masterRetryCount, for the player connect.
     */
    private int playerRetryCount;

    /**
     * Logs only non-null errors; a null error is skipped without output.
     */
    private static void logGattError(GattError error) {
        if (error != null) {
            SpLog.warn(logTag, "error = " + error.toString());
        }
    }

    /**
     * Registers the disconnect and GATT listeners on both devices up front. The GATT listeners
     * carry every step after the player connect, so they must be in place before startSequence
     * runs.
     */
    private BtSpeakerAddCreateSequence(BleDevice master, BleDevice player, EventListener eventListener) {
        masterDevice = master;
        masterDisconnectListener = new MasterDisconnectListener();
        masterDevice.addDisconnectListener(masterDisconnectListener);
        masterGattListener = new MasterGattListener();
        masterDevice.addGattListener(masterGattListener);
        playerDevice = player;
        playerDisconnectListener = new PlayerDisconnectListener();
        playerDevice.addDisconnectListener(playerDisconnectListener);
        playerGattListener = new PlayerGattListener();
        playerDevice.addGattListener(playerGattListener);
        this.eventListener = eventListener;
    }

    /**
     * インスタンスを生成します。
     */
    public static BtSpeakerAddCreateSequence create(BleDevice master, BleDevice player, EventListener eventListener) {
        // Plain factory; no connection starts until startSequence.
        return new BtSpeakerAddCreateSequence(master, player, eventListener);
    }

    // エラー通知
    private synchronized void notifyError(BtSpeakerAddCreateSequenceError error) {
        // Reading the field into a local while holding the lock means release cannot null it
        // halfway through; every notifier below repeats this pattern.
        EventListener eventListener = this.eventListener;
        if (eventListener == null) {
            return;
        }
        eventListener.onError(error);
    }

    // MASTER/PLAYERへの接続結果通知
    private synchronized void notifyConnectResult(boolean isMaster, GattError error) {
        EventListener eventListener = this.eventListener;
        if (eventListener == null) {
            return;
        }
        // Connect failures are routed by side: true means the master, false the player.
        if (isMaster) {
            eventListener.onMasterConnectFailed(error);
        } else {
            eventListener.onPlayerConnectFailed(error);
        }
    }

    // MASTER/PLAYERとの接続通知
    private synchronized void notifyConnectState(boolean isMaster) {
        EventListener eventListener = this.eventListener;
        if (eventListener == null) {
            return;
        }
        if (isMaster) {
            eventListener.onMasterConnected();
        } else {
            eventListener.onPlayerConnected();
        }
    }

    // MASTER/PLAYERへの切断結果通知
    private synchronized void notifyDisconnectResult(boolean isMaster, GattError error) {
        EventListener eventListener = this.eventListener;
        if (eventListener == null) {
            return;
        }
        if (isMaster) {
            eventListener.onMasterDisconnectFailed(error);
        } else {
            eventListener.onPlayerDisconnectFailed(error);
        }
    }

    // MASTER/PLAYERとの切断通知
    private synchronized void notifyDisconnectState(boolean isMaster) {
        EventListener eventListener = this.eventListener;
        if (eventListener == null) {
            return;
        }
        if (isMaster) {
            eventListener.onMasterDisconnected();
        } else {
            eventListener.onPlayerDisconnected();
        }
    }

    // Subscribe
    private synchronized void notifySubscribed() {
        EventListener eventListener = this.eventListener;
        if (eventListener == null) {
            return;
        }
        eventListener.onSubscribed();
    }

    // Group Control: write group error
    private synchronized void notifyWriteGroupControlError(BtSpeakerAddCreateSequenceError error) {
        EventListener eventListener = this.eventListener;
        if (eventListener == null) {
            return;
        }
        eventListener.onGroupControlWriteFailed(error);
    }

    // Group Control: wrote group
    private synchronized void notifyGroupControlWritten() {
        EventListener eventListener = this.eventListener;
        if (eventListener == null) {
            return;
        }
        eventListener.onGroupControlWritten();
    }

    // Group Control: write join error
    private synchronized void notifyJoinError(BtSpeakerAddCreateSequenceError error) {
        EventListener eventListener = this.eventListener;
        if (eventListener == null) {
            return;
        }
        eventListener.onJoinFailed(error);
    }

    // Group Control: wrote join
    private synchronized void notifyNotificationEnabled()  {
        EventListener eventListener = this.eventListener;
        if (eventListener == null) {
            return;
        }
        eventListener.onNotificationEnabled();
    }

    // Group Status: set notification error
    private synchronized void notifySubscribeError(BtSpeakerAddCreateSequenceError error) {
        EventListener eventListener = this.eventListener;
        if (eventListener == null) {
            return;
        }
        eventListener.onSubscribeFailed(error);
    }

    // Group Status: Grouped failed
    private synchronized void notifyGroupedFail() {
        EventListener eventListener = this.eventListener;
        if (eventListener == null) {
            return;
        }
        // Passes a fixed error constant rather than taking a parameter, unlike most notifiers.
        eventListener.onGroupedFailed(BtSpeakerAddCreateSequenceError.GROUP_STATUS_GROUPED_FAIL);
    }

    // Group Status: Grouped
    private synchronized void notifyGrouped() {
        EventListener eventListener = this.eventListener;
        if (eventListener == null) {
            return;
        }
        eventListener.onGrouped();
    }

    // Group Status: Grouping failed
    private synchronized void notifyGroupingFail() {
        EventListener eventListener = this.eventListener;
        if (eventListener == null) {
            return;
        }
        // Also passes a fixed error constant; callers only signal that a FAIL/GROUPING status
        // arrived.
        eventListener.onGroupingFailed(BtSpeakerAddCreateSequenceError.GROUP_STATUS_GROUPING_FAIL);
    }

    // Group Status: Grouping
    private synchronized void notifyGrouping() {
        EventListener eventListener = this.eventListener;
        if (eventListener == null) {
            return;
        }
        eventListener.onGrouping();
    }

    // Check Number of Player: error
    private synchronized void notifyNumberOfPlayerError(BtSpeakerAddCreateSequenceError error) {
        EventListener eventListener = this.eventListener;
        if (eventListener == null) {
            return;
        }
        eventListener.onPlayerNumberError(error);
    }

    // Check Number of Player: read
    private synchronized void notifyNumberOfPlayerRead() {
        EventListener eventListener = this.eventListener;
        if (eventListener == null) {
            return;
        }
        eventListener.onNumberOfPlayerRead();
    }

    // Check Role: error
    private synchronized void notifyRoleError(boolean isMaster, BtSpeakerAddCreateSequenceError error) {
        EventListener eventListener = this.eventListener;
        if (eventListener == null) {
            return;
        }
        if (isMaster) {
            eventListener.onMasterRoleError(error);
        } else {
            eventListener.onPlayerRoleError(error);
        }
    }

    // Check Role: read
    private synchronized void notifyRoleRead(boolean isMaster) {
        EventListener eventListener = this.eventListener;
        if (eventListener == null) {
            return;
        }
        if (isMaster) {
            eventListener.onMasterRoleRead();
        } else {
            eventListener.onPlayerRoleRead();
        }
    }

    /**
     * 終了処理。
     *
     * <p>リスナ設定を解除します。</p>
     */
    public synchronized void release() {
        // Nulled first under the same lock as the notifiers: a notification already running
        // finishes before release proceeds, and later ones see null. Only notifications check
        // eventListener; the GATT steps stop only once the listeners below are removed.
        eventListener = null;
        masterDevice.removeGattListener(masterGattListener);
        masterDevice.removeDisconnectListener(masterDisconnectListener);
        playerDevice.removeGattListener(playerGattListener);
        playerDevice.removeDisconnectListener(playerDisconnectListener);
    }

    /**
     * MASTERおよびPLAYERそれぞれにGATT接続している場合,
     * それぞれと切断します。
     */
    public void disconnectAll() {
        // Non-forced disconnect of both devices; every failure path in the sequence goes through
        // here.
        disconnectMasterAndPlayer(false);
    }

    /**
     * MASTERおよびPLAYERと切断します。
     *
     * @param isForce 強制的に切断する場合はtrue、それ以外はfalseを指定してください。
     */
    public void disconnectMasterAndPlayer(final boolean isForce) {
        SpLog.debug(logTag, "disconnectMasterAndPlayer isForce : " + isForce);
        // The wait decision for both devices comes from the master's advertising data only.
        AdPacketStaticInfo info = masterDevice.getAdPacketStaticInfo();
        if (GattConditionUtil.shouldWaitBeforeDisconnect(info.getModelId(), info.getModelType())) {
            SpLog.debug(logTag, "* wait " + GattConditionUtil.disconnectWaitMsec + " msec before disconnecting.");
            // The wait runs on a ThreadProvider thread so the caller, often a GATT callback, is
            // not blocked. Both branches are asynchronous, so this method returns before either
            // device is disconnected.
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(GattConditionUtil.disconnectWaitMsec);
                    } catch (InterruptedException e) {
                        // An interrupt only ends the wait early; the disconnects below still run.
                        SpLog.warn(logTag, "* Interrupted while sleep for GATT disconnection : " + e.getLocalizedMessage());
                    }
                    // Master first, then player, on the same thread; the outcomes arrive at the
                    // disconnect listeners passed here.
                    masterDevice.disconnect(masterDisconnectListener, isForce);
                    playerDevice.disconnect(playerDisconnectListener, isForce);
                }
            });
            return;
        }

        // Same master-then-player order, without the wait.
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                masterDevice.disconnect(masterDisconnectListener, isForce);
                playerDevice.disconnect(playerDisconnectListener, isForce);
            }
        });
    }

    /**
     * PLAYERと切断します。
     */
    public void disconnectPlayer() {
        SpLog.debug(logTag, "disconnectPlayer");
        // Unlike disconnectMasterAndPlayer, the wait decision here uses the player's own
        // advertising data.
        AdPacketStaticInfo info = playerDevice.getAdPacketStaticInfo();
        if (GattConditionUtil.shouldWaitBeforeDisconnect(info.getModelId(), info.getModelType())) {
            SpLog.debug(logTag, "* wait " + GattConditionUtil.disconnectWaitMsec + " msec before disconnecting.");
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(GattConditionUtil.disconnectWaitMsec);
                    } catch (InterruptedException e) {
                        SpLog.warn(logTag, "* Interrupted while sleep for GATT disconnection : " + e.getLocalizedMessage());
                    }
                    // This disconnect overload takes no force flag.
                    playerDevice.disconnect(playerDisconnectListener);
                }
            });
            return;
        }

        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                playerDevice.disconnect(playerDisconnectListener);
            }
        });
    }

    /**
     * 接続からシーケンス開始。
     *
     * <p>MASTERデバイスの接続を開始し、以降の処理(PLAYERの接続, Grouping)が連続して実行されます。</p>
     */
    public void startSequence() {
        SpLog.debug(logTag, "startSequence()");
        // Resetting flags and counters lets each device get its one status 133 retry again in the
        // new run.
        masterConnected = false;
        masterRetryCount = 0;
        playerConnected = false;
        playerRetryCount = 0;
        // Only the master connect starts here; every later step is chained from callbacks. A fresh
        // connect listener is created per attempt.
        masterDevice.connect(new MasterConnectListener());
    }

    /**
     * Player-side GATT callbacks: the JOIN write result and the player role read drive the
     * sequence; the other callbacks are only logged.
     */
    private class PlayerGattListener implements GattListener {
        private final String logTag = PlayerGattListener.class.getSimpleName();

        @Override
        public void onWrite(boolean success, ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, GattError error) {
            SpLog.verbose(this.logTag, "onWrite(success = " + success + ", s_uuid = " + serviceUuid + ", c_uuid = " + characteristicUuid + ", error = " + (error == null ? "NONE" : error.name()) + ")");
        }

        @Override
        public void onMtuChanged(boolean success, int mtu, GattError error) {
            SpLog.verbose(this.logTag, "onMtuChanged(success = " + success + ", mtu = " + mtu + ", error = " + (error == null ? "NONE" : error.name()) + ")");
        }

        @Override
        public void onNotify(Characteristic characteristic) {
            SpLog.verbose(this.logTag, "onNotify : ch = " + characteristic.getCharacteristicUuid());
        }

        @Override
        public void onWriteWithoutResponse(boolean success, ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, GattError error) {
            SpLog.debug(this.logTag, "onWriteWithoutResponse(success = " + success + ", s_uuid = " + serviceUuid + ", c_uuid = " + characteristicUuid + ", error = " + (error == null ? "NONE" : error.name()) + ")");
            // A failed write on anything other than the multi-audio group control is dropped after
            // the log above.
            if (!success) {
                if (serviceUuid != BtSpeakerAddCreateSequence.multiAudioServiceUuid || characteristicUuid != CharacteristicUuid.GROUP_CONTROL) {
                    return;
                }

                BtSpeakerAddCreateSequence.this.notifyJoinError(BtSpeakerAddCreateSequenceError.WRITE_GROUP_CONTROL_JOIN_FAILED);
                // A JOIN failure stops the sequence and disconnects both devices, not just the
                // player.
                disconnectAll();
                return;
            } else {
                // The success branch does not look at the uuids; in this sequence JOIN is the only
                // write without response sent to the player.
                notifyNotificationEnabled();
                CharacteristicUuid c_uuid = CharacteristicUuid.GROUP_STATUS;
                // The subscription is requested on the master, whose GATT listener handles group
                // status in onNotify; the outcome arrives in
                // MasterGattListener.onNotificationStateChange.
                if (!BtSpeakerAddCreateSequence.this.masterDevice.setCharacteristicNotification(BtSpeakerAddCreateSequence.multiAudioServiceUuid, c_uuid, true)) {
                    BtSpeakerAddCreateSequence.this.notifySubscribeError(BtSpeakerAddCreateSequenceError.SUBSCRIBE_GROUP_STATUS_REJECTED);
                    disconnectAll();
                }

                SpLog.debug(this.logTag, "* SUCCESS : (MASTER) changeNotificationState(" + BtSpeakerAddCreateSequence.multiAudioServiceUuid + " : " + c_uuid + ")");
                return;
            }
        }

        @Override
        public void onNotificationStateChange(boolean success, ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, GattError error, boolean enabled) {
            SpLog.verbose(this.logTag, "onNotificationStateChange(success = " + success + ", s_uuid = " + serviceUuid + ", c_uuid = " + characteristicUuid + ", error = " + (error == null ? "NONE" : error.name()) + ")");
        }

        @Override
        public void onRssiRead(boolean success, int rssi, GattError error) {
            SpLog.verbose(this.logTag, "onRssiRead(success = " + success + ", rssi = " + rssi + ", error = " + (error == null ? "NONE" : error.name()) + ")");
        }

        @Override
        public void onRead(boolean success, Characteristic characteristic, GattError error) {
            SpLog.debug(this.logTag, "onRead(success = " + success + ", ch = " + (characteristic == null ? "NULL" : characteristic.getCharacteristicUuid()) + ", error = " + (error == null ? "NONE" : error.name()) + ")");
            if (!success) {
                // A failed read with no characteristic reports a player role error with
                // OTHER_ERROR but leaves both devices connected.
                if(characteristic == null){
                    logGattError(error);
                    notifyRoleError(false, BtSpeakerAddCreateSequenceError.OTHER_ERROR);
                    return;
                }

                // Failures for other services are only logged.
                if (characteristic.getServiceUuid() != BtSpeakerAddCreateSequence.multiAudioServiceUuid) {
                    SpLog.warn(this.logTag, "");
                    logGattError(error);
                    return;
                }

                CharacteristicUuid uuid = characteristic.getCharacteristicUuid();

                // A failed role read stops the sequence, since the next step depends on the role.
                if (uuid == CharacteristicUuid.ROLE_OF_DEVICE) {
                    logGattError(error);
                    BtSpeakerAddCreateSequence.this.notifyRoleError(false, BtSpeakerAddCreateSequenceError.READ_PLAYER_ROLE_OF_DEVICE_FAILED);
                    BtSpeakerAddCreateSequence.this.disconnectAll();
                    return;
                }

                // The number-of-players read goes to the master in this sequence, so a failure
                // reported here is only logged.
                if (uuid == CharacteristicUuid.NUMBER_OF_PLAYER) {
                    logGattError(error);
                    return;
                }

                logGattError(error);
                return;
            }

            // On success only RoleOfDevice is expected; anything else, including a null
            // characteristic, goes to onError without a disconnect.
            if (!(characteristic instanceof RoleOfDevice)) {
                String s_uuid = characteristic == null ? "NONE" : characteristic.getServiceUuid().name();
                String c_uuid = characteristic == null ? "NONE" : characteristic.getCharacteristicUuid().getUuid().toString();
                SpLog.warn(this.logTag, "* Unexpected characteristic onRead : PLAYER : s_uuid = " + s_uuid + ", c_uuid = " + c_uuid);
                notifyError(BtSpeakerAddCreateSequenceError.UEXPECTED_CHARACTERISTIC_ON_READ);
            } else if (((RoleOfDevice) characteristic).getRole() == RoleOfDeviceValue.PLAYER) {
                notifyRoleRead(false);
                if (!BtSpeakerAddCreateSequence.this.masterDevice.readCharacteristic(BtSpeakerAddCreateSequence.multiAudioServiceUuid, CharacteristicUuid.NUMBER_OF_PLAYER)) {
                    notifyNumberOfPlayerError(BtSpeakerAddCreateSequenceError.READ_NUMBER_OF_PLAYER_REJECTED);
                    disconnectAll();
                } else {
                    SpLog.debug(this.logTag, "* readCharacteristic(s_uuid = " + BtSpeakerAddCreateSequence.multiAudioServiceUuid + ", c_uuid = " + CharacteristicUuid.NUMBER_OF_PLAYER + ") : SUCCESS");
                }
            } else {
                // Any role other than PLAYER ends the sequence.
                notifyRoleError(false, BtSpeakerAddCreateSequenceError.READ_PLAYER_ROLE_OF_DEVICE_WRONG_ROLE);
                disconnectAll();
            }
        }

        @Override
        public void onIndicate(Characteristic characteristic) {
            SpLog.verbose(this.logTag, "onIndicate(ch = " + characteristic.getCharacteristicUuid() + ")");
        }
    }

    /**
     * Master-side GATT callbacks: the GROUP write result, the group status subscription and
     * notifications, and the master role and number-of-players reads.
     */
    private class MasterGattListener implements GattListener {
        private final String logTag = MasterGattListener.class.getSimpleName();

        @Override
        public void onWrite(boolean success, ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, GattError error) {
            SpLog.verbose(this.logTag, "onWrite(success = " + success + ", s_uuid = " + serviceUuid + ", c_uuid = " + characteristicUuid + ", error = " + (error == null ? "NONE" : error.name()) + ")");
        }

        @Override
        public void onMtuChanged(boolean success, int mtu, GattError error) {
            SpLog.verbose(this.logTag, "onMtuChanged(success = " + success + ", mtu = " + mtu + ", error = " + (error == null ? "NONE" : error.name()) + ")");
        }

        @Override
        public void onNotify(Characteristic characteristic) {
            SpLog.debug(this.logTag, "onNotify(ch = " + characteristic.getCharacteristicUuid() + ")");
            // Only GroupStatus notifications drive the sequence; any other characteristic is just
            // warned about.
            if (!(characteristic instanceof GroupStatus)) {
                SpLog.warn(this.logTag, "* Unexpected onNotify : c = " + characteristic.getCharacteristicUuid());
            } else {
                GroupStatus groupStatus = (GroupStatus) characteristic;
                GroupStatusValue status_value = groupStatus.getGroupStatusValue();
                GroupStatusResult result = groupStatus.getGroupStatusResult();
                // Chosen by the result/value pair. Example: SUCCESS with GROUPING only reports
                // progress, and the sequence goes on only when a later SUCCESS with GROUPED
                // arrives.
                if (result == GroupStatusResult.FAIL) {
                    switch (status_value) {
                        case GROUPING:
                            BtSpeakerAddCreateSequence.this.notifyGroupingFail();
                            disconnectAll();
                            break;
                        case GROUPED:
                            BtSpeakerAddCreateSequence.this.notifyGroupedFail();
                            disconnectAll();
                            break;
                        default:
                            SpLog.warn(this.logTag, "* result == GroupStatusResult.FAIL, value = " + status_value);
                            BtSpeakerAddCreateSequence.this.notifyError(BtSpeakerAddCreateSequenceError.GROUP_STATUS_UNEXPECTED_RESULT_VALUE);
                    }
                } else if (result == GroupStatusResult.SUCCESS) {
                    switch (status_value) {
                        case GROUPING:
                            BtSpeakerAddCreateSequence.this.notifyGrouping();
                            break;
                        case GROUPED:
                            BtSpeakerAddCreateSequence.this.notifyGrouped();
                            CharacteristicUuid c_uuid = CharacteristicUuid.ROLE_OF_DEVICE;
                            // GROUPED success starts the role checks, beginning with the master's
                            // own role.
                            if (!BtSpeakerAddCreateSequence.this.masterDevice.readCharacteristic(BtSpeakerAddCreateSequence.multiAudioServiceUuid, c_uuid)) {
                                BtSpeakerAddCreateSequence.this.notifyRoleError(true, BtSpeakerAddCreateSequenceError.READ_MASTER_ROLE_OF_DEVICE_REJECTED);
                                disconnectAll();
                            }

                            SpLog.debug(this.logTag, "* SUCCESS : readCharacteristic(" + BtSpeakerAddCreateSequence.multiAudioServiceUuid + c_uuid + ")");
                            break;
                        default:
                            SpLog.warn(this.logTag, "* result == GroupStatusResult.SUCCESS, value = " + status_value);
                            BtSpeakerAddCreateSequence.this.notifyError(BtSpeakerAddCreateSequenceError.GROUP_STATUS_UNEXPECTED_RESULT_VALUE);
                    }
                } else {
                    // A result that is neither FAIL nor SUCCESS goes to onError without a
                    // disconnect.
                    SpLog.warn(this.logTag, "* result = " + result + ", value = " + status_value);
                    BtSpeakerAddCreateSequence.this.notifyError(BtSpeakerAddCreateSequenceError.GROUP_STATUS_UNEXPECTED_RESULT_VALUE);
                }
            }

        }

        @Override
        public void onWriteWithoutResponse(boolean success, ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, GattError error) {
            SpLog.debug(this.logTag, "onWriteWithoutResponse(success = " + success + ", s_uuid = " + serviceUuid + ", c_uuid = " + characteristicUuid + ", error = " + (error == null ? "NONE" : error.name()) + ")");
            // The service is checked before success, so failures for other services are only
            // warned about.
            if (serviceUuid != BtSpeakerAddCreateSequence.multiAudioServiceUuid) {
                SpLog.warn(this.logTag, "* success = " + success + ", s_uuid != VALID_SERVICE_UUID");
            } else if (!success) {
                if (characteristicUuid == CharacteristicUuid.GROUP_CONTROL) {
                    // A failed group control write must carry an error; if it does not, this
                    // throws on the callback thread.
                    if (error == null) {
                        throw new IllegalStateException("MasterGattListener : onWriteWithoutResponse : success = false, error == null !!");
                    }

                    BtSpeakerAddCreateSequence.this.notifyWriteGroupControlError(BtSpeakerAddCreateSequenceError.WRITE_GROUP_CONTROL_GROUP_FAILED);
                    BtSpeakerAddCreateSequence.this.disconnectAll();
                } else {
                    // A failed write on another multi-audio characteristic goes to onError, with
                    // no disconnect.
                    BtSpeakerAddCreateSequence.this.notifyError(BtSpeakerAddCreateSequenceError.OTHER_ERROR);
                }

            } else if (characteristicUuid != CharacteristicUuid.GROUP_CONTROL) {
                SpLog.warn(this.logTag, "* s_uuid = " + serviceUuid + ", c_uuid != CharacteristicUuid.GROUP_CONTROL");
            } else {
                BtSpeakerAddCreateSequence.this.notifyGroupControlWritten();
                // JOIN is written to the player only after the master confirms GROUP; its result
                // arrives in PlayerGattListener.onWriteWithoutResponse.
                GroupControl control = new GroupControl();
                control.setServiceUuid(BtSpeakerAddCreateSequence.multiAudioServiceUuid);
                control.setGroupControlValue(GroupControlValue.JOIN);
                if (!BtSpeakerAddCreateSequence.this.playerDevice.writeCharacteristicWithoutResponse(control)) {
                    BtSpeakerAddCreateSequence.this.notifyJoinError(BtSpeakerAddCreateSequenceError.WRITE_GROUP_CONTROL_JOIN_REJECTED);
                    BtSpeakerAddCreateSequence.this.disconnectAll();
                }

                SpLog.debug(this.logTag, "* writeCharacteristciWithoutResponse : PLAYER : SUCCESS");
            }
        }

        @Override
        public void onNotificationStateChange(boolean success, ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, GattError error, boolean enabled) {
            SpLog.debug(this.logTag, "onNotificationStateChange(success = " + success + ", s_uuid = " + serviceUuid + ", c_uuid = " + characteristicUuid + ", error " + (error == null ? "NONE" : error.name()) + ")");
            // Callbacks for other services are ignored, failures included.
            if (serviceUuid == BtSpeakerAddCreateSequence.multiAudioServiceUuid) {
                if (!success) {
                    // A failed change on any characteristic other than group status is only
                    // logged.
                    if (characteristicUuid != CharacteristicUuid.GROUP_STATUS) {
                        logGattError(error);
                        return;
                    }

                    BtSpeakerAddCreateSequence.this.notifySubscribeError(BtSpeakerAddCreateSequenceError.SUBSCRIBE_GROUP_STATUS_FAILED);
                    disconnectAll();
                } else {
                    // Success on any multi-audio characteristic counts; the enabled flag is not
                    // checked.
                    BtSpeakerAddCreateSequence.this.notifySubscribed();
                }

            }
        }

        @Override
        public void onRssiRead(boolean success, int rssi, GattError error) {
            SpLog.verbose(this.logTag, "onRssiRead(success = " + success + ", rssi = " + rssi + ", error = " + (error == null ? "NONE" : error.name()) + ")");
        }

        @Override
        public void onRead(boolean success, Characteristic characteristic, GattError error) {
            SpLog.debug(this.logTag, "onRead(success = " + success + ", ch = " + (characteristic == null ? "NULL" : characteristic.getCharacteristicUuid()) + ", error = " + (error == null ? "NONE" : error.name()) + ")");
            // The null check comes before the success check, so a null characteristic reports
            // OTHER_ERROR as a master role error even when success is true.
            if (characteristic == null) {
                logGattError(error);
                notifyRoleError(true, BtSpeakerAddCreateSequenceError.OTHER_ERROR);
            } else {
                // A service mismatch is only logged, whether the read succeeded or not.
                if (characteristic.getServiceUuid() != BtSpeakerAddCreateSequence.multiAudioServiceUuid) {
                    SpLog.warn(this.logTag, "");
                    logGattError(error);
                } else if (!success) {
                    CharacteristicUuid uuid = characteristic.getCharacteristicUuid();
                    if (uuid == CharacteristicUuid.ROLE_OF_DEVICE) {
                        logGattError(error);
                        BtSpeakerAddCreateSequence.this.notifyRoleError(true, BtSpeakerAddCreateSequenceError.READ_MASTER_ROLE_OF_DEVICE_FAILED);
                        disconnectAll();
                        return;
                    }

                    // A failed number-of-players read is reported but, unlike a failed role read,
                    // does not disconnect.
                    if (uuid == CharacteristicUuid.NUMBER_OF_PLAYER) {
                        BtSpeakerAddCreateSequence.this.notifyNumberOfPlayerError(BtSpeakerAddCreateSequenceError.READ_NUMBER_OF_PLAYER_FAILED);
                        logGattError(error);
                        return;
                    }
                    notifyError(BtSpeakerAddCreateSequenceError.OTHER_ERROR);
                    logGattError(error);
                } else if (characteristic instanceof RoleOfDevice) {
                    if (((RoleOfDevice) characteristic).getRole() == RoleOfDeviceValue.MASTER) {
                        BtSpeakerAddCreateSequence.this.notifyRoleRead(true);
                        // MASTER confirmed, so the player's role is read next; the result arrives
                        // in PlayerGattListener.onRead.
                        if (!BtSpeakerAddCreateSequence.this.playerDevice.readCharacteristic(BtSpeakerAddCreateSequence.multiAudioServiceUuid, CharacteristicUuid.ROLE_OF_DEVICE)) {
                            BtSpeakerAddCreateSequence.this.notifyRoleError(false, BtSpeakerAddCreateSequenceError.READ_PLAYER_ROLE_OF_DEVICE_REJECTED);
                            disconnectAll();
                        } else {
                            SpLog.debug(this.logTag, "* readhCharacteristic : PLAYER : s_uuid = " + BtSpeakerAddCreateSequence.multiAudioServiceUuid + ", c_uuid = " + CharacteristicUuid.ROLE_OF_DEVICE + " : SUCCESS");
                        }
                    } else {
                        BtSpeakerAddCreateSequence.this.notifyRoleError(true, BtSpeakerAddCreateSequenceError.READ_MASTER_ROLE_OF_DEVICE_WRONG_ROLE);
                        disconnectAll();
                    }
                } else if (characteristic instanceof NumberOfPlayer) {
                    // Exactly one player is required. Example: a count of 0 or 2 reports
                    // WRONG_NUM_PLAYERS and disconnects.
                    if (((NumberOfPlayer) characteristic).getNumberOfPlayer() != 1) {
                        BtSpeakerAddCreateSequence.this.notifyNumberOfPlayerError(BtSpeakerAddCreateSequenceError.READ_NUMBER_OF_PLAYER_WRONG_NUM_PLAYERS);
                        disconnectAll();
                    } else {
                        // Successful end of the whole sequence; both devices stay connected.
                        BtSpeakerAddCreateSequence.this.notifyNumberOfPlayerRead();
                    }
                } else {
                    SpLog.warn(this.logTag, "* Unexpected characteristic onRead : MASTER : s_uuid = " + characteristic.getServiceUuid() + ", c_uuid = " + characteristic.getCharacteristicUuid());
                    notifyError(BtSpeakerAddCreateSequenceError.UEXPECTED_CHARACTERISTIC_ON_READ);
                }
            }
        }

        @Override
        public void onIndicate(Characteristic characteristic) {
            SpLog.verbose(this.logTag, "onIndicate(ch = " + characteristic.getCharacteristicUuid() + ")");
        }
    }

    /**
     * A new instance is created for each player connect attempt, including the status 133 retry.
     */
    private class PlayerConnectListener implements GattConnectListener {
        @Override
        public void onConnected(boolean success, GattError error) {
            SpLog.debug("PlayerConnectListener", "onConnected(success = " + success + ", error = " + (error == null ? "NONE" : error.name()) + ")");
            // A connect failure is only reported; the retry logic lives in
            // PlayerDisconnectListener.
            if (!success) {
                if (error == null) {
                    throw new IllegalStateException("PlayerConnectListener : onConnected : success = false, error == null !!");
                } else {
                    BtSpeakerAddCreateSequence.this.notifyConnectResult(false, error);
                }
            } else {
                // Marked connected before the GROUP write, so a later status 133 disconnect is not
                // retried.
                BtSpeakerAddCreateSequence.this.playerConnected = true;
                BtSpeakerAddCreateSequence.this.notifyConnectState(false);
                GroupControl control = new GroupControl();
                control.setServiceUuid(BtSpeakerAddCreateSequence.multiAudioServiceUuid);
                control.setGroupControlValue(GroupControlValue.GROUP);
                // GROUP goes to the master; its result arrives in
                // MasterGattListener.onWriteWithoutResponse.
                if (!BtSpeakerAddCreateSequence.this.masterDevice.writeCharacteristicWithoutResponse(control)) {
                    BtSpeakerAddCreateSequence.this.notifyWriteGroupControlError(BtSpeakerAddCreateSequenceError.WRITE_GROUP_CONTROL_GROUP_REJECTED);
                    disconnectAll();
                }

            }
        }
    }

    private class PlayerDisconnectListener implements GattDisconnectListener {
        @Override
        public void onDisconnected(boolean success, GattError error) {
            SpLog.debug("PlayerDisconnectListener", "onDisconnected(success = " + success + ", error = " + (error == null ? "NONE" : error.name()) + ")");
            if (!success) {
                if (error == null) {
                    throw new IllegalStateException("PlayerDisconnectListener : onDisconnected : success = false, error == null !!");
                } else if (error == GattError.ANDROID_CONNECTION_STATE_CHANGED_STATUS_133 && !playerConnected && playerRetryCount == 0) {
                    SpLog.debug("PlayerDisconnectListener", "onDisconnected 133 Error retry GATT connect");
                    playerRetryCount++;
                    // The retry reuses the same chain, so a successful reconnect writes GROUP
                    // exactly as the first attempt would.
                    playerDevice.connect(new PlayerConnectListener());
                } else {
                    notifyDisconnectResult(false, error);
                }
            } else {
                notifyDisconnectState(false);
            }
        }
    }

    /**
     * Handles the master connect result; the player connect starts only from here.
     */
    private class MasterConnectListener implements GattConnectListener {
        @Override
        public void onConnected(boolean success, GattError error) {
            SpLog.debug("MasterConnectListener", "onConnected(success = " + success + ", error = " + (error == null ? "NONE" : error.name()) + ")");
            if (!success) {
                if (error == null) {
                    // A failure must carry an error; otherwise this throws on the callback thread.
                    throw new IllegalStateException("MasterConnectionListener : onConnected : success = false, error == null !!");
                } else {
                    notifyConnectResult(true, error);
                }
            } else {
                // Set before the player connect starts, so a later master status 133 disconnect is
                // reported rather than retried.
                masterConnected = true;
                notifyConnectState(true);
                // The player connect starts only after the master is connected, which keeps the
                // master-before-player order.
                playerDevice.connect(new PlayerConnectListener());
            }
        }
    }

    private class MasterDisconnectListener implements GattDisconnectListener {
        @Override
        public void onDisconnected(boolean success, GattError error) {
            SpLog.debug("MasterDisconnectListener", "onDisconnected(success = " + success + ", error = " + (error == null ? "NONE" : error.name()) + ")");
            if (!success) {
                if (error == null) {
                    throw new IllegalStateException("MasterDisconnectListener : onDisconnected : success = false, error == null !!");
                } else if (error == GattError.ANDROID_CONNECTION_STATE_CHANGED_STATUS_133 && !masterConnected && masterRetryCount == 0) {
                    SpLog.debug("MasterDisconnectListener", "onDisconnected 133 Error retry GATT connect");
                    masterRetryCount++;
                    // A fresh MasterConnectListener means a successful retry continues with the
                    // player connect as usual.
                    masterDevice.connect(new MasterConnectListener());
                } else {
                    notifyDisconnectResult(true, error);
                }
            } else {
                notifyDisconnectState(true);
            }
        }
    }
}
