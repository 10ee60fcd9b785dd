/*
 * Disbands a Party Connect group over BLE. The Disband action either hands off to the fragment's
 * permission check below API S (Android 12) or asks the view to show a confirmation dialog, and
 * startSeparateAll then shows progress and scans for the group's master device. Once the master is
 * found, scanning stops and a PartyConnectDissolveSequence runs on the master's BLE device. Every
 * failure callback of that sequence is routed to handleDisbandError, and a successful GATT
 * disconnect is treated as completion. The view is cast to BtEditSelectionFragment for the
 * permission, failure and finish calls, so it must be of that type.
 */
package com.draratro.songpal.app.view.functions.group;

import android.os.Build;

import androidx.annotation.NonNull;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.PartyConnectGroupLog;
import com.draratro.songpal.app.controller.group.BLEDeviceDetection;
import com.draratro.songpal.app.util.DebugToast;
import com.draratro.songpal.ble.client.BleDevice;
import com.draratro.songpal.ble.client.GattError;
import com.draratro.songpal.ble.logic.PartyConnectDissolveSequence;
import com.draratro.songpal.ble.logic.PartyConnectDissolveSequenceError;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.util.SpLog;

/**
 * Handle group editing for Party Connect functional device.
 * Do disband group operation. Inform the result/progress to {@link #view}.
 * */
class PartyConnectEditGroupPresenter {
    private static final String TAG = PartyConnectEditGroupPresenter.class.getSimpleName();

    /**
     * Receives progress, error and finish calls; it must also be a BtEditSelectionFragment for the
     * paths that cast it.
     */
    private BtEditGroupView view;
    /**
     * Scans for the PARTY_CONNECT group around the target device. Its listener is set only while a
     * separation is running.
     */
    private BLEDeviceDetection deviceDetection;
    /**
     * Created once per disband run and null until a master has been detected, which is why every
     * release path checks it first.
     */
    private PartyConnectDissolveSequence dissolveSequence;
    private PartyConnectGroupLog groupLog;

    PartyConnectEditGroupPresenter(@NonNull final BtEditGroupView view,
                                  @NonNull final FoundationService service,
                                  @NonNull final Device targetDevice) {
        this.view = view;
        deviceDetection = new BLEDeviceDetection(
                BLEDeviceDetection.ScanGroupType.PARTY_CONNECT, targetDevice, service);
        groupLog = new PartyConnectGroupLog(targetDevice);
    }

    /**
     * Disband the Party Connect group.
     * */
    private void disbandGroup(@NonNull final Device masterDevice) {
        SpLog.debug(TAG, "disbandGroup");
        // The ungrouping log entry is written before the BLE device check, so it is recorded even
        // when the master has no BLE device and the attempt fails at once.
        groupLog.ungrouping();

        BleDevice bleDevice = masterDevice.getBleDevice();
        if (bleDevice == null) {
            handleDisbandError();
            return;
        }
        //create sequence instance for disband
        dissolveSequence = PartyConnectDissolveSequence.create(bleDevice, dissolveListener);
        dissolveSequence.startSequence();
    }

    /**
     * Error handled related to disband group operation.
     *
     * Release the dissolve sequence if any, then notify the fragment.
     * */
    private void handleDisbandError() {
        SpLog.warn(TAG, "groupDissolveError");
        if (dissolveSequence != null) {
            dissolveSequence.release();
        }
        ((BtEditSelectionFragment) view).onSeparationFailed();
    }

    /**
     * To cancel the disband group operation. Release the
     * {@link PartyConnectDissolveSequence} instance.
     */
    void cancelTask() {
        SpLog.debug(TAG, "cancelTask");
        if (dissolveSequence != null) {
            // Releases the sequence and then asks it to disconnect the master. If no sequence
            // exists yet, cancelling does nothing.
            dissolveSequence.release();
            dissolveSequence.disconnectMaster();
        }
    }

    /**
     * Release device detection instance. Clear listener and stop BLE scanning.
     * Hide showing ProgressDialog if any
     * */
    void releaseDetection() {
        // Unlike onClose, this leaves any dissolve sequence running and also hides the progress
        // dialog.
        deviceDetection.clearListener();
        deviceDetection.stopBleScan();
        view.hideProgressDialog();
    }

    /**
     * Closing scanning instance and release sequence instance.
     * */
    void onClose() {
        SpLog.debug(TAG, "onClose");
        deviceDetection.clearListener();
        deviceDetection.stopBleScan();
        if (dissolveSequence != null) {
            dissolveSequence.release();
        }
    }

    /**
     * Handle the Disband menu click depending on the API level.
     * */
    void onDisbandClicked() {
        // Below API S the fragment's permission path decides how to continue; from S on, the
        // confirmation dialog is shown directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            ((BtEditSelectionFragment) view).checkPermissionAndProceed();
            return;
        }

        view.showSeparateAllDialog();
    }

    /**
     * Start disband group operations with Master device.
     * */
    void startSeparateAll() {
        SpLog.debug(TAG, "separateAll");

        // The listener is attached only here. If no master turns up before startScanWithTimeout
        // expires, the flow ends in onScanTimeout.
        view.showProgressDialog();
        deviceDetection.setListener(detectionListener);
        deviceDetection.startScanWithTimeout(10);
    }

    /**
     * Only the master callback and the timeout act. Single, multichannel, party chain and Party
     * Connect detections are ignored.
     */
    private BLEDeviceDetection.DeviceDetectionListener
            detectionListener = new BLEDeviceDetection.DeviceDetectionListener() {
        @Override
        public void onSingleDetected(@NonNull final Device device) {
        }

        @Override
        public void onBtMultichannelDetected(@NonNull final Device device) {
        }

        @Override
        public void onWirelessPartyChainDetected(@NonNull final Device device) {
        }

        @Override
        public void onPartyConnectDetected(@NonNull final Device device) {
        }

        @Override
        public void onMasterDetected(@NonNull final Device device) {
            SpLog.debug(TAG, "onTargetDeviceDetected");
            // Scanning stops and the listener is cleared before disbanding, so further detections
            // cannot start a second sequence.
            deviceDetection.stopBleScan();
            deviceDetection.clearListener();
            disbandGroup(device);
        }

        @Override
        public void onScanTimeout() {
            SpLog.warn(TAG, "onTimeoutOccurred");
            // A timeout stops the scan but leaves the listener set; the view hides its progress
            // and shows a generic error.
            deviceDetection.stopBleScan();
            DebugToast.logDebugMessage(SongPal.getContext(),
                    "[PartyConnectDev] Device detection timeout");

            view.hideProgressDialog();
            view.showError();
        }
    };

    /**
     * The success steps before the disconnect only log. Each failure callback goes to
     * handleDisbandError, and onDisconnected alone ends the operation.
     */
    private PartyConnectDissolveSequence.EventListener
            dissolveListener = new PartyConnectDissolveSequence.EventListener() {
        /**
         * BLE GATT connection succeed.
         * */
        @Override
        public void onConnected() {
            SpLog.debug(TAG, "onGattConnectedSuccessPartyConnect");
        }

        /**
         * BLE GATT connection failed.
         * */
        @Override
        public void onConnectFailed(@NonNull final GattError gattError) {
            SpLog.debug(TAG, "onGattConnectedFailurePartyConnect");
            handleDisbandError();
        }

        /**
         * BLE GATT disconnect succeed.
         * */
        @Override
        public void onDisconnected() {
            SpLog.debug(TAG, "onGattDisconnectedSuccessPartyConnect");
            // The disconnect is treated as the final step, so this is the only place the ungrouped
            // log entry is written.
            groupLog.ungrouped();
            ((BtEditSelectionFragment) view).dismissAndFinish();
        }

        /**
         * Failed to disconnect BLE device.
         * */
        @Override
        public void onDisconnectFailed(@NonNull final GattError gattError) {
            SpLog.debug(TAG, "onGattDisconnectedFailurePartyConnect");
            handleDisbandError();
        }

        /**
         * Verification role succeed.
         * */
        @Override
        public void onRoleVerified() {
            SpLog.debug(TAG, "onReadRoleOfDeviceSuccessPartyConnect");
        }

        /**
         * Failed to verify role.
         * */
        @Override
        public void onRoleReadError(@NonNull final PartyConnectDissolveSequenceError error) {
            SpLog.debug(TAG, "onReadRoleOfDeviceFailurePartyConnect");
            handleDisbandError();
        }

        /**
         * Subscribe succeed for group status.
         * */
        @Override
        public void onSubscribed() {
            SpLog.debug(TAG, "onGroupStatusPartyConnectSubscribeSuccess");
        }

        /**
         * Failed to subscribe for group status control.
         * */
        @Override
        public void onSubscribeError(@NonNull final PartyConnectDissolveSequenceError error) {
            SpLog.debug(TAG, "onGroupStatusPartyConnectSubscribeFailure");
            handleDisbandError();
        }

        /**
         * Group disbanding.
         * */
        @Override
        public void onEnding() {
            SpLog.debug(TAG, "onDissolvingSuccessPartyConnect");
        }

        @Override
        public void onEndingFailed(@NonNull final PartyConnectDissolveSequenceError error) {
            SpLog.debug(TAG, "onDissolvedFailurePartyConnect");
            handleDisbandError();
        }

        /**
         * Group dissolved without problem.
         * */
        @Override
        public void onIdle() {
            SpLog.debug(TAG, "onDissolvedSuccessPartyConnect");
        }

        @Override
        public void onIdleFailed(@NonNull final PartyConnectDissolveSequenceError error) {
            SpLog.debug(TAG, "onDissolvingFailurePartyConnect");
            handleDisbandError();
        }

        /**
         * Group dissolve key command write successful.
         * */
        @Override
        public void onEndWritten() {
            SpLog.debug(TAG, "onGroupControlEndSuccessPartyConnect");
        }

        /**
         * Failed to write group dissolve key command.
         * */
        @Override
        public void onEndError(@NonNull final PartyConnectDissolveSequenceError error) {
            SpLog.debug(TAG, "onGroupControlEndFailurePartyConnect");
            handleDisbandError();
        }

        /**
         * Catch fail operation error here when trying to disband group.
         * */
        @Override
        public void onError(@NonNull final PartyConnectDissolveSequenceError error) {
            SpLog.debug(TAG, "onErrorOccurredPartyConnect");
            handleDisbandError();
        }
    };
}
