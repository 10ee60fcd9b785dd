/*
 * Runs the steps that end a party-connect group from the master device over BLE: connect,
 * subscribe to GroupStatusBroadcast, write an End command to GroupControlBroadcast, wait for
 * Ending then Idle status, read RoleOfDevice to confirm SINGLE, then disconnect after a delay.
 * Control moves between three inner listeners: MasterConnectListener starts the subscription,
 * MasterGattListener reacts to each GATT result by issuing the next request, and
 * MasterDisconnectListener reports the final disconnect. Each outcome reaches the caller through a
 * synchronized notify method that does nothing once release() has cleared the listener. The
 * expected use is create, then startSequence, then release to unregister the listeners.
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
import com.draratro.songpal.ble.client.characteristic.RoleOfDevice;
import com.draratro.songpal.ble.client.param.GroupControlValue;
import com.draratro.songpal.ble.client.param.GroupStatusBroadcastValue;
import com.draratro.songpal.ble.client.param.GroupStatusResult;
import com.draratro.songpal.ble.client.param.RoleOfDeviceValue;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

public class PartyConnectDissolveSequence {

    private static final String logTag = "PartyConnectDissolveSequence";

    private static final ServiceUuid partyConnectService = ServiceUuid.PARTY_CONNECT_SERVICE;

    private final BleDevice device;
    /**
     * Kept in a field so that release() can remove the same instance the constructor added.
     */
    private final MasterGattListener gattListener;
    private final GattConnectListener connectListener;
    /**
     * The same instance is registered in the constructor and passed to disconnect() in
     * disconnectMaster, so disconnect results arrive here.
     */
    private final GattDisconnectListener disconnectListener;
    /**
     * Not final because release() sets it to null; it is read and written only under the instance
     * lock.
     */
    private EventListener listener;

    /**
     * The callbacks are numbered in the order the sequence reaches them. Most failure callbacks
     * are followed by a delayed disconnect and then onDisconnected or onDisconnectFailed.
     * onIdleFailed, GROUP_STATUS_UNEXPECTED_RESULT_VALUE errors and some OTHER_ERROR reports start
     * no disconnect.
     */
    public interface EventListener {
        // 0.接続開始 : 結果通知
        //   0.1     : 失敗 (onConnected : success = false)
        void onConnectFailed(GattError error);
        //   0.2     : 成功 (onConnected : success = true)
        void onConnected();

        // 1.Subscribe Notification : 結果通知
        void onSubscribeError(PartyConnectDissolveSequenceError error);
        //   1.1     : 成功 (onNotificationStateChange : success = true)
        void onSubscribed();

        // 2.Write EndCommand : 結果通知
        void onEndError(PartyConnectDissolveSequenceError error);
        //   2.1     : 成功 (onWrite : success = true)
        void onEndWritten();

        // 3.GroupStatusBroadcast : 結果通知
        //   3.1     : 成功 (onNotified : GroupStatusBroadcast(Ending, Success) )
        void onEnding();
        //   3.2     : 失敗 (onNotified : GroupStatusBroadcast(Ending, Failure) )
        void onEndingFailed(PartyConnectDissolveSequenceError error);

        //   3.3     : 成功 (onNotified : GroupStatusBroadcast(Idle, Success) )
        void onIdle();
        //   3.4     : 失敗 (onNotified : GroupStatusBroadcast(Idle, Failure) )
        void onIdleFailed(PartyConnectDissolveSequenceError error);

        // 4.BLE切断完了 : 結果通知
        void onDisconnected();

        // 5.エラーを通知
        void onError(PartyConnectDissolveSequenceError error);             // operation failed

        // RoleOfDeviceを読み取る（Singleチェック）
        void onRoleReadError(PartyConnectDissolveSequenceError error);
        /**
         * Called when the RoleOfDevice read returns SINGLE. A disconnect is scheduled right after
         * it.
         */
        void onRoleVerified();

        // 6.BLE切断失敗
        void onDisconnectFailed(GattError error);

    }

    /**
     * The GATT and disconnect listeners are registered here, before startSequence, so device
     * events reach this object as soon as it exists.
     */
    private PartyConnectDissolveSequence(BleDevice device, EventListener listener) {
        this.device = device;
        this.gattListener = new MasterGattListener();
        this.connectListener = new MasterConnectListener();
        this.disconnectListener = new MasterDisconnectListener();
        this.device.addDisconnectListener(disconnectListener);
        this.device.addGattListener(gattListener);
        this.listener = listener;
    }

    public static PartyConnectDissolveSequence create(BleDevice device, EventListener listener) {
        return new PartyConnectDissolveSequence(device, listener);
    }

    /**
     * Returns at once. The connection result arrives in MasterConnectListener.onConnected, which
     * requests the subscription that drives the rest of the sequence.
     */
    public void startSequence() {
        SpLog.debug(logTag, "startSequence()");
        device.connect(connectListener);
    }

    /**
     * Holds the same lock as the notify methods, so no callback can run halfway through release,
     * and every later notify call returns early. The connect listener is not removed here. A
     * disconnect already scheduled by disconnectMaster still runs, but its result is no longer
     * reported.
     */
    public synchronized void release() {
        listener = null;

        device.removeGattListener(gattListener);
        device.removeDisconnectListener(disconnectListener);
    }

    /**
     * Each notify method follows the same pattern: it checks for null under the instance lock,
     * then calls the listener on the calling thread while still holding the lock.
     */
    private synchronized void notifyError(PartyConnectDissolveSequenceError error) {
        if (listener == null) return;
        listener.onError(error);
    }

    private synchronized void notifyConnectFailed(GattError error) {
        if (listener == null) return;
        listener.onConnectFailed(error);
    }

    private synchronized void notifyConnected() {
        if (listener == null) return;
        listener.onConnected();
    }

    private synchronized void notifySubscribeError(PartyConnectDissolveSequenceError error) {
        if (listener == null) return;
        listener.onSubscribeError(error);
    }

    private synchronized void notifySubscribed() {
        if (listener == null) return;
        listener.onSubscribed();
    }

    private synchronized void notifyEndError(PartyConnectDissolveSequenceError error) {
        if (listener == null) return;
        listener.onEndError(error);
    }

    private synchronized void notifyEndWritten() {
        if (listener == null) return;
        listener.onEndWritten();
    }

    private synchronized void notifyEnding() {
        if (listener == null) return;
        listener.onEnding();
    }

    /**
     * Always reports the fixed constant GROUP_STATUS_BROADCAST_ENDING_FAIL; the device supplies no
     * error detail for this case.
     */
    private synchronized void notifyEndingFailed() {
        if (listener == null) return;
        listener.onEndingFailed(PartyConnectDissolveSequenceError.GROUP_STATUS_BROADCAST_ENDING_FAIL);
    }

    // IDLE完了
    private synchronized void notifyIdle() {
        if (listener == null) return;
        listener.onIdle();
    }

    private synchronized void notifyIdleFailed() {
        if (listener == null) return;
        listener.onIdleFailed(PartyConnectDissolveSequenceError.GROUP_STATUS_BROADCAST_IDLE_FAIL);
    }

    private synchronized void notifyDisconnected() {
        if (listener == null) return;
        listener.onDisconnected();
    }

    private synchronized void notifyRoleReadError(PartyConnectDissolveSequenceError error) {
        if (listener == null) return;
        listener.onRoleReadError(error);
    }

    // RoleOfDevice(Single) Read完了
    private synchronized void notifyRoleVerified() {
        if (listener == null) return;
        listener.onRoleVerified();
    }

    private synchronized void notifyDisconnectFailed(GattError error) {
        if (listener == null) return;
        listener.onDisconnectFailed(error);
    }

    /**
     * A null error logs nothing.
     */
    private static void logError(GattError error) {
        if (error != null) SpLog.warn(logTag, "error = " + error.toString());
    }

    /**
     * Returns immediately. A ThreadProvider task sleeps firstWaitMsec and then calls disconnect.
     * Each call schedules its own disconnect, so several failures in a row can request several
     * disconnects.
     */
    public void disconnectMaster() {
        String logTag = PartyConnectDissolveSequence.logTag;
        SpLog.debug(logTag, "disconnectMaster()");
        SpLog.debug(logTag, "* wait " + GattConditionUtil.firstWaitMsec + " msec before disconnecting.");
        // 待機してから別スレッドで切断する
        ThreadProvider.execute(() -> {
            try {
                Thread.sleep(GattConditionUtil.firstWaitMsec);
            } catch (InterruptedException e) {
                // An interrupt only cuts the wait short; the disconnect below still runs.
                SpLog.warn(logTag, "* Interrupted while sleep for GATT disconnection : " + e.getLocalizedMessage());
            }
            device.disconnect(disconnectListener);
        });
    }

    /**
     * Receives every GATT callback for the device. Only results for PARTY_CONNECT_SERVICE move the
     * sequence forward.
     */
    private class MasterGattListener implements GattListener {

        private final String tag = MasterGattListener.class.getSimpleName();

        @Override
        public void onMtuChanged(boolean success, int mtu, GattError error) {
            SpLog.verbose(tag, "onMtuChanged(success = " + success + ", mtu = " + mtu + ", error = " + (error == null ? "NONE" : error.name()) + ")");
        }

        @Override
        public void onWriteWithoutResponse(boolean success, ServiceUuid s_uuid, CharacteristicUuid c_uuid, GattError error) {
            SpLog.debug(tag, "onWriteWithoutResponse(success = " + success + ", s_uuid = " + s_uuid + ", c_uuid = " + c_uuid + ", error = " + (error == null ? "NONE" : error.name()) + ")");
            // Passes both kinds of write result to the same handling in onWrite.
            onWrite(success, s_uuid, c_uuid, error);
        }

        @Override
        public void onWrite(boolean success, ServiceUuid s_uuid, CharacteristicUuid c_uuid, GattError error) {
            SpLog.verbose(tag, "onWrite(success = " + success + ", s_uuid = " + s_uuid + ", c_uuid = " + c_uuid + ", error = " + (error == null ? "NONE" : error.name()) + ")");

            // On a failure outside PARTY_CONNECT_SERVICE the method only logs.
            if (!success) {

                // PartyConnect以外関知しない
                if (s_uuid != ServiceUuid.PARTY_CONNECT_SERVICE) {
                    SpLog.warn(tag, "* success = false, s_uuid != VALID_SERVICE_UUID");
                    return;
                }

                // A failed End write with no error object throws IllegalStateException on the
                // callback thread. With an error object it reports
                // WRITE_GROUP_CONTROL_BROADCAST_END_FAILED and disconnects.
                if (c_uuid == CharacteristicUuid.GROUP_CONTROL_BROADCAST) {
                    if (error == null) {
                        throw new IllegalStateException("MasterGattListener : onWriteWithoutResponse : success = false, error == null !!");
                    } else {
                        notifyEndError(PartyConnectDissolveSequenceError.WRITE_GROUP_CONTROL_BROADCAST_END_FAILED);
                        disconnectMaster();
                    }
                } else {
                    // A failed write to any other characteristic of the service reports
                    // OTHER_ERROR and starts no disconnect.
                    notifyError(PartyConnectDissolveSequenceError.OTHER_ERROR);
                }
                return;
            } else {

                if (s_uuid != ServiceUuid.PARTY_CONNECT_SERVICE) {
                    SpLog.debug(tag, "* s_uuid != VALID_SERVICE_UUID");
                    return;
                }

                // Only a successful write to GROUP_CONTROL_BROADCAST counts as the End command.
                // After it the sequence waits for GroupStatusBroadcast notifications in onNotify.
                if (c_uuid != CharacteristicUuid.GROUP_CONTROL_BROADCAST) {
                    SpLog.warn(tag, "* s_uuid = " + s_uuid + ", c_uuid != CharacteristicUuid.GROUP_CONTROL_BROADCAST");
                    return;
                }
                // EndコマンドのWrite 成功
                notifyEndWritten();
            }
        }

        // RoleOfDevice(Single)を読み取る
        @Override
        public void onRead(boolean success, Characteristic ch, GattError error) {
            SpLog.debug(tag, "onRead(success = " + success + ", ch = " + (ch == null ? "NULL" : ch.getCharacteristicUuid()) + ", error = " + (error == null ? "NONE" : error.name()) + ")");
            // A read result with no characteristic is ignored, so no callback fires for it.
            if (ch == null) {
                SpLog.warn(tag, "c == null");
                return;
            }

            // PartyConnect以外関知しない
            if (ch.getServiceUuid() != ServiceUuid.PARTY_CONNECT_SERVICE) {
                SpLog.warn(tag, "* s_uuid != VALID_SERVICE_UUID");
                return;
            }

            // Every failed read in the service ends with a disconnect. A failed RoleOfDevice read
            // reports READ_ROLE_OF_DEVICE_FAILED; any other characteristic reports OTHER_ERROR.
            if (!success) {
                if (ch.getCharacteristicUuid() != CharacteristicUuid.ROLE_OF_DEVICE) {
                    // RoleOfDeviceの読み取り以外関知しない
                    notifyError(PartyConnectDissolveSequenceError.OTHER_ERROR);
                    disconnectMaster();
                    return;
                }
                // RoleOfDeviceの読み取り失敗 (onRoleReadError)
                notifyRoleReadError(PartyConnectDissolveSequenceError.READ_ROLE_OF_DEVICE_FAILED);
                disconnectMaster();
            } else {

                // On success the type of the object decides the branch, not its UUID.
                if (ch instanceof RoleOfDevice) {
                    // RoleOfDeviceを読み取る（Singleチェック）
                    RoleOfDeviceValue value = ((RoleOfDevice) ch).getRole();

                    // Any role other than SINGLE, for example a value still showing group
                    // membership, is reported as READ_ROLE_OF_DEVICE_WRONG_ROLE.
                    if (value != RoleOfDeviceValue.SINGLE) {
                        // RoleOfDeviceの読み取り完了 (Wrong Role)
                        notifyRoleReadError(PartyConnectDissolveSequenceError.READ_ROLE_OF_DEVICE_WRONG_ROLE);
                        disconnectMaster();
                    } else {
                        // RoleOfDeviceの読み取り完了 (Single) (onRoleVerified)
                        notifyRoleVerified();
                        // A successful check also disconnects; this is the normal end of the
                        // sequence.
                        disconnectMaster();
                    }
                } else {
                    // RoleOfDeviceの読み取り以外関知しない
                    notifyError(PartyConnectDissolveSequenceError.OTHER_ERROR);
                }
            }
        }

        @Override
        public void onIndicate(Characteristic ch) {
            SpLog.verbose(tag, "onIndicate(ch = " + ch.getCharacteristicUuid() + ")");
        }

        @Override
        public void onRssiRead(boolean success, int rssi, GattError error) {
            SpLog.verbose(tag, "onRssiRead(success = " + success + ", rssi = " + rssi + ", error = " + (error == null ? "NONE" : error.name()) + ")");
        }

        /**
         * Chooses the next step from the (result, value) pair. (SUCCESS, ENDING) reports onEnding
         * and keeps waiting. (SUCCESS, IDLE) reports onIdle and then requests the RoleOfDevice
         * read. (FAIL, ENDING) reports the failure and disconnects. (FAIL, IDLE) reports the
         * failure without disconnecting. Any other pair, or a result that is neither SUCCESS nor
         * FAIL, reports GROUP_STATUS_UNEXPECTED_RESULT_VALUE. A notification from any other
         * characteristic is only logged.
         */
        @Override
        public void onNotify(Characteristic ch) {
            SpLog.debug(tag, "onNotify(ch = " + ch.getCharacteristicUuid() + ")");
            // GroupStatusBroadcastの通知を受け取る
            if (ch instanceof GroupStatusBroadcast) {
                GroupStatusResult result = ((GroupStatusBroadcast) ch).getGroupStatusResult();
                GroupStatusBroadcastValue value = ((GroupStatusBroadcast) ch).getGroupStatusBroadcastValue();
                if (result == GroupStatusResult.SUCCESS) {
                    switch (value) {
                        case ENDING:
                            // Ending通知 (notifyEnding)
                            notifyEnding();
                            break;
                        case IDLE:
                            // Idle通知 (notifyIdle)
                            notifyIdle();

                            // The local variable reads the outer device field; the inner class
                            // declares no field of its own with that name.
                            BleDevice device = PartyConnectDissolveSequence.this.device;
                            // RoleOfDeviceの読み取り要求
                            if (!device.readCharacteristic(ServiceUuid.PARTY_CONNECT_SERVICE, CharacteristicUuid.ROLE_OF_DEVICE)) {
                                // RoleOfDeviceの読み取り拒否  (onRoleReadError)
                                notifyRoleReadError(PartyConnectDissolveSequenceError.READ_ROLE_OF_DEVICE_REJECTED);
                                disconnectMaster();
                            } else {
                                SpLog.debug(tag, "* readCharacteristic(s_uuid = " + ServiceUuid.PARTY_CONNECT_SERVICE + ", c_uuid = " + CharacteristicUuid.ROLE_OF_DEVICE + ") : SUCCESS");
                            }

                            // RoleOfDeviceの成功・失敗は別イベントの通知となるため、ここでは処理のまま継続
                            break;
                        default:
                            notifyError(PartyConnectDissolveSequenceError.GROUP_STATUS_UNEXPECTED_RESULT_VALUE);
                            break;
                    }
                } else if (result == GroupStatusResult.FAIL) {
                    switch (value) {
                        case ENDING:
                            // GroupStatusBroadcast(Ending, Failure) (notifyEndingFailed)
                            notifyEndingFailed();
                            disconnectMaster();
                            break;
                        case IDLE:
                            // GroupStatusBroadcast(Idle, Failure) (notifyIdleFailed)
                            notifyIdleFailed();
                            break;
                        default:
                            notifyError(PartyConnectDissolveSequenceError.GROUP_STATUS_UNEXPECTED_RESULT_VALUE);
                            break;
                    }
                } else {
                    SpLog.warn(tag, "* result = " + result + ", value = " + value);
                    notifyError(PartyConnectDissolveSequenceError.GROUP_STATUS_UNEXPECTED_RESULT_VALUE);
                }
            } else {
                SpLog.warn(tag, "* Unexpected onNotify : c = " + ch.getCharacteristicUuid());
            }
        }

        // Subscribed, EndコマンドのWriteリクエスト
        @Override
        public void onNotificationStateChange(boolean success, ServiceUuid s_uuid, CharacteristicUuid c_uuid, GattError error, boolean enabled) {
            // Handles the result of the subscribe request made in MasterConnectListener.
            SpLog.debug(tag, "onNotificationStateChange(success = " + success + ", s_uuid = " + s_uuid + ", c_uuid = " + c_uuid + ", error " + (error == null ? "NONE" : error.name()) + ")");

            // Failures for anything other than GroupStatusBroadcast in PARTY_CONNECT_SERVICE are
            // ignored without a callback.
            if (!success) {
                if (s_uuid != ServiceUuid.PARTY_CONNECT_SERVICE || c_uuid != CharacteristicUuid.GROUP_STATUS_BROADCAST) {
                    return;
                }
                // Subscribe (GroupStatusBroadcast) 失敗
                notifySubscribeError(PartyConnectDissolveSequenceError.SUBSCRIBE_GROUP_STATUS_BROADCAST_FAILED);
                disconnectMaster();
            } else {
                // Subscribed (GroupStatusBroadcast)
                notifySubscribed();
                // On success neither the UUIDs nor the enabled flag are checked, so any successful
                // notification-state change counts as the subscription and sends the End command.
                GroupControlBroadcast writeCh = new GroupControlBroadcast();
                writeCh.setServiceUuid(partyConnectService);
                writeCh.setGroupControlValue(GroupControlValue.END);

                // A false return means the write request was not accepted and is reported as
                // REJECTED. A write that is accepted but then fails comes back later through
                // onWriteWithoutResponse and onWrite as FAILED.
                if (!device.writeCharacteristicWithoutResponse(writeCh)) {
                    notifyEndError(PartyConnectDissolveSequenceError.WRITE_GROUP_CONTROL_BROADCAST_END_REJECTED);
                    disconnectMaster();
                    return;
                } else {
                    SpLog.debug("MasterConnectListener", "* writeCharacteristicWithoutResponse : GroupControl(End) : SUCCESS");
                }
            }
        }
    }

    // マスターとの接続完了待ち
    private class MasterConnectListener implements GattConnectListener {

        /**
         * Handles the result of startSequence's connect call.
         */
        @Override
        public void onConnected(boolean success, GattError error) {
            SpLog.debug("MasterConnectListener", "onConnected(success = " + success + ", error = " + (error == null ? "NONE" : error.name()) + ")");
            // A failed connect only reports the error and does not schedule a disconnect. A
            // failure with no error object throws IllegalStateException.
            if (!success) {
                if (error == null) {
                    throw new IllegalStateException("MasterConnectionListener : onConnected : success = false, error == null !!");
                } else {
                    logError(error);
                    notifyConnectFailed(error);
                }
            } else {
                // Connected (onConnected)
                notifyConnected();

                // Subscribe (GroupStatusBroadcast)
                if (!device.setCharacteristicNotification(ServiceUuid.PARTY_CONNECT_SERVICE, CharacteristicUuid.GROUP_STATUS_BROADCAST, true)) {
                    // Subscribe rejected
                    notifySubscribeError(PartyConnectDissolveSequenceError.SUBSCRIBE_GROUP_STATUS_BROADCAST_REJECTED);
                    // setCharacteristicNotification returned false, so no
                    // onNotificationStateChange will follow. The REJECTED error and a disconnect
                    // are reported from here instead.
                    disconnectMaster();
                } else {
                    SpLog.debug("MasterConnectListener", "* changeNotificationState : GROUP_STATUS : SUCCESS");
                }
            }
        }
    }

    // マスターとの切断結果
    private class MasterDisconnectListener implements GattDisconnectListener {

        /**
         * Receives the result of every disconnect scheduled by disconnectMaster. A failure with no
         * error object throws IllegalStateException; otherwise the error is logged and passed on.
         */
        @Override
        public void onDisconnected(boolean success, GattError error) {
            SpLog.debug("MasterDisconnectListener", "onDisconnected(success = " + success + ", error = " + (error == null ? "NONE" : error.name()) + ")");
            if (!success) {
                if (error == null) {
                    throw new IllegalStateException("MasterDisconnectListener : onDisconnected : success = false, error == null !!");
                } else {
                    logError(error);
                    notifyDisconnectFailed(error);
                }
            } else {
                notifyDisconnected();
            }
        }
    }
}
