/*
 * Drives the dissolving of a BT broadcast group from an edit screen: it scans for the group master
 * over BLE, then runs a dissolve sequence against it. onBluetoothReady picks the next step by
 * Android version, and separateAll shows progress and starts a timed scan with
 * deviceDetectionListener. When the master is found, the scan stops and disbandGroup starts a
 * WpcDissolveSequence. Its listener sends each error callback to onDissolveError and finishes the
 * screen on disconnect. cancelTask, stopScanning and onClose let the view tear down the scan and
 * the sequence.
 */
package com.draratro.songpal.app.view.functions.group;

import android.os.Build;

import androidx.annotation.NonNull;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.BtBcGroupLog;
import com.draratro.songpal.app.controller.group.BLEDeviceDetection;
import com.draratro.songpal.app.util.DebugToast;
import com.draratro.songpal.ble.client.BleDevice;
import com.draratro.songpal.ble.client.GattError;
import com.draratro.songpal.ble.logic.WpcDissolveSequence;
import com.draratro.songpal.ble.logic.WpcDissolveSequenceError;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.util.SpLog;

public class BtBcEditGroupPresenter {

    private static final String TAG = BtBcEditGroupPresenter.class.getSimpleName();
    /**
     * For the failure, finish and permission calls, the view is cast to BtEditSelectionFragment.
     */
    BtEditGroupView view;
    private BLEDeviceDetection deviceDetection;
    /**
     * Null until a master with a BLE device is found; the release and disconnect calls check for
     * null first.
     */
    private WpcDissolveSequence dissolveSequence;
    private BtBcGroupLog groupLog;

    public BtBcEditGroupPresenter(BtEditGroupView view, FoundationService service, Device master) {
        this.view = view;
        // Detection is set up for BTBC group scanning around the given master; no listener is
        // attached until separateAll.
        this.deviceDetection = new BLEDeviceDetection(BLEDeviceDetection.ScanGroupType.BTBC, master, service);
        this.groupLog = new BtBcGroupLog(master);
    }

    /**
     * Callbacks arrive only after separateAll attaches this listener; of the group-type callbacks,
     * only master detection acts.
     */
    private BLEDeviceDetection.DeviceDetectionListener deviceDetectionListener = new BLEDeviceDetection.DeviceDetectionListener() {

        @Override
        public void onScanTimeout() {
            // On timeout the scan stops and the progress dialog is replaced by an error.
            SpLog.warn(TAG, "onTimeoutOccurred");
            deviceDetection.stopBleScan();
            DebugToast.logDebugMessage(SongPal.getContext(), "[WpcDev] Device detection timeout");
            view.hideProgressDialog();
            view.showError();
        }

        @Override
        public void onMasterDetected(Device device) {
            SpLog.debug(TAG, "onTargetDeviceDetected");
            // Scanning is stopped and the listener cleared before dissolving, so later detections
            // do not reach this listener and start a second sequence.
            deviceDetection.stopBleScan();
            deviceDetection.clearListener();
            disbandGroup(device);
        }

        @Override
        public void onBtMultichannelDetected(Device device) {
            // Do nothing. Defined in the interface
        }

        @Override
        public void onSingleDetected(Device device) {
            // Do nothing. Defined in the interface
        }

        @Override
        public void onWirelessPartyChainDetected(Device master) {
            // Do nothing. Defined in the interface
        }

        @Override
        public void onPartyConnectDetected(Device master) {
            // Do nothing. Defined in the interface
        }
    };

    private void disbandGroup(Device master) {
        SpLog.debug(TAG, "disbandGroup");

        // Ungrouping is logged before the attempt; logUngrouped follows only on the disconnect
        // that marks success.
        if(groupLog != null) {
            groupLog.logUngrouping();
        }
        BleDevice bleDevice = master.getBleDevice();
        // Without a BLE device there is nothing to connect to, so the failure path runs at once
        // without creating a sequence.
        if (null == bleDevice) {
            onDissolveError();
        } else {
            dissolveSequence = WpcDissolveSequence.create(bleDevice, dissolveEventListener);
            dissolveSequence.startSequence();
        }
    }

    private void onDissolveError() {
        SpLog.warn(TAG, "groupDissolveError");
        // Releases the sequence if one was started, then tells the fragment that the separation
        // failed.
        if (dissolveSequence != null) {
            dissolveSequence.release();
        }
        ((BtEditSelectionFragment) view).onSeparationFailed();
    }

    /**
     * Every error callback ends in onDissolveError. Success callbacks only log, except
     * onDisconnected, which completes the flow.
     */
    private WpcDissolveSequence.EventListener dissolveEventListener = new WpcDissolveSequence.EventListener() {
        //スレーブデバイスの役割の読み出しに失敗したブロードキャスト
        @Override
        public void onRoleReadError(@NonNull WpcDissolveSequenceError reason) {
            SpLog.debug(TAG, "onReadRoleOfDeviceFailureBroadcast");
            onDissolveError();
        }

        // 想定外のエラーが発生したブロードキャスト
        @Override
        public void onUnexpectedError(@NonNull WpcDissolveSequenceError reason) {
            SpLog.debug(TAG, "onErrorOccurredBroadcast");
            onDissolveError();
        }

        //GATTが切断されたイベントを受信した場合のブロードキャスト
        @Override
        public void onDisconnectError(@NonNull GattError reason) {
            SpLog.debug(TAG, "onGattDisconnectedFailureBroadcast");
            onDissolveError();
        }

        // グループ解散中にエラーが発生したブロードキャスト
        @Override
        public void onIdleFailed(@NonNull WpcDissolveSequenceError e) {
            SpLog.debug(TAG, "onDissolvingFailureBroadcast");
            onDissolveError();
        }

        @Override
        public void onIdle() {
            SpLog.debug(TAG, "onDissolvedSuccessBroadcast");
        }

        @Override
        public void onNotificationEnabled() {
            SpLog.debug(TAG, "onGroupStatusBroadcastSubscribeSuccess");
        }

        // グループ解散中のブロードキャスト
        @Override
        public void onEnding() {
            SpLog.debug(TAG, "onDissolvingSuccessBroadcast");
        }

        //グループの状態の通知の購読に失敗したブロードキャスト
        @Override
        public void onSubscribeError(@NonNull WpcDissolveSequenceError e) {
            SpLog.debug(TAG, "onGroupStatusBroadcastSubscribeFailure");
            onDissolveError();
        }

        //GATT接続が完了したブロードキャスト
        @Override
        public void onConnected() {
            SpLog.debug(TAG, "onGattConnectedSuccessBroadcast");
        }

        //グループ終了の書き込みが成功したブロードキャスト
        @Override
        public void onEndWritten() {
            SpLog.debug(TAG, "onGroupControlEndSuccessBroadcast");
        }

        //GATTが切断されたイベントを受信した場合のブロードキャスト
        // このイベントでグループ解散の完了とする
        @Override
        public void onDisconnected() {
            SpLog.debug(TAG, "onGattDisconnectedSuccessBroadcast");
            if(groupLog != null) {
                groupLog.logUngrouped();
            }
            ((BtEditSelectionFragment) view).dismissAndFinish();
        }

        // ブロードキャストエラーがスレーブデバイスにグループ終了の書き込みを失敗したブロードキャスト
        @Override
        public void onEndWriteError(@NonNull WpcDissolveSequenceError e) {
            SpLog.debug(TAG, "onGroupControlEndFailureBroadcast");
            onDissolveError();
        }

        // ブロードキャストエラーがGATT接続できなかったブロードキャスト
        @Override
        public void onConnectError(@NonNull GattError reason) {
            SpLog.debug(TAG, "onGattConnectedFailureBroadcast");
            onDissolveError();
        }

        // スレーブ側のBLEがシングル状態の為、グループ解散できる状態であることを通知するブロードキャスト
        @Override
        public void onRoleSingle() {
            SpLog.debug(TAG, "onReadRoleOfDeviceSuccessBroadcast");
        }

        // グループ解散が失敗したことを通知するブロードキャスト
        @Override
        public void onEndingFailed(@NonNull WpcDissolveSequenceError e) {
            SpLog.debug(TAG, "onDissolvedFailureBroadcast");
            onDissolveError();
        }
    };

    /**
     * Unlike onClose, this also disconnects from the master after releasing the sequence; it does
     * not touch the scan.
     */
    void cancelTask() {
        SpLog.debug(TAG, "cancelTask");
        if (dissolveSequence != null) {
            dissolveSequence.release();
            dissolveSequence.disconnectMaster();
        }
    }

    /**
     * Stops detection and hides progress without releasing any dissolve sequence.
     */
    void stopScanning() {
        deviceDetection.clearListener();
        deviceDetection.stopBleScan();
        view.hideProgressDialog();

    }

    /**
     * Stops scanning and releases the sequence, but does not hide the progress dialog or
     * disconnect the master.
     */
    void onClose() {
        SpLog.debug(TAG, "onClose");
        deviceDetection.clearListener();
        deviceDetection.stopBleScan();
        if (dissolveSequence != null) {
            dissolveSequence.release();
        }
    }

    void onBluetoothReady() {
        // On Android 12 (API 31, S) and later the separate-all dialog is shown directly; on
        // earlier versions the fragment first checks permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            view.showSeparateAllDialog();
        } else {
            ((BtEditSelectionFragment) view).checkPermissionAndProceed();
        }
    }

    void separateAll() {
        SpLog.debug(TAG, "separateAll");
        // Sets the listener before starting the scan, so an early detection or timeout is not
        // missed.
        view.showProgressDialog();
        deviceDetection.setListener(deviceDetectionListener);
        deviceDetection.startScanWithTimeout(10);
    }
}
