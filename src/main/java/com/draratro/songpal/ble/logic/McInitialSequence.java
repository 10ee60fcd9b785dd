/*
 * Drives the first contact with a BLE device. connectGatt opens the link, and onConnected reads
 * ModelFeatures or NwSettingStatus according to the support flags in the device info. onRead then
 * reports each result and chains to the next read, ending with onSequenceCompleted or with the
 * NwSettingStatus result. Separately, startCheckingProximity polls the remote RSSI on a Timer
 * every 200 ms; each sample returns through onRssiRead into ProximityCheckLogic until proximity is
 * reached or polling fails. All events pass through synchronized notify helpers that drop them
 * once dispose has cleared the listener, and dispose also stops the polling.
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
import com.draratro.songpal.ble.client.characteristic.ModelFeatures;
import com.draratro.songpal.ble.client.characteristic.NwSettingStatus;
import com.draratro.songpal.ble.client.param.ModelFeature;
import com.draratro.songpal.ble.client.param.NwSetupStatus;
import com.draratro.songpal.ble.client.param.SupportedApp;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class McInitialSequence implements GattConnectListener, GattListener, GattDisconnectListener{

    public interface EventListener {

        void onDisconnectFailed(GattError error);

        void onDisconnected();

        void onSequenceCompleted();

        void onConnectFailed(GattError err);

        void onProximityReached();

        void onConnected();

        void onError(McInitialSequenceError err);

        void onNwSettingStatus(Map<SupportedApp, NwSetupStatus> nwSettingStatus);

        void onNwSettingStatusError(McInitialSequenceError error);

        void onProximityLost();

        void onModelFeatures(List<ModelFeature> modelFeatures);

        void onModelFeaturesError(McInitialSequenceError error);
    }

    /**
     * The timer task only requests a reading; the value arrives asynchronously in onRssiRead, not
     * here. Being static, it reaches the sequence only through the listener it is given.
     */
    private static class ReadRssiTimerTask extends TimerTask {

        /**
         * Weak, so the Timer thread does not keep the BleDevice reachable; once the device is
         * collected, the task reports onLostBleDevice instead of reading.
         */
        private final WeakReference<BleDevice> deviceRef;

        private final ReadRssiTimerTaskListener listener;

        ReadRssiTimerTask(final BleDevice device, final ReadRssiTimerTaskListener listener) {
            this.deviceRef = new WeakReference<>(device);
            this.listener = listener;
        }

        @Override
        public void run() {
            BleDevice device = deviceRef.get();
            if (device == null) {
                SpLog.warn(TAG, "mWeakBleDevice.get() == null !!");
                listener.onLostBleDevice();
                return;
            }
            // A false return means the RSSI request was not accepted, which the listener treats as
            // the end of polling.
            if (!device.readRemoteRssi()){
                listener.onFailReadRemoteRssi();
            }
        }
    }

    private interface ReadRssiTimerTaskListener {
        void onLostBleDevice();
        void onFailReadRemoteRssi();
    }

    private static final String TAG = McInitialSequence.class.getSimpleName();

    private static final ServiceUuid MODEL_INFORMATION_SERVICE_UUID = ServiceUuid.MODEL_INFORMATION_SERVICE;

    private static final ServiceUuid NW_SETTING_SERVICE_UUID = ServiceUuid.NW_SETTING_WITH_EXT_APP_SERVICE;

    private final BleDevice device;

    private EventListener listener;

    private Timer timer;

    /**
     * Fed by onRssiRead with samples against the threshold from the device info, and reset
     * whenever cancelTimer runs, including from dispose.
     */
    private final ProximityCheckLogic proximityCheck;

    /**
     * The instance registers with the device before listener is assigned, so a GATT event
     * delivered in between finds a null listener and is dropped.
     */
    private McInitialSequence(final BleDevice device, final EventListener listener) {
        this.device = device;
        this.device.addGattListener(this);
        this.device.addDisconnectListener(this);
        this.listener = listener;
        this.proximityCheck = new ProximityCheckLogic(
                this.device.getDeviceInfo().getRssiThreshold());
    }

    /**
     * Each notify helper copies listener into a local and drops the event when it is null. The
     * helpers are synchronized with dispose, so no event reaches a listener after dispose has
     * returned.
     */
    private synchronized void notifyProximityReached() {
        EventListener tmp = this.listener;
        if (tmp == null) {
            return;
        }
        tmp.onProximityReached();
    }

    private synchronized void notifyModelFeaturesReadRejected(McInitialSequenceError error) {
        EventListener tmp = this.listener;
        if (tmp == null) {
            return;
        }
        tmp.onModelFeaturesError(error);
    }

    private synchronized void notifyModelFeatures(List<ModelFeature> modelFeatureList) {
        EventListener tmp = this.listener;
        if (tmp == null) {
            return;
        }
        tmp.onModelFeatures(modelFeatureList);
    }

    private synchronized void notifyNwSettingReadRejected(McInitialSequenceError error) {
        EventListener tmp = this.listener;
        if (tmp == null) {
            return;
        }
        tmp.onNwSettingStatusError(error);
    }

    private synchronized void notifyNwSettingStatus(Map<SupportedApp, NwSetupStatus> nwSettingStatusList) {
        EventListener tmp = this.listener;
        if (tmp == null) {
            return;
        }
        tmp.onNwSettingStatus(nwSettingStatusList);
    }

    private synchronized void notifySequenceComplete() {
        EventListener tmp = this.listener;
        if (tmp == null) {
            return;
        }
        tmp.onSequenceCompleted();
    }

    /**
     * Only requests the read: true means it was accepted and the value comes back through onRead.
     * False reports READ_NW_SETTING_STATUS_REJECTED through onNwSettingStatusError, and no
     * disconnect follows.
     */
    private void readNwSettingStatus() {
        if(this.device.readCharacteristic(NW_SETTING_SERVICE_UUID, CharacteristicUuid.NW_SETTING_STATUS)) {
            SpLog.debug(TAG, "* readCharacteristic() : NW_SETTING_STATUS : not rejected.");
            return;
        }
        SpLog.warn(TAG, "* Rejected readCharacteristic() : NW_SETTING_STATUS !!");
        notifyNwSettingReadRejected(McInitialSequenceError.READ_NW_SETTING_STATUS_REJECTED);
    }

    /**
     * Same contract as readNwSettingStatus: the value comes through onRead, and a refusal gives
     * READ_MODEL_FEATURES_REJECTED with the link left up.
     */
    private void readModelFeatures() {
        if(this.device.readCharacteristic(MODEL_INFORMATION_SERVICE_UUID, CharacteristicUuid.MODEL_FEATURES)) {
            SpLog.debug(TAG, "* readCharacteristic() : MODEL_FEATURES : not rejected.");
            return;
        }
        SpLog.warn(TAG, "* Rejected readCharacteristic() : MODEL_FEATURES !!");
        notifyModelFeaturesReadRejected(McInitialSequenceError.READ_MODEL_FEATURES_REJECTED);
    }

    /**
     * Stops RSSI polling if it is running and resets proximityCheck. A second call finds timer
     * null and only resets the check.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        proximityCheck.reset();
    }

    private static void logError(GattError newError) {
        if (newError != null) {
            SpLog.warn(TAG, "error = " + newError.toString());
        }
    }

    public static McInitialSequence create(BleDevice device, EventListener listener) {
        return new McInitialSequence(device, listener);
    }

    private synchronized void notifyError(McInitialSequenceError error) {
        EventListener tmp = this.listener;
        if (tmp == null) {
            return;
        }
        tmp.onError(error);
    }

    private synchronized void notifyConnectFailed(GattError newError) {
        EventListener tmp = this.listener;
        if (tmp == null) {
            return;
        }
        tmp.onConnectFailed(newError);
    }

    private synchronized void notifyConnected() {
        EventListener tmp = this.listener;
        if (tmp == null) {
            return;
        }
        tmp.onConnected();
    }

    private synchronized void notifyDisconnectFailed(GattError newError) {
        EventListener tmp = this.listener;
        if (tmp == null) {
            return;
        }
        tmp.onDisconnectFailed(newError);
    }

    private synchronized void notifyDisconnected() {
        EventListener tmp = this.listener;
        if (tmp == null) {
            return;
        }
        tmp.onDisconnected();
    }

    private synchronized void notifyProximityLost() {
        EventListener tmp = this.listener;
        if (tmp == null) {
            return;
        }
        tmp.onProximityLost();
    }

    /**
     * Replaces timer with a new Timer whose task runs at once and then at a fixed rate. Polling
     * stops when onRssiRead sees proximity, when a task reports a lost device or a refused read,
     * or on dispose.
     */
    public void startCheckingProximity() {
        SpLog.debug(TAG, "startCheckingProximity()");
        this.timer = new Timer();
        // Request the remote RSSI every 200 ms
        this.timer.scheduleAtFixedRate(new ReadRssiTimerTask(this.device, new ReadRssiTimerTaskListener() {
            @Override
            public void onLostBleDevice() {
                SpLog.warn(TAG, "onLostBleDevice");
                // Reads timer once into a local because this runs on the Timer thread while
                // cancelTimer may null the field. A null field means polling already stopped, so
                // no proximity-lost event is sent. The field stays set, and a later cancelTimer
                // cancels it again, which Timer allows.
                Timer current = timer;
                if (current == null) {
                    return;
                }
                current.cancel();
                notifyProximityLost();
            }

            @Override
            public void onFailReadRemoteRssi() {
                // Handled like a lost device: a refused RSSI request ends polling and is reported
                // as proximity lost.
                SpLog.warn(TAG, "onFailReadRemoteRssi()");
                Timer current = timer;
                if (current == null) {
                    return;
                }
                current.cancel();
                notifyProximityLost();
            }
        }), 0, (long) 200);
    }

    @Override
    public void onWrite(final boolean isSuccess, final ServiceUuid sUuid, final CharacteristicUuid cUuid, final GattError errorIfAny) {
        SpLog.debug(TAG, "onWrite( success = " + isSuccess + " )");
    }

    @Override
    public void onMtuChanged(final boolean isSuccess, final int mtu, final GattError errorIfAny) {
        SpLog.debug(TAG, "onMtuChanged( success = " + isSuccess + ", mtu = " + mtu + ")");
    }

    @Override
    public void onNotify(final Characteristic changed) {
        SpLog.debug(TAG, "onNotify : s = " + changed.getServiceUuid() + " : c = " + changed.getCharacteristicUuid());
    }

    /**
     * A failed disconnect without an error object is reported as GattError.UNKNOWN, so
     * onDisconnectFailed always receives a non-null error.
     */
    @Override
    public void onDisconnected(boolean isSuccess, GattError errorIfAny) {
        SpLog.debug(TAG, "onDisconnected");
        if (isSuccess) {
            notifyDisconnected();
        } else {
            SpLog.warn(TAG, "* onDisconnected : fail !");
            logError(errorIfAny);
            if (errorIfAny != null) {
                notifyDisconnectFailed(errorIfAny);
            } else {
                notifyDisconnectFailed(GattError.UNKNOWN);
            }
        }
    }


    @Override
    public void onWriteWithoutResponse(final boolean isSuccess, final ServiceUuid sUuid, final CharacteristicUuid cUuid, GattError errorIfAny) {
        SpLog.debug(TAG, "onWriteWithoutResponse( success = " + isSuccess + " )");
    }

    @Override
    public void onNotificationStateChange(final boolean isSuccess, final ServiceUuid service, final CharacteristicUuid characteristic, final GattError errorIfAny, final boolean state) {
        SpLog.debug(TAG, "onNotificationStateChange( success = " + isSuccess + ")");
    }

    /**
     * Each successful sample goes into proximityCheck. On the first positive result, the listener
     * gets onProximityReached and cancelTimer stops the 200 ms polling and resets the check.
     * Failed RSSI reads are ignored here; only a refused request in the timer task ends polling
     * early.
     */
    @Override
    public void onRssiRead(final boolean isSuccess, final int rssi, final GattError errorIfAny) {
        SpLog.debug(TAG, "onRssiRead( success = " + isSuccess + ", rssi = " + rssi + " )");
        if (isSuccess) {
            this.proximityCheck.addRssi(rssi);
            if (this.proximityCheck.isInProximity()) {
                notifyProximityReached();
                cancelTimer();
            }
        }
    }

    @Override
    public void onRead(final boolean isSuccess, final Characteristic readCharacteristic, final GattError errorIfAny) {
        SpLog.debug(TAG, "onRead( success = " + isSuccess + " )");
        // Failures are handled by characteristic. No characteristic gives OTHER_ERROR, while
        // ModelFeatures or NwSettingStatus gives its FAILURE value through its own error callback,
        // and each of these disconnects. A failed read of any other characteristic is dropped
        // without an event.
        if (!isSuccess) {
            if(readCharacteristic == null) {
                logError(errorIfAny);
                notifyError(McInitialSequenceError.OTHER_ERROR);
                disconnectGatt();
            }else if(readCharacteristic instanceof ModelFeatures) {
                logError(errorIfAny);
                notifyModelFeaturesReadRejected(McInitialSequenceError.READ_MODEL_FEATURES_FAILURE);
                disconnectGatt();
            }else if(readCharacteristic instanceof NwSettingStatus) {
                logError(errorIfAny);
                notifyNwSettingReadRejected(McInitialSequenceError.READ_NW_SETTING_STATUS_FAILURE);
                disconnectGatt();
            }
            return;
        }else {
            // A success without a characteristic is handled like a failure, with OTHER_ERROR and a
            // disconnect. A characteristic outside the two read services is only logged, with no
            // event and no disconnect.
            if (readCharacteristic == null) {
                SpLog.warn(TAG, "* onRead() success == true, but Characteristic == null !!");
                logError(errorIfAny);
                notifyError(McInitialSequenceError.OTHER_ERROR);
                disconnectGatt();
                return;
            }else if (!(readCharacteristic.getServiceUuid() == MODEL_INFORMATION_SERVICE_UUID
                    || readCharacteristic.getServiceUuid() == NW_SETTING_SERVICE_UUID)) {
                SpLog.warn(TAG, "* Unexpected ServiceUuid read response received !");
                return;
            }
        }

        // ModelFeatures is read first when supported, so its result decides the next step. For
        // example, with both flags set the order is onConnected, onModelFeatures, then
        // onNwSettingStatus; with only ModelFeatures supported it ends with onSequenceCompleted.
        if (readCharacteristic instanceof ModelFeatures) {
            notifyModelFeatures(((ModelFeatures) readCharacteristic).getModelFeatures());
            if (this.device.getDeviceInfo().isNwSettingStatusSupported()) {
                readNwSettingStatus();
            } else {
                notifySequenceComplete();
            }
        } else if (readCharacteristic instanceof NwSettingStatus) {
            // No onSequenceCompleted follows this result; onNwSettingStatus is the last event on
            // every path that reads it.
            notifyNwSettingStatus(((NwSettingStatus) readCharacteristic).getAppStatuses());
        } else {
            // Reached for a characteristic of one of the two read services that is neither
            // ModelFeatures nor NwSettingStatus.
            notifyError(McInitialSequenceError.READ_UNEXPECTED_CHARACTERISTIC);
            disconnectGatt();
        }
        SpLog.verbose(TAG, "onRead() : LEAVE");
    }

    @Override
    public void onIndicate(final Characteristic changed) {
        SpLog.debug(TAG, "onIndicate : s = " + changed.getServiceUuid() + " : c = " + changed.getCharacteristicUuid());
    }

    @Override
    public void onConnected(boolean isSuccess, GattError errorIfAny) {
        SpLog.debug(TAG, "onConnected( success = " + isSuccess + " )");
        // A failed connect is reported, with a null error turned into GattError.UNKNOWN, and then
        // followed by a disconnect request.
        if (!isSuccess) {
            logError(errorIfAny);
            if (errorIfAny != null) {
                notifyConnectFailed(errorIfAny);
            } else {
                notifyConnectFailed(GattError.UNKNOWN);
            }
            disconnectGatt();
            return;
        }

        notifyConnected();
        // Picks the first read by support flags: ModelFeatures if supported, else NwSettingStatus,
        // else the sequence completes at once, right after onConnected.
        if (this.device.getDeviceInfo().isModelFeaturesSupported()) {
            readModelFeatures();
        } else if (this.device.getDeviceInfo().isNwSettingStatusSupported()) {
            readNwSettingStatus();
        } else {
            notifySequenceComplete();
        }
    }


    /**
     * The connection result drives the rest of the sequence through onConnected.
     */
    public void connectGatt() {
        SpLog.debug(TAG, "connectGatt()");
        this.device.connect(this);
    }

    /**
     * Clears the listener under the notify helpers' lock, unregisters from the device, and stops
     * RSSI polling.
     */
    public synchronized void dispose() {
        this.listener = null;
        this.device.removeGattListener(this);
        this.device.removeDisconnectListener(this);
        cancelTimer();
    }

    /**
     * Queues the disconnect through ThreadProvider instead of calling the device on the current
     * thread; the failure paths of onConnected and onRead use it after reporting their event.
     */
    public void disconnectGatt() {
        SpLog.debug(TAG, "disconnectGatt()");
        ThreadProvider.execute(() -> {
            McInitialSequence.this.device.disconnect(McInitialSequence.this);
        });
    }
}
