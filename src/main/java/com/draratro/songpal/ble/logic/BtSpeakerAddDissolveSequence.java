/*
 * Drives a dissolve sequence over BLE GATT against one device and reports each step to an
 * EventListener. start() connects; on connect it writes GroupControl END without response, on that
 * write's success subscribes to GroupStatus notifications, and on a successful IDLE notification
 * reads RoleOfDevice, accepting only SINGLE. Three inner listeners react to device callbacks and
 * chain the next request, and many failures report an error and then call disconnect(). The
 * eventListener field is shared between callback threads and release(), so every notify helper and
 * release() synchronize on the sequence object.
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
import com.draratro.songpal.ble.client.characteristic.RoleOfDevice;
import com.draratro.songpal.ble.client.param.GroupControlValue;
import com.draratro.songpal.ble.client.param.GroupStatusResult;
import com.draratro.songpal.ble.client.param.GroupStatusValue;
import com.draratro.songpal.ble.client.param.RoleOfDeviceValue;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

public class BtSpeakerAddDissolveSequence {

    private static final String TAG = "BtSpeakerAddDissolveSequence";

    /**
     * Cleared by release(); every notify helper checks it for null, so events after release are
     * dropped.
     */
    private EventListener eventListener;

    private final BleDevice device;

    /**
     * gattListener and disconnectListener are registered in the constructor and removed by
     * release() using these same instances; connectListener goes only to device.connect().
     */
    private final GattListener gattListener = new MasterGattListener();
    private final GattConnectListener connectListener = new MasterConnectListener();
    private final GattDisconnectListener disconnectListener = new MasterDisconnectListener();

    /**
     * Every request targets this service; write and read callbacks naming another service are
     * ignored.
     */
    private static final ServiceUuid serviceUuid = ServiceUuid.BT_MULTI_AUDIO_SERVICE;

    /**
     * Construction already registers the GATT and disconnect listeners on the device, before
     * start() is called.
     */
    public static BtSpeakerAddDissolveSequence create(BleDevice device,
                                                      EventListener listener) {
        return new BtSpeakerAddDissolveSequence(device, listener);
    }

    private BtSpeakerAddDissolveSequence(BleDevice device, EventListener listener) {
        this.device = device;
        device.addGattListener(gattListener);
        device.addDisconnectListener(disconnectListener);
        eventListener = listener;
    }

    /**
     * Only opens the connection; the rest of the sequence is driven from
     * MasterConnectListener.onConnected.
     */
    public void start() {
        SpLog.debug(TAG, "startSequence()");
        device.connect(connectListener);
    }

    /**
     * Synchronized with the notify helpers, so once it returns no further EventListener call is
     * made; it does not disconnect the device.
     */
    public synchronized void release() {
        eventListener = null;
        device.removeGattListener(gattListener);
        device.removeDisconnectListener(disconnectListener);
    }

    /**
     * The optional wait and the disconnect run inside a task passed to ThreadProvider.execute. For
     * models matched by GattConditionUtil, for example HAS_SRS with type 0, the task first sleeps
     * disconnectWaitMsec (1500 ms by default). An interrupt is only logged and the disconnect
     * still happens; the result arrives at MasterDisconnectListener.
     */
    public void disconnect() {
        final AdPacketStaticInfo info = device.getAdPacketStaticInfo();
        // Some models need a pause before the GATT disconnection
        if (GattConditionUtil.shouldWaitBeforeDisconnect(info.getModelId(), info.getModelType())) {
            SpLog.debug(TAG, "* wait " + GattConditionUtil.disconnectWaitMsec + " msec before disconnecting.");
            ThreadProvider.execute( () -> {
                    try {
                        Thread.sleep(GattConditionUtil.disconnectWaitMsec);
                    }
                    catch (InterruptedException e) {
                        SpLog.warn(TAG, "* Interrupted while sleep for GATT disconnection : " + e.getLocalizedMessage());
                    }
                device.disconnect(disconnectListener);
                }
            );
        }
        else {
            SpLog.debug(TAG, "* NOT wait begore disconnecting.");
            ThreadProvider.execute( () -> device.disconnect(disconnectListener) );
        }
    }

    /**
     * A successful connection starts the sequence; a failed one reports onGattError and stops
     * without calling disconnect().
     */
    private class MasterConnectListener implements GattConnectListener {

        @Override
        public void onConnected(boolean success, GattError error) {
            SpLog.debug("MasterConnectListener", "onConnected(success = " + success +
                    ", error = " + (error == null ? "NONE" : error.name()) + ")");
            if (!success) {
                if (error != null) {
                    logGattError(error);
                    notifyGattError(error);
                } else {
                    // A failed connection must come with a GattError; a null error is treated as a
                    // broken contract and thrown.
                    throw new IllegalStateException("MasterConnectionListener : onConnected : success = false, error == null !!");
                }
                return;
            } else {
                notifyConnected();
            }

            // A false return from the write call maps to WRITE_GROUP_CONTROL_END_REJECTED, while a
            // failed write callback later maps to WRITE_GROUP_CONTROL_END_FAILED in
            // MasterGattListener.
            final GroupControl control = new GroupControl();
            control.setServiceUuid(serviceUuid);
            control.setGroupControlValue(GroupControlValue.END);
            if (device.writeCharacteristicWithoutResponse(control)) {
                SpLog.debug("MasterConnectListener", "* writeCharacteristicWithoutResponse : GroupControl(End) : SUCCESS");
            } else {
                notifyWriteError(BtSpeakerAddDissolveSequenceError.WRITE_GROUP_CONTROL_END_REJECTED);
                disconnect();
            }
        }
    }

    /**
     * Ends the sequence by reporting onDisconnected, or onDisconnectError with the GattError; like
     * onConnected, it throws if a failure carries no error.
     */
    private class MasterDisconnectListener implements GattDisconnectListener {

        @Override
        public void onDisconnected(boolean success, GattError error) {
            SpLog.debug("MasterDisconnectListener", "onDisconnected(success = " + success +
                    ", error = " + (error == null ? "NONE" : error.name()) + ")");
            if (!success) {
                if (error != null) {
                    logGattError(error);
                    notifyDisconnectError(error);
                } else {
                    throw new IllegalStateException("MasterDisconnectListener : onDisconnected : success = false, error == null !!");
                }
            }
            else {
                notifyDisconnected();
            }
        }
    }

    /**
     * Chains the remaining steps from GATT callbacks: write done leads to subscribe, subscription
     * to onSubscribed, GroupStatus IDLE to a RoleOfDevice read, and the read to the role check.
     */
    private class MasterGattListener implements GattListener {

        private final String tag = MasterGattListener.class.getSimpleName();

        @Override
        public void onWriteWithoutResponse(boolean success, ServiceUuid s_uuid, CharacteristicUuid c_uuid, GattError gattError) {
            SpLog.debug(tag, "onWriteWithoutResponse(success = " + success +
                    ", s_uuid = " + s_uuid +
                    ", c_uuid = " + c_uuid +
                    ", error = " + (gattError == null ? "NONE" : gattError.name()) + ")");

            // A failure on another service is ignored. A GroupControl failure with an error
            // reports END_FAILED and disconnects, and one with a null error throws. A failure on
            // any other characteristic reports OTHER_ERROR without disconnecting.
            if (!success) {
                if (s_uuid != serviceUuid) {
                    SpLog.warn(tag, "* success = false, s_uuid != VALID_SERVICE_UUID");
                    return;
                }
                if (c_uuid == CharacteristicUuid.GROUP_CONTROL) {
                    if (gattError != null) {
                        notifyWriteError(BtSpeakerAddDissolveSequenceError.WRITE_GROUP_CONTROL_END_FAILED);
                        disconnect();
                    } else {
                        throw new IllegalStateException("MasterGattListener : onWriteWithoutResponse : success = false, error == null !!");
                    }
                } else {
                    notifyError(BtSpeakerAddDissolveSequenceError.OTHER_ERROR);
                }
                return;
            }

            // This should be success == true !!
            if (s_uuid != serviceUuid) {
                SpLog.debug(tag, "* s_uuid != VALID_SERVICE_UUID");
                return;
            }

            if (c_uuid != CharacteristicUuid.GROUP_CONTROL) {
                SpLog.warn(tag, "* s_uuid = " + s_uuid + ", c_uuid != CharacteristicUuid.GROUP_CONTROL");
                return;
            }

            notifyWriteSucceeded();
            // The outcome of enabling notifications arrives at onNotificationStateChange.
            if (device.setCharacteristicNotification(serviceUuid, CharacteristicUuid.GROUP_STATUS, true)) {
                SpLog.debug(tag, "* changeNotificationState : GROUP_STATUS : SUCCESS");
            } else {
                // NG
                notifySubscribeError(BtSpeakerAddDissolveSequenceError.SUBSCRIBE_GROUP_STATUS_REJECTED);
                disconnect();
            }
        }

        @Override
        public void onNotify(Characteristic characteristic) {
            SpLog.debug(tag, "onNotify(ch = " + characteristic.getCharacteristicUuid() + ")");

            // Only GroupStatus notifications drive the sequence, and result and value together
            // pick the case. Example: (SUCCESS, IDLE) reports onEnded and reads RoleOfDevice,
            // while (FAIL, IDLE) reports onIdleFailed and leaves the link up.
            if (characteristic instanceof GroupStatus) {
                GroupStatus status = (GroupStatus) characteristic;
                GroupStatusResult result = status.getGroupStatusResult();
                GroupStatusValue value = status.getGroupStatusValue();

                // FAIL with ENDING disconnects; FAIL with IDLE or any other value only reports.
                if (result == GroupStatusResult.FAIL) {
                    switch (value) {
                        case ENDING:
                            notifyEndingFailed();
                            disconnect();
                            break;
                        case IDLE:
                            notifyIdleFailed();
                            break;
                        default:
                            notifyError(BtSpeakerAddDissolveSequenceError.GROUP_STATUS_UNEXPECTED_RESULT_VALUE);
                            break;
                    }
                } else if (result == GroupStatusResult.SUCCESS) {
                    // A SUCCESS with ENDING is reported through notifyEnded and does nothing more;
                    // IDLE is the state that moves the sequence on.
                    switch (value) {
                        case ENDING:
                            notifyEnded();
                            break;
                        case IDLE:
                            notifyIdleReached();
                            if (device.readCharacteristic(serviceUuid, CharacteristicUuid.ROLE_OF_DEVICE)) {
                                SpLog.debug(tag, "* readCharacteristic(s_uuid = " + serviceUuid + ", c_uuid = " + CharacteristicUuid.ROLE_OF_DEVICE + ") : SUCCESS");
                            } else {
                                notifyReadError(BtSpeakerAddDissolveSequenceError.READ_ROLE_OF_DEVICE_REJECTED);
                                disconnect();
                            }
                            break;
                        default:
                            notifyError(BtSpeakerAddDissolveSequenceError.GROUP_STATUS_UNEXPECTED_RESULT_VALUE);
                            break;
                    }
                } else {
                    SpLog.warn(tag, "* result = " + result + ", value = " + value);
                    notifyError(BtSpeakerAddDissolveSequenceError.GROUP_STATUS_UNEXPECTED_RESULT_VALUE);
                }
            } else {
                SpLog.warn(tag, "* Unexpected onNotify : c = " + characteristic.getCharacteristicUuid());
            }
        }

        /**
         * A failure matters only for GroupStatus in this service, and then the sequence
         * disconnects. Any success reports onSubscribed without checking the characteristic or the
         * enable flag.
         */
        @Override
        public void onNotificationStateChange(boolean success, ServiceUuid s_uuid, CharacteristicUuid c_uuid, GattError gattError, boolean enable) {
            SpLog.debug(tag, "onNotificationStateChange(success = " + success +
                    ", s_uuid = " + s_uuid +
                    ", c_uuid = " + c_uuid +
                    ", error " + (gattError == null ? "NONE" : gattError.name()) + ")");

            if (!success) {
                if (s_uuid != serviceUuid) {
                    return;
                }
                if (c_uuid != CharacteristicUuid.GROUP_STATUS) {
                    return;
                }
                notifySubscribeError(BtSpeakerAddDissolveSequenceError.SUBSCRIBE_GROUP_STATUS_FAILED);
                disconnect();
                return;
            }

            notifySubscribed();
        }

        /**
         * This and the next three callbacks take no part in the sequence and are only logged.
         */
        @Override
        public void onIndicate(Characteristic characteristic) {
            SpLog.verbose(tag, "onIndicate(ch = " + characteristic.getCharacteristicUuid() + ")");
        }

        @Override
        public void onWrite(boolean success, ServiceUuid s_uuid, CharacteristicUuid c_uuid, GattError gattError) {
            SpLog.verbose(tag, "onWrite(success = " + success +
                    ", s_uuid = " + s_uuid +
                    ", c_uuid = " + c_uuid +
                    ", error = " + (gattError == null ? "NONE" : gattError.name()) + ")");
        }

        @Override
        public void onMtuChanged(boolean success, int mtu, GattError gattError) {
            SpLog.verbose(tag, "onMtuChanged(success = " + success +
                    ", mtu = " + mtu +
                    ", error = " + (gattError == null ? "NONE" : gattError.name()) + ")");
        }

        @Override
        public void onRssiRead(boolean success, int rssi, GattError gattError) {
            SpLog.verbose(tag, "onRssiRead(success = " + success +
                    ", rssi = " + rssi +
                    ", error = " + (gattError == null ? "NONE" : gattError.name()) + ")");
        }

        /**
         * Final step, checking the RoleOfDevice read issued after IDLE. A null result or one for
         * another service is ignored; a failed read disconnects with READ_ROLE_OF_DEVICE_FAILED or
         * OTHER_ERROR.
         */
        @Override
        public void onRead(boolean success, Characteristic c, GattError gattError) {
            SpLog.debug(tag, "onRead(success = " + success +
                    ", ch = " + (c == null ? "NULL" : c.getCharacteristicUuid()) +
                    ", error = " + (gattError == null ? "NONE" : gattError.name()) + ")");

            if (c == null) {
                SpLog.warn(tag, "c == null");
                return;
            }

            if (c.getServiceUuid() != serviceUuid) {
                SpLog.warn(tag, "* s_uuid != VALID_SERVICE_UUID");
                return;
            }

            if (!success) {
                if (c.getCharacteristicUuid() != CharacteristicUuid.ROLE_OF_DEVICE) {
                    notifyError(BtSpeakerAddDissolveSequenceError.OTHER_ERROR);
                    disconnect();
                } else {
                    notifyReadError(BtSpeakerAddDissolveSequenceError.READ_ROLE_OF_DEVICE_FAILED);
                    disconnect();
                }
                return;
            }

            // Read was succeeded.
            if (c instanceof RoleOfDevice) {
                RoleOfDeviceValue role = ((RoleOfDevice) c).getRole();
                if (role != RoleOfDeviceValue.SINGLE) {
                    notifyReadError(BtSpeakerAddDissolveSequenceError.READ_ROLE_OF_DEVICE_WRONG_ROLE);
                    disconnect();
                    return;
                }

                notifyRoleVerified();
                disconnect();
                return;
            }

            // A successful read of any other characteristic reports OTHER_ERROR and leaves the
            // connection open.
            notifyError(BtSpeakerAddDissolveSequenceError.OTHER_ERROR);
        }
    }

    /**
     * Tolerates null, though both callers pass a non-null error.
     */
    private static void logGattError(GattError gattError) {
        if (gattError != null) {
            SpLog.warn(TAG, "error = " + gattError.toString());
        }
    }

    /**
     * Callbacks run on the thread that calls a notify helper while the sequence's lock is held, so
     * calling release() from inside a callback re-enters the same lock without blocking.
     */
    public interface EventListener {
        void onConnected();
        void onError(BtSpeakerAddDissolveSequenceError error);
        void onGattError(GattError error);

        void onSubscribed();
        void onSubscribeFailed(BtSpeakerAddDissolveSequenceError error);

        void onWriteSucceeded();
        void onWriteFailed(BtSpeakerAddDissolveSequenceError error);

        void onEndingStarted();
        void onEnded();
        void onEndingFailed(BtSpeakerAddDissolveSequenceError error);

        void onIdleFailed(BtSpeakerAddDissolveSequenceError error);

        void onReadFailed(BtSpeakerAddDissolveSequenceError error);
        void onRoleVerified();

        void onDisconnected();
        void onDisconnectError(GattError error);
    }

    /**
     * Each helper locks the sequence and checks eventListener for null, so a call either completes
     * before release() or is dropped after it.
     */
    private synchronized void notifyConnected() {
        if (eventListener == null) return;
        eventListener.onConnected();
    }
    private synchronized void notifyGattError(GattError gattError) {
        if (eventListener == null) return;
        eventListener.onGattError(gattError);
    }
    private synchronized void notifySubscribed() {
        if (eventListener == null) return;
        eventListener.onSubscribed();
    }
    private synchronized void notifySubscribeError(BtSpeakerAddDissolveSequenceError error) {
        if (eventListener == null) return;
        eventListener.onSubscribeFailed(error);
    }
    private synchronized void notifyWriteSucceeded() {
        if (eventListener == null) return;
        eventListener.onWriteSucceeded();
    }
    private synchronized void notifyWriteError(BtSpeakerAddDissolveSequenceError error) {
        if (eventListener == null) return;
        eventListener.onWriteFailed(error);
    }
    private synchronized void notifyError(BtSpeakerAddDissolveSequenceError error) {
        if (eventListener == null) return;
        eventListener.onError(error);
    }
    private synchronized void notifyDisconnected() {
        if (eventListener == null) return;
        eventListener.onDisconnected();
    }
    private synchronized void notifyDisconnectError(GattError error) {
        if (eventListener == null) return;
        eventListener.onDisconnectError(error);
    }
    private synchronized void notifyReadError(BtSpeakerAddDissolveSequenceError error) {
        if (eventListener == null) return;
        eventListener.onReadFailed(error);
    }
    private synchronized void notifyRoleVerified() {
        if (eventListener == null) return;
        eventListener.onRoleVerified();
    }
    /**
     * Supplies GROUP_STATUS_IDLE_FAIL itself rather than taking the error from the caller.
     */
    private synchronized void notifyIdleFailed() {
        if (eventListener == null) return;
        eventListener.onIdleFailed(BtSpeakerAddDissolveSequenceError.GROUP_STATUS_IDLE_FAIL);
    }
    /**
     * Reaching IDLE is reported to the listener as onEnded.
     */
    private synchronized void notifyIdleReached() {
        if (eventListener == null) return;
        eventListener.onEnded();
    }
    /**
     * A successful ENDING is reported to the listener as onEndingStarted.
     */
    private synchronized void notifyEnded() {
        if (eventListener == null) return;
        eventListener.onEndingStarted();
    }
    private synchronized void notifyEndingFailed() {
        if (eventListener == null) return;
        eventListener.onEndingFailed(BtSpeakerAddDissolveSequenceError.GROUP_STATUS_ENDING_FAIL);
    }
}
