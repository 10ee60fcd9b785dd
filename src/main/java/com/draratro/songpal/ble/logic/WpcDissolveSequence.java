/*
 * Drives one BLE session that dissolves a group for audio streaming, from the master side. The
 * sequence is connect, then subscribe to group-status notifications, then write a group-control
 * END command without response. It then waits for the device to report IDLE, reads the role
 * characteristic to confirm the device is now SINGLE, and disconnects. GATT callbacks arrive on
 * the registered inner listeners, which chain each next request. Every outcome is forwarded to one
 * EventListener through synchronized notify helpers. Any failure that ends the flow also schedules
 * a delayed disconnect.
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

/**
 * WPC Audio Streaming Dissolve Sequence (Master側のみ)
 */
public class WpcDissolveSequence {

    private static final String tag = WpcDissolveSequence.class.getSimpleName();

    /**
     * Service that owns both the status and control characteristics. UUID checks use == because
     * the values are enum constants; the multi-audio service is accepted only for the role read.
     */
    private static final ServiceUuid validServiceUuid = ServiceUuid.BT_BROADCAST_AUDIO_SERVICE;

    /**
     * WPC Audio Streaming Dissolve Sequence 中のAPI実行結果の通知イベント
     */
    public interface EventListener {
        /**
         * In a run where every step succeeds, callbacks come roughly in this order: onConnected,
         * onNotificationEnabled and onEndWritten. Then come status callbacks such as onEnding and
         * onIdle, as the device sends them. Last come onRoleSingle and onDisconnected.
         */
        void onSubscribeError(WpcDissolveSequenceError error);
        void onNotificationEnabled();
        void onEndWriteError(WpcDissolveSequenceError error);
        void onEndWritten();
        void onConnectError(GattError error);
        void onConnected();
        void onDisconnectError(GattError error);
        void onDisconnected();
        void onRoleReadError(WpcDissolveSequenceError error);
        void onRoleSingle();
        void onEnding();
        void onEndingFailed(WpcDissolveSequenceError error);
        void onIdle();
        void onIdleFailed(WpcDissolveSequenceError error);
        void onUnexpectedError(WpcDissolveSequenceError error);
    }

    private final BleDevice device;
    private final GattListener gattListener;
    private final GattConnectListener connectListener;
    private final GattDisconnectListener disconnectListener;

    /**
     * Not final, because release() sets it to null. Every notify helper checks it under the same
     * monitor, so once release() returns, no further events reach the old listener.
     */
    private EventListener listener;

    /**
     * The GATT and disconnect listeners are registered here, so events can arrive from
     * construction on. The connect listener is never added; it is only handed to connect() in
     * startSequence().
     */
    private WpcDissolveSequence(final BleDevice bleDevice, final EventListener listener) {
        device = bleDevice;
        gattListener = new MasterGattListener();
        connectListener = new MasterConnectListener();
        disconnectListener = new MasterDisconnectListener();
        device.addDisconnectListener(disconnectListener);
        device.addGattListener(gattListener);
        this.listener = listener;
    }

    /**
     * WpcDissolveSequenceを生成します
     *
     * @param dest       対象 Bluetooth デバイス
     * @param l         イベントを通知するリスナ
     * @return WPC Audio Streaming Dissolve Sequence
     */
    public static WpcDissolveSequence create(final BleDevice dest, final EventListener l) {
        return new WpcDissolveSequence(dest, l);
    }

    /**
     * WPCシーケンスを開始します
     */
    public void startSequence() {
        SpLog.debug(tag, "startSequence()");
        // Only starts the connection; every later step is triggered from the connect and GATT
        // callbacks.
        device.connect(connectListener);
    }

    /**
     * Detaches the GATT and disconnect listeners and drops the event listener; it neither
     * disconnects nor cancels a disconnect already scheduled. A later onConnected still runs its
     * steps, but its notify calls find a null listener and return.
     */
    public synchronized void release() {
        listener = null;
        device.removeGattListener(gattListener);
        device.removeDisconnectListener(disconnectListener);
    }

    private class MasterGattListener implements GattListener {

        private final String tag = MasterGattListener.class.getSimpleName();

        @Override
        public void onWrite(boolean success, ServiceUuid s_uuid, CharacteristicUuid c_uuid, GattError error) {
            SpLog.verbose(tag, "onWrite(success = " + success
                    + ", s_uuid = " + s_uuid + ", c_uuid = " + c_uuid
                    + ", error = " + (error == null ? "NONE" : error.name()) + ")");
        }

        @Override
        public void onWriteWithoutResponse(boolean success, ServiceUuid s_uuid, CharacteristicUuid c_uuid, GattError error) {
            SpLog.debug(tag, "onWriteWithoutResponse(success = " + success
                    + ", s_uuid = " + s_uuid + ", c_uuid = " + c_uuid
                    + ", error = " + (error == null ? "NONE" : error.name()) + ")");
            if (success) {
                if (s_uuid == validServiceUuid) {
                    if (c_uuid == CharacteristicUuid.GROUP_CONTROL_BROADCAST) {
                        // A successful END write for another service or characteristic is only
                        // logged, so onEndWritten is reported for the control characteristic
                        // alone.
                        notifyEndWritten();
                    } else {
                        SpLog.warn(tag, "* s_uuid = " + s_uuid + ", c_uuid != CharacteristicUuid.GROUP_CONTROL_BROADCAST");
                    }
                } else {
                    SpLog.debug(tag, "* s_uuid != VALID_SERVICE_UUID");
                }
            } else {
                if (s_uuid == validServiceUuid) {
                    if (c_uuid == CharacteristicUuid.GROUP_CONTROL_BROADCAST) {
                        // A failed write is expected to carry an error; a null one throws on the
                        // callback thread instead of being reported.
                        if (error == null) {
                            throw new IllegalStateException("MasterGattListener : onWriteWithoutResponse : success = false, error == null !!");
                        }
                        notifyEndWriteFailed(WpcDissolveSequenceError.WRITE_GROUP_CONTROL_BROADCAST_END_FAILED);
                        disconnectMaster();
                    } else {
                        // A failed write of another characteristic in this service is reported
                        // without disconnecting.
                        notifyUnexpectedError(WpcDissolveSequenceError.OTHER_ERROR);
                    }
                } else {
                    SpLog.warn(tag, "* success = false, s_uuid != VALID_SERVICE_UUID");
                }
            }
        }

        @Override
        public void onNotify(Characteristic c) {
            SpLog.debug(tag, "onNotify(ch = " + c.getCharacteristicUuid() + ")");
            if (c instanceof GroupStatusBroadcast) {
                GroupStatusBroadcast gsb = (GroupStatusBroadcast) c;
                GroupStatusResult result = gsb.getGroupStatusResult();
                GroupStatusBroadcastValue value = gsb.getGroupStatusBroadcastValue();
                // A FAIL with ENDING ends the session, while a FAIL with IDLE is reported and the
                // connection is left open.
                if (result == GroupStatusResult.FAIL) {
                    switch (value) {
                        case ENDING:
                            notifyEndingFailed();
                            disconnectMaster();
                            break;
                        case IDLE:
                            notifyIdleFailed();
                            break;
                        default:
                            notifyUnexpectedError(WpcDissolveSequenceError.GROUP_STATUS_UNEXPECTED_RESULT_VALUE);
                    }
                } else if (result == GroupStatusResult.SUCCESS) {
                    switch (value) {
                        case ENDING:
                            notifyEnding();
                            break;
                        case IDLE:
                            // status(Idle)を受信 => RoleOfDeviceを読み込む
                            notifyIdle();
                            // A false return means the read request was not accepted, so no onRead
                            // will follow and the session is closed here.
                            if (!device.readCharacteristic(ServiceUuid.BT_MULTI_AUDIO_SERVICE, CharacteristicUuid.ROLE_OF_DEVICE)) {
                                notifyRoleReadFailed(WpcDissolveSequenceError.READ_ROLE_OF_DEVICE_REJECTED);
                                disconnectMaster();
                            } else {
                                SpLog.debug(tag, "* readCharacteristic(s_uuid = " + ServiceUuid.BT_MULTI_AUDIO_SERVICE
                                        + ", c_uuid = " + CharacteristicUuid.ROLE_OF_DEVICE + ") : SUCCESS");
                            }
                            break;
                        default:
                            notifyUnexpectedError(WpcDissolveSequenceError.GROUP_STATUS_UNEXPECTED_RESULT_VALUE);
                            break;
                    }
                } else {
                    // A result that is neither SUCCESS nor FAIL is reported as unexpected, with no
                    // disconnect.
                    SpLog.warn(tag, "* result = " + result + ", value = " + value);
                    notifyUnexpectedError(WpcDissolveSequenceError.GROUP_STATUS_UNEXPECTED_RESULT_VALUE);
                }
            } else {
                SpLog.warn(tag, "* Unexpected onNotify : c = " + c.getCharacteristicUuid());
            }
        }

        @Override
        public void onIndicate(Characteristic characteristic) {
            // GroupStatusBroadcast 以外のRead, Indicateには対応しない
            SpLog.verbose(tag, "onIndicate(ch = " + characteristic.getCharacteristicUuid() + ")");
        }

        @Override
        public void onNotificationStateChange(boolean success, ServiceUuid s_uuid, CharacteristicUuid c_uuid, GattError error, boolean isWriteWithoutResponse) {
            SpLog.debug(tag, "onNotificationStateChange(success = " + success
                    + ", s_uuid = " + s_uuid + ", c_uuid = " + c_uuid
                    + ", error " + (error == null ? "NONE" : error.name()) + ")");
            // The success branch does not check which service or characteristic changed, so any
            // successful notification change sends END. Failures react only for the group-status
            // characteristic.
            if (success) {
                // GroupStatus.Notify は ChangeNotificationの返答を受信してから, GroupControl(End) を送信する
                notifyNotificationEnabled();
                GroupControlBroadcast broadcast = new GroupControlBroadcast();
                broadcast.setServiceUuid(validServiceUuid);
                broadcast.setGroupControlValue(GroupControlValue.END);
                // A false return means the write was refused before sending; no
                // onWriteWithoutResponse follows, so the error is reported and the session closed
                // here.
                if (!device.writeCharacteristicWithoutResponse(broadcast)) {
                    notifyEndWriteFailed(WpcDissolveSequenceError.WRITE_GROUP_CONTROL_BROADCAST_END_REJECTED);
                    disconnectMaster();
                } else {
                    // Logged under the connect listener's tag, not this class's tag.
                    SpLog.debug("MasterConnectListener", "* writeCharacteristicWithoutResponse : GroupControl(End) : SUCCESS");
                }
            } else {
                if (s_uuid == validServiceUuid && c_uuid == CharacteristicUuid.GROUP_STATUS_BROADCAST) {
                    notifySubscribeFailed(WpcDissolveSequenceError.SUBSCRIBE_GROUP_STATUS_BROADCAST_FAILED);
                    disconnectMaster();
                }
            }
        }

        @Override
        public void onRead(boolean success, Characteristic c, GattError error) {
            SpLog.debug(tag, "onRead(success = " + success
                    + ", ch = " + (c == null ? "NULL" : c.getCharacteristicUuid()) + ", error = " + (error == null ? "NONE" : error.name()) + ")");
            if (c == null) {
                SpLog.warn(tag, "c == null");
                return;
            }
            ServiceUuid s_uuid = c.getServiceUuid();
            // A read passes if it belongs to the broadcast audio service, or if it is the role
            // characteristic of the multi-audio service. For example, the role read from onNotify
            // passes, while any other multi-audio characteristic is dropped with a warning.
            if (!(s_uuid == validServiceUuid) && !(s_uuid == ServiceUuid.BT_MULTI_AUDIO_SERVICE && c.getCharacteristicUuid() == CharacteristicUuid.ROLE_OF_DEVICE)) {
                SpLog.warn(tag, "* s_uuid != VALID_SERVICE_UUID && !(s_uuid == ServiceUuid.BT_MULTI_AUDIO_SERVICE && c.getCharacteristicUuid() == CharacteristicUuid.ROLE_OF_DEVICE)");
                return;
            }
            if (success) {
                // Only a role value of SINGLE counts as a completed dissolve; any other role is
                // reported as a wrong role. Both paths disconnect.
                if (c instanceof RoleOfDevice) {
                    RoleOfDeviceValue value = ((RoleOfDevice) c).getRole();
                    if (value == RoleOfDeviceValue.SINGLE) {
                        notifyRoleSingle();
                        disconnectMaster();
                    } else {
                        notifyRoleReadFailed(WpcDissolveSequenceError.READ_ROLE_OF_DEVICE_WRONG_ROLE);
                        disconnectMaster();
                    }
                } else {
                    // A successful read of a non-role characteristic in the broadcast service is
                    // reported without disconnecting.
                    notifyUnexpectedError(WpcDissolveSequenceError.OTHER_ERROR);
                }
            } else {
                // Every failed read that passes the filter ends the session; only the error
                // reported differs.
                if (c.getCharacteristicUuid() == CharacteristicUuid.ROLE_OF_DEVICE) {
                    notifyRoleReadFailed(WpcDissolveSequenceError.READ_ROLE_OF_DEVICE_FAILED);
                    disconnectMaster();
                } else {
                    notifyUnexpectedError(WpcDissolveSequenceError.OTHER_ERROR);
                    disconnectMaster();
                }
            }
        }

        @Override
        public void onMtuChanged(boolean success, int mtu, GattError error) {
            SpLog.verbose(tag, "onMtuChanged(success = " + success
                    + ", mtu = " + mtu
                    + ", error = " + (error == null ? "NONE" : error.name()) + ")");
        }

        @Override
        public void onRssiRead(boolean success, int rssi, GattError error) {
            SpLog.verbose(tag, "onRssiRead(success = " + success
                    + ", rssi = " + rssi
                    + ", error = " + (error == null ? "NONE" : error.name()) + ")");
        }
    }

    private class MasterConnectListener implements GattConnectListener {
        @Override
        public void onConnected(boolean success, GattError error) {
            SpLog.debug("MasterConnectListener", "onConnected(success = " + success
                    + ", error = " + (error == null ? "NONE" : error.name()) + ")");
            if (success) {
                notifyConnected();
                // Subscribing is the first GATT step after connecting. Its outcome comes back
                // through onNotificationStateChange, and a false return means the request was
                // refused outright.
                if (!(device.setCharacteristicNotification(validServiceUuid, CharacteristicUuid.GROUP_STATUS_BROADCAST, true))) {
                    notifySubscribeFailed(WpcDissolveSequenceError.SUBSCRIBE_GROUP_STATUS_BROADCAST_REJECTED);
                    disconnectMaster();
                } else {
                    SpLog.debug("MasterConnectListener", "* changeNotificationState : GROUP_STATUS : SUCCESS");
                }
            } else {
                if (error == null) {
                    // A failed connect is expected to carry an error; a null one throws rather
                    // than being reported.
                    throw new IllegalStateException("MasterConnectionListener : onConnected : success = false, error == null !!");
                }
                logError(error);
                // Nothing was connected, so no disconnect is scheduled on this path.
                notifyConnectFailed(error);
            }
        }
    }

    private class MasterDisconnectListener implements GattDisconnectListener {
        @Override
        public void onDisconnected(boolean success, GattError error) {
            SpLog.debug("MasterDisconnectListener", "onDisconnected(success = " + success
                    + ", error = " + (error == null ? "NONE" : error.name()) + ")");
            // The event listener receives onDisconnected only while it is set; the device callback
            // itself stays registered until release().
            if (success) {
                notifyDisconnected();
            } else {
                if (error == null) {
                    throw new IllegalStateException("MasterDisconnectListener : onDisconnected : success = false, error == null !!");
                }
                logError(error);
                notifyDisconnectFailed(error);
            }
        }
    }

    /**
     * Returns at once. A task run through ThreadProvider waits GattConditionUtil.firstWaitMsec and
     * then disconnects, and if that wait is interrupted, it disconnects early. Each call schedules
     * its own disconnect, and the result is delivered to MasterDisconnectListener.
     */
    public void disconnectMaster() {
        SpLog.debug(tag, "disconnectMaster()");
        SpLog.debug(tag, "* wait " + GattConditionUtil.firstWaitMsec + " msec before disconnecting.");
        ThreadProvider.execute(() -> {
            try {
                Thread.sleep(GattConditionUtil.firstWaitMsec);
            } catch (InterruptedException e) {
                SpLog.warn(tag, "* Interrupted while sleep for GATT disconnection : " + e.getLocalizedMessage());
            }
            device.disconnect(disconnectListener);
        });
    }

    /**
     * Like the other notify helpers below, this checks the listener and calls it while holding
     * this object's monitor. A listener that calls release() from another thread during the
     * callback therefore blocks until the callback returns.
     */
    private synchronized void notifyConnectFailed(GattError error) {
        if (listener == null) {
            return;
        }
        listener.onConnectError(error);
    }
    private synchronized void notifyDisconnectFailed(GattError error) {
        if (listener == null) {
            return;
        }
        listener.onDisconnectError(error);
    }
    private synchronized void notifyRoleReadFailed(WpcDissolveSequenceError error) {
        if (listener == null) {
            return;
        }
        listener.onRoleReadError(error);
    }
    private synchronized void notifySubscribeFailed(WpcDissolveSequenceError error) {
        if (listener == null) {
            return;
        }
        listener.onSubscribeError(error);
    }
    private synchronized void notifyEndWriteFailed(WpcDissolveSequenceError error) {
        if (listener == null) {
            return;
        }
        listener.onEndWriteError(error);
    }
    private synchronized void notifyEndingFailed() {
        if (listener == null) {
            return;
        }
        listener.onEndingFailed(WpcDissolveSequenceError.GROUP_STATUS_BROADCAST_ENDING_FAIL);
    }
    private synchronized void notifyIdleFailed() {
        if (listener == null) {
            return;
        }
        listener.onIdleFailed(WpcDissolveSequenceError.GROUP_STATUS_BROADCAST_IDLE_FAIL);
    }
    private synchronized void notifyUnexpectedError(WpcDissolveSequenceError error) {
        if (listener == null) {
            return;
        }
        listener.onUnexpectedError(error);
    }

    private synchronized void notifyConnected() {
        if (listener == null) {
            return;
        }
        listener.onConnected();
    }
    private synchronized void notifyDisconnected() {
        if (listener == null) {
            return;
        }
        listener.onDisconnected();
    }
    private synchronized void notifyNotificationEnabled() {
        if (listener == null) {
            return;
        }
        listener.onNotificationEnabled();
    }
    private synchronized void notifyEndWritten() {
        if (listener == null) {
            return;
        }
        listener.onEndWritten();
    }
    private synchronized void notifyRoleSingle() {
        if (listener == null) {
            return;
        }
        listener.onRoleSingle();
    }
    private synchronized void notifyEnding() {
        if (listener == null) {
            return;
        }
        listener.onEnding();
    }
    private synchronized void notifyIdle() {
        if (listener == null) {
            return;
        }
        listener.onIdle();
    }

    /**
     * The null check is a guard only: both callers throw on a null error before calling this.
     */
    private static void logError(GattError error) {
        if (error == null) {
            return;
        }
        SpLog.warn(tag, "error = " + error.toString());
    }
}
