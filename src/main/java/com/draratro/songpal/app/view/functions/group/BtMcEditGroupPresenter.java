/*
 * Drives the separate-all flow for a Bluetooth speaker group from an edit view. separateAll sets
 * the app state to OOBE, shows progress and starts a BLE scan. Detecting the master stops the scan
 * and runs disbandGroup, which starts a BtSpeakerAddDissolveSequence on that device's BLE handle.
 * The sequence listener sends any failure to onGroupDisbandingError and a completed disconnect to
 * logging plus dismissAndFinish; both reset the app state to NORMAL. cancelTask,
 * stopDeviceDetection and onClose let the view stop the work, and the change-sound methods only
 * forward to the fragment.
 */
package com.draratro.songpal.app.view.functions.group;

import android.os.Build;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.BtMcGroupLog;
import com.draratro.songpal.app.actionlog.StereoPairGroupLog;
import com.draratro.songpal.app.controller.group.BLEDeviceDetection;
import com.draratro.songpal.app.model.group.BtMcGroupModel;
import com.draratro.songpal.app.permission.PermissionUtil;
import com.draratro.songpal.app.util.DebugToast;
import com.draratro.songpal.ble.client.BleDevice;
import com.draratro.songpal.ble.client.GattError;
import com.draratro.songpal.ble.logic.BtSpeakerAddDissolveSequence;
import com.draratro.songpal.ble.logic.BtSpeakerAddDissolveSequenceError;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.util.SpLog;

public class BtMcEditGroupPresenter {

    private static final String TAG = BtMcEditGroupPresenter.class.getSimpleName();

    /**
     * Declared as BtEditGroupView, but several methods cast it to BtEditSelectionFragment or
     * BtMcEditSelectionFragment, so those paths throw ClassCastException unless the view is that
     * class.
     */
    BtEditGroupView view;
    /**
     * Non-null once a sequence has been created. Only the error path resets it to null;
     * cancelTask, onClose and onDisconnected release it but keep the reference.
     */
    private BtSpeakerAddDissolveSequence dissolveSequence;
    private BLEDeviceDetection deviceDetection;
    private StereoPairGroupLog stereoPairLog;
    private BtMcGroupLog groupLog;

    public BtMcEditGroupPresenter(BtEditGroupView view, FoundationService foundationService, Device device) {
        this.view = view;

        deviceDetection = new BLEDeviceDetection(
                BLEDeviceDetection.ScanGroupType.BTMC,
                device,
                foundationService);

        BtMcGroupModel groupModel = foundationService.getBtMcGroupModel(device.getId());

        // group log
        if (device.getTandem() != null) {
            // At most one of groupLog and stereoPairLog is set: the multichannel capability is
            // checked first, and both stay null when there is no Tandem or when the device has
            // neither capability.
            if (device.getTandem().getCapability().isBtMcGroup()) {
                groupLog = BtMcGroupLog.create(foundationService.getFoundation(), groupModel, device);
            } else if (device.getTandem().getCapability().isBtStereoPair()) {
                stereoPairLog = StereoPairGroupLog.create(foundationService.getFoundation(), groupModel, device);
            }
        }
    }

    /**
     * The ungrouping log entry is written before the permission check, so it is recorded even when
     * the BLUETOOTH_CONNECT check makes this return without starting anything.
     */
    private void disbandGroup(Device device) {
        SpLog.debug(TAG, "disbandGroup");

        if (groupLog != null) {
            groupLog.logUngrouping();
        } else if (stereoPairLog != null) {
            stereoPairLog.logUngrouping();
        }

        if (!PermissionUtil.isBluetoothConnectGranted()) {
            SpLog.debug(TAG, "disbandGroup BLUETOOTH_CONNECT not granted");
            return;
        }

        // The null check allows one sequence per presenter at a time; a device with no BLE handle
        // starts nothing.
        if (dissolveSequence == null) {
            BleDevice bleDevice = device.getBleDevice();
            if (bleDevice != null) {
                dissolveSequence = BtSpeakerAddDissolveSequence.create(bleDevice, dissolveEventListener);
                dissolveSequence.start();
            }
        }
    }

    /**
     * Only master detection acts; the single, multichannel, party-connect and party-chain
     * callbacks do nothing here.
     */
    private BLEDeviceDetection.DeviceDetectionListener deviceDetectionListener
            = new BLEDeviceDetection.DeviceDetectionListener() {

        @Override
        public void onMasterDetected(Device linkedDevice) {
            SpLog.debug(TAG, "onTargetDeviceDetected");

            // Scanning stops and the listener is cleared before disbanding; the dissolveSequence
            // null check also keeps a repeated detection from starting a second sequence.
            deviceDetection.stopBleScan();
            deviceDetection.clearListener();

            disbandGroup(linkedDevice);
        }

        @Override
        public void onSingleDetected(Device linkedDevice) {
        }

        @Override
        public void onBtMultichannelDetected(Device linkedDevice) {
        }

        @Override
        public void onPartyConnectDetected(Device linkedDevice) {
        }

        @Override
        public void onWirelessPartyChainDetected(Device linkedDevice) {
        }

        @Override
        public void onScanTimeout() {
            SpLog.warn(TAG, "onTimeoutOccurred");

            deviceDetection.stopBleScan();

            DebugToast.logDebugMessage(SongPal.getContext(),
                    "[BtSpkAdd] BLE Device Detection Timeout");
            view.hideProgressDialog();
            view.showError();
        }
    };

    /**
     * Intermediate successes only log. Every failure callback goes to onGroupDisbandingError, and
     * onDisconnected is the only path that finishes the screen as a success.
     */
    private final BtSpeakerAddDissolveSequence.EventListener dissolveEventListener
            = new BtSpeakerAddDissolveSequence.EventListener() {

        @Override
        public void onConnected() {
            SpLog.debug(TAG, "onGattConnectedSuccessBtSpeakerAdd");
        }

        @Override
        public void onReadFailed(BtSpeakerAddDissolveSequenceError error) {
            SpLog.debug(TAG, "onReadRoleOfDeviceFailureBtSpeakerAdd");
            onGroupDisbandingError();
        }

        @Override
        public void onRoleVerified() {
            SpLog.debug(TAG, "onReadRoleOfDeviceSuccessBtSpeakerAdd");
        }

        @Override
        public void onSubscribeFailed(BtSpeakerAddDissolveSequenceError error) {
            SpLog.debug(TAG, "onGroupStatusBtSpeakerAddSubscribeFailure");
            onGroupDisbandingError();
        }

        @Override
        public void onSubscribed() {
            SpLog.debug(TAG, "onGroupStatusBtSpeakerAddSubscribeSuccess");
        }

        @Override
        public void onGattError(GattError error) {
            SpLog.debug(TAG, "onGattConnectedFailureBtSpeakerAdd");
            onGroupDisbandingError();
        }

        @Override
        public void onWriteFailed(BtSpeakerAddDissolveSequenceError error) {
            SpLog.debug(TAG, "onGroupControlEndFailureBtSpeakerAdd");
            onGroupDisbandingError();
        }

        @Override
        public void onWriteSucceeded() {
            SpLog.debug(TAG, "onGroupControlEndSuccessBtSpeakerAdd");
        }

        @Override
        public void onIdleFailed(BtSpeakerAddDissolveSequenceError error) {
            SpLog.debug(TAG, "onDissolvingFailureBtSpeakerAdd");
            onGroupDisbandingError();
        }

        @Override
        public void onEnded() {
            SpLog.debug(TAG, "onDissolvingSuccessBtSpeakerAdd");
        }

        @Override
        public void onDisconnectError(GattError error) {
            SpLog.debug(TAG, "onGattDisconnectedFailureBtSpeakerAdd");
            onGroupDisbandingError();
        }

        // Resets the app state before finishing, then logs through whichever log the constructor
        // created; the released sequence stays in the field.
        @Override
        public void onDisconnected() {
            SpLog.debug(TAG, "onGattDisconnectedSuccessBtSpeakerAdd");
            setSongPalActive(false);

            if (dissolveSequence != null) {
                dissolveSequence.release();
            }

            if (groupLog != null) {
                groupLog.logUngrouped();
            } else if (stereoPairLog != null) {
                stereoPairLog.logUngrouped();
            }

            ((BtEditSelectionFragment) view).dismissAndFinish();
        }

        @Override
        public void onEndingFailed(BtSpeakerAddDissolveSequenceError error) {
            SpLog.debug(TAG, "onDissolvedFailureBtSpeakerAdd");
            onGroupDisbandingError();
        }

        @Override
        public void onEndingStarted() {
            SpLog.debug(TAG, "onDissolvedSuccessBtSpeakerAdd");
        }

        @Override
        public void onError(BtSpeakerAddDissolveSequenceError error) {
            SpLog.debug(TAG, "onErrorOccurredBtSpeakerAdd");
            onGroupDisbandingError();
        }
    };

    /**
     * Nulling the field here lets a later disbandGroup start a new sequence, which the other
     * release paths do not allow.
     */
    private void onGroupDisbandingError() {
        SpLog.warn(TAG, "groupDisbandingError");

        setSongPalActive(false);
        if (dissolveSequence != null) {
            dissolveSequence.release();
            dissolveSequence = null;
        }
        ((BtEditSelectionFragment) view).onSeparationFailed();
    }

    /**
     * true maps to AppState.OOBE and false to AppState.NORMAL; only separateAll passes true.
     */
    private void setSongPalActive(boolean isActive) {
        ((SongPal) (SongPal.getContext())).setAppState(isActive ? SongPal.AppState.OOBE : SongPal.AppState.NORMAL);
    }

    /**
     * Unlike onClose, this leaves the BLE scan and its listener in place.
     */
    void cancelTask() {
        SpLog.debug(TAG, "cancelTask");

        setSongPalActive(false);
        if (dissolveSequence != null) {
            dissolveSequence.release();
        }
    }

    /**
     * Stops scanning and hides progress without changing the app state or any running dissolve
     * sequence.
     */
    void stopDeviceDetection() {
        deviceDetection.clearListener();
        deviceDetection.stopBleScan();
        view.hideProgressDialog();
    }

    void onChangeSoundSelected() {
        SpLog.debug(TAG, "onBtMcChangeSoundSelected");
        ((BtMcEditSelectionFragment)view).showChangeSoundScreen();
    }

    void onSpChangeSoundSelected() {
        SpLog.debug(TAG, "onBtSpChangeSoundSelected");
        ((BtMcEditSelectionFragment)view).showSpChangeSoundScreen();
    }

    /**
     * Full teardown: resets the app state, detaches and stops detection, and releases any
     * sequence.
     */
    void onClose() {
        SpLog.debug(TAG, "onClose");
        setSongPalActive(false);

        deviceDetection.clearListener();
        deviceDetection.stopBleScan();

        if (dissolveSequence != null) {
            dissolveSequence.release();
        }
    }

    /**
     * Below Android 12 (API level S) the fragment's permission check runs first; from S onward the
     * separate-all dialog is shown directly.
     */
    void showEditOptions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            ((BtEditSelectionFragment)view).checkPermissionAndProceed();
        } else {
            view.showSeparateAllDialog();
        }
    }

    /**
     * The app state is set before scanning so it covers the whole flow; 10 is passed as the scan
     * timeout.
     */
    void separateAll() {
        SpLog.debug(TAG, "separateAll");
        setSongPalActive(true);
        view.showProgressDialog();

        deviceDetection.setListener(deviceDetectionListener);
        deviceDetection.startScanWithTimeout(10);
    }
}
