/*
 * Drives a screen that scans over BLE for speakers matching a master device and groups one chosen
 * speaker with it. The constructor restores saved state and registers on the event bus; the
 * service-bound event looks up the master and builds a detection whose callbacks feed
 * addPlayerCandidate. start() clears the list and scans under a 10-second timeout that shows a
 * no-devices dialog if nothing arrives. createGroup stops scanning and runs the add/create
 * sequence; after the player count is read it schedules a log task and disconnects the player,
 * then the auto-pairing sequence runs with the phone's stored Bluetooth address. Any failure goes
 * to handleGroupError, which releases the sequences and swaps dialogs a second later.
 */
package com.draratro.songpal.app.view.functions.group.btmcgroup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.BtMcGroupLog;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.StereoPairGroupLog;
import com.draratro.songpal.app.controller.group.BLEDeviceDetection;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.group.BtMcGroupModel;
import com.draratro.songpal.app.permission.PermissionUtil;
import com.draratro.songpal.app.storage.BtAddressPreference;
import com.draratro.songpal.app.util.DebugToast;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.app.view.functions.group.BleDetectedPlayerData;
import com.draratro.songpal.app.view.functions.group.SelectSpeakerAdapter;
import com.draratro.songpal.ble.client.BleDevice;
import com.draratro.songpal.ble.client.GattError;
import com.draratro.songpal.ble.logic.BtSpeakerAddCreateSequence;
import com.draratro.songpal.ble.logic.BtSpeakerAddCreateSequenceError;
import com.draratro.songpal.ble.logic.McAutoPairingSequence;
import com.draratro.songpal.ble.logic.McAutoPairingSequenceError;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.Foundation;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.ThreadProvider;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class BtMcDetectionPresenter implements BtMcDetectionContract.Presenter {
    private static final String TAG = "BtMcDetectionPresenter";

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the presenter; startDetection posts message 0 with a 10000 ms delay and
     * cancelTimeout removes it.
     */
    protected final TimeoutHandler timeoutHandler = new TimeoutHandler(this);

    /**
     * One entry per detected device id, kept duplicate-free by isDetectedPlayer; each entry's
     * checked flag is the selection that selectPlayer, createGroup and the detect button read.
     */
    private ArrayList<BleDetectedPlayerData> playerList = new ArrayList<>();
    private DeviceId deviceId;
    private Device targetDevice;
    private FoundationService service;
    private BLEDeviceDetection bleDetection;
    private BtMcDetectionContract.View view;
    private BtSpeakerAddCreateSequence addSequence;
    private McAutoPairingSequence pairingSequence;
    private BleDevice masterBleDevice;

    /**
     * Set only when the timeout fires with an empty list; while true, start() skips the reset so a
     * restored screen keeps its no-devices state, and onBackground clears it.
     */
    private boolean timedOut = false;
    private boolean grouping = false;
    /**
     * Chooses which log class GroupCreatedTask uses; createGroup sets it from the master's
     * capability.
     */
    private boolean btMcGroup = true;
    /**
     * The master's header image and name are saved in the state so the header can be redrawn after
     * a rebind that no longer finds the master; the name also fills the prompt dialog.
     */
    private int masterResId;
    private String masterDeviceName;

    /**
     * Holds the presenter weakly so a pending delayed message does not keep it alive; if it has
     * been collected, the timeout does nothing.
     */
    private static final class TimeoutHandler extends Handler {
        private final WeakReference<BtMcDetectionPresenter> presenterRef;

        TimeoutHandler(BtMcDetectionPresenter presenter) {
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 0, the detection timeout, is acted on; any other what value is ignored.
            switch (msg.what) {
                case 0:
                    handleTimeout();
                    break;
            }
        }

        private void handleTimeout() {
            SpLog.debug(TAG, "handleTimeout");
            BtMcDetectionPresenter presenter = presenterRef.get();
            if (presenter != null) {
                presenter.handleDetectionTimeout();
            }
        }
    }

    /**
     * Runs on the scheduled executor 2000 ms after the player count is read and logs the grouped
     * event, as a BtMc or a stereo-pair log according to the presenter's btMcGroup at run time. It
     * does nothing if the presenter or service has been collected or the foundation is null.
     */
    private static final class GroupCreatedTask implements Runnable {
        private final WeakReference<BtMcDetectionPresenter> presenterRef;
        private final WeakReference<FoundationService> serviceRef;
        private final DeviceId deviceId;
        private final Device device;

        GroupCreatedTask(BtMcDetectionPresenter presenter, FoundationService service, DeviceId deviceId, Device device) {
            this.presenterRef = new WeakReference<>(presenter);
            this.serviceRef = new WeakReference<>(service);
            this.deviceId = deviceId;
            this.device = device;
        }

        @Override
        public void run() {
            BtMcDetectionPresenter presenter = presenterRef.get();
            FoundationService service = serviceRef.get();
            if (presenter != null && service != null) {
                Foundation foundation = service.getFoundation();
                if (foundation != null) {
                    BtMcGroupModel model = service.getBtMcGroupModel(deviceId);
                    if (presenter.btMcGroup) {
                        BtMcGroupLog.create(foundation, model, device).logGrouped();
                    } else {
                        StereoPairGroupLog.create(foundation, model, device).logGrouped();
                    }
                }
            }
        }
    }

    /**
     * Restores the same keys getState writes; Bundle.getBoolean gives false for a missing key, so
     * a bundle without isbtmcgroup sets btMcGroup false, not the field's default true. Registering
     * on the bus is what lets onSongPalServicesBound arrive, and clear() must unregister.
     */
    BtMcDetectionPresenter(BtMcDetectionContract.View view, DeviceId deviceId, Bundle bundle) {
        this.view = view;
        this.view.setPresenter(this);
        this.deviceId = deviceId;
        if (bundle != null) {
            ArrayList<BleDetectedPlayerData> playerList = bundle.getParcelableArrayList("playerList");
            // A bundle without a list keeps the empty list from the field initializer.
            if(playerList != null) {
                this.playerList = playerList;
            }
            timedOut = bundle.getBoolean("istimeout");
            grouping = bundle.getBoolean("isgrouping");
            btMcGroup = bundle.getBoolean("isbtmcgroup");
            masterDeviceName = bundle.getString("masterDeviceName");
            masterResId = bundle.getInt("masterResId");
        }
        BusProvider.getBus().register(this);
    }

    @Override
    public void clear() {
        SpLog.debug(TAG, "clear");

        cancelTimeout();
        if (bleDetection != null) {
            bleDetection.clearListener();
            bleDetection.stopBleScan();
        }
        if (addSequence != null) {
            addSequence.release();
        }
        BusProvider.getBus().unregister(this);
    }

    @Override
    public Bundle getState() {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("playerList", playerList);
        bundle.putBoolean("istimeout", timedOut);
        bundle.putBoolean("isgrouping", grouping);
        bundle.putBoolean("isbtmcgroup", btMcGroup);
        bundle.putString("masterDeviceName", masterDeviceName);
        bundle.putInt("masterResId", masterResId);
        return bundle;
    }

    @Override
    public void onBackground() {
        SpLog.debug(TAG, "onBackground");

        if (bleDetection != null) {
            bleDetection.stopBleScan();
        }
        timedOut = false;
        cancelTimeout();
    }

    @Override
    public ArrayList<BleDetectedPlayerData> getPlayerList() {
        return playerList;
    }

    @Override
    public boolean selectPlayer(DeviceId deviceId, boolean isIsSelected, boolean isMultiSelect) {
        if (isMultiSelect && isIsSelected) {
            int selectCount = countSelectedPlayers();
            if (selectCount >= 1) {
                view.showMaxDeviceReachedDialog();
                return false;
            }
        }
        BleDetectedPlayerData selectedPlayer = null;
        for (BleDetectedPlayerData playerData : playerList) {
            if (playerData.getDeviceId().equals(deviceId)) {
                selectedPlayer = playerData;
                break;
            }
        }

        if (selectedPlayer == null) {
            SpLog.warn(TAG, "indicated player is not discovered");
            return false;
        }

        // A player seen as already grouped is not checked here; the view asks for confirmation
        // first.
        if (isMultiSelect && isIsSelected && selectedPlayer.isGrouped()) {
            view.showInOtherGroupConfirmationDialog(deviceId);
            return false;
        }

        selectedPlayer.setChecked(isIsSelected);
        updateSelectionState();
        return true;
    }

    @Override
    public void start() {
        SpLog.debug(TAG,"start");

        if (!timedOut) {
            resetDetection();
            view.hideNoDevicesFoundDialog();
            view.hideDetectingDialog();
            view.hideCreateGroupConfirmDialog();

            startDetection();
        }
    }

    @Override
    public boolean isGrouping() {
        return grouping;
    }

    @Override
    public boolean isSelectedPlayerGrouped() {
        DeviceId deviceId = null;
        for (BleDetectedPlayerData data : playerList) {
            if (data.isChecked()) {
                deviceId = data.getDeviceId();
                break;
            }
        }

        boolean isInGroup = false;
        if (deviceId != null) {
            if (service != null
                    && service.getFoundation() != null
                    && service.getFoundation().getBtMcGroupRegistry().getGroup(deviceId) != null) {
                isInGroup = true;
            }
        }

        return isInGroup;
    }

    @Override
    public void createGroup() {
        SpLog.debug(TAG, "createGroup");

        if (bleDetection != null) {
            bleDetection.clearListener();
            bleDetection.stopBleScan();
        }

        DeviceModel model = null;
        for (BleDetectedPlayerData data : playerList) {
            if (data.isChecked()) {
                model = service.getDeviceModel(data.getDeviceId());
            }
        }

        if (model == null) {
            SpLog.warn(TAG, "player device not found");
            return;
        }

        view.showGroupingDialog();

        // A sequence is built only while addSequence is null; handleGroupError and
        // onPlayerDisconnected null it, so a later call after either starts afresh, while a call
        // during a running sequence only reshows the dialog.
        if (addSequence == null) {
            // Kept in a field because startBtConnection pairs against this same master after the
            // add sequence is gone.
            masterBleDevice = targetDevice.getBleDevice();
            BleDevice playerBleDevice = model.getDevice().getBleDevice();

            if (masterBleDevice == null || playerBleDevice == null) {
                handleGroupError(false);
                return;
            }

            addSequence = BtSpeakerAddCreateSequence.create(masterBleDevice,
                    playerBleDevice,
                    addSequenceListener);
            addSequence.startSequence();

            grouping = true;
            // When the master has no capability, btMcGroup keeps its earlier or restored value.
            if(targetDevice != null
                    && targetDevice.getCapability() != null) {
                if (targetDevice.getCapability().getGroupCapability().btMcSupported) {
                    LoggerWrapper.logBtmcGrouping(targetDevice, model.getDevice());
                    btMcGroup = true;
                } else {
                    LoggerWrapper.logGroupingStereoPair(targetDevice, model.getDevice());
                    btMcGroup = false;
                }
            }
        }
    }

    private void cancelTimeout() {
        SpLog.debug(TAG, "cancelTimeout");

        // Has no effect when no timeout is pending.
        timeoutHandler.removeMessages(0);
    }

    private int countSelectedPlayers() {
        int countCheckedPlayer = 0;
        for (BleDetectedPlayerData playerData : playerList) {
            if (playerData.isChecked()) {
                countCheckedPlayer += 1;
            }
        }
        return countCheckedPlayer;
    }

    /**
     * The argument is true only for a failure to read the player count. The add sequence is
     * released and nulled so the next createGroup can build a new one; the pairing sequence is
     * disposed but its field is left set.
     */
    private void handleGroupError(boolean betPairingError) {
        SpLog.warn(TAG, "groupCreationError: " + betPairingError);

        if (addSequence != null) {
            addSequence.release();
            addSequence = null;
        }
        if (pairingSequence != null) {
            pairingSequence.dispose();
        }

        // Posted to the main looper so the view is touched on the UI thread whichever thread
        // reported the error; the 1000 ms delay sets when the grouping dialog gives way to the
        // prompt or the failed dialog.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.hideGroupingDialog();
                if (betPairingError) {
                    view.showPromptDialog(masterDeviceName);
                } else {
                    view.showFailedDialog();
                }

            }
        }, 1000);

    }

    private void startGroupCreatedTask() {
        DebugToast.logDebugMessage(SongPal.getContext(), "4: BT Pairing requested, try to disconnect GATT");

        // Without the service, the device id or the master there is nothing to log against, so no
        // task is scheduled.
        if (service == null
                || deviceId == null
                || targetDevice == null) {
            return;
        }

        ThreadProvider.getScheduledExecutor().schedule(
                new GroupCreatedTask(BtMcDetectionPresenter.this,
                        service, deviceId, targetDevice),
                2000,
                TimeUnit.MILLISECONDS);
    }

    /**
     * Second stage, after the add sequence has handed over. An error or an unexpected write ends
     * in the failed dialog; a successful or failed disconnect disposes the sequence; every other
     * callback only logs.
     */
    private final McAutoPairingSequence.EventListener pairingListener = new McAutoPairingSequence.EventListener() {
        @Override
        public void onProximityReached() {
            SpLog.debug(TAG, "onProximityCheckFinishedSuccessAutoPairing");
        }

        @Override
        public void onError(McAutoPairingSequenceError mcAutoPairingSequenceError) {
            SpLog.debug(TAG, "onErrorOccurredAutoPairing");
            handleGroupError(false);
        }

        @Override
        public void onDisconnected() {
            SpLog.debug(TAG, "onGattDisconnectedSuccessAutoPairing");
            if (pairingSequence != null) {
                pairingSequence.dispose();
            }

        }

        @Override
        public void onDisconnectFailed(GattError gattError) {
            SpLog.debug(TAG, "onGattDisconnectedFailureAutoPairing");
            if (pairingSequence != null) {
                pairingSequence.dispose();
            }
        }

        @Override
        public void onConnectFailed(GattError gattError) {
            SpLog.debug(TAG, "onGattConnectedFailureAutoPairing");
        }

        @Override
        public void onConnected() {
            SpLog.debug(TAG, "onGattConnectedSuccessAutoPairing");
        }

        @Override
        public void onUnexpectedWrite() {
            SpLog.debug(TAG, "onSequenceFinishedFailureAutoPairing");
            handleGroupError(false);
        }

        @Override
        public void onWriteAcknowledged() {
            SpLog.debug(TAG, "onSequenceFinishedSuccessAutoPairing");
        }

    };

    /**
     * First stage over GATT. Every failure callback goes to handleGroupError, and only the
     * player-count failure passes true; success goes on from onNumberOfPlayerRead to
     * onPlayerDisconnected, which hands over to pairing.
     */
    private final BtSpeakerAddCreateSequence.EventListener addSequenceListener = new BtSpeakerAddCreateSequence.EventListener() {
        @Override
        public void onMasterConnectFailed(GattError gattError) {
            SpLog.debug(TAG, "onGattConnectedFailureMaster");
            handleGroupError(false);
        }

        @Override
        public void onMasterConnected() {
            SpLog.debug(TAG, "onGattConnectedSuccessMaster");
            DebugToast.logDebugMessage(SongPal.getContext(), "1: onMasterConnected");
        }

        @Override
        public void onMasterDisconnected() {
            SpLog.debug(TAG, "onGattDisconnectedSuccessMaster");
        }

        @Override
        public void onMasterDisconnectFailed(GattError gattError) {
            SpLog.debug(TAG, "onGattDisconnectedFailureMaster");
            handleGroupError(false);
        }

        @Override
        public void onPlayerNumberError(BtSpeakerAddCreateSequenceError btSpeakerAddCreateSequenceError) {
            SpLog.debug(TAG, "onReadNumberOfPlayerFailure");
            handleGroupError(true);
        }

        @Override
        public void onGroupingFailed(BtSpeakerAddCreateSequenceError btSpeakerAddCreateSequenceError) {
            SpLog.debug(TAG, "onGroupingFailure");
            handleGroupError(false);
        }

        @Override
        public void onGroupControlWriteFailed(BtSpeakerAddCreateSequenceError btSpeakerAddCreateSequenceError) {
            SpLog.debug(TAG, "onGroupControlGroupFailure");
            handleGroupError(false);
        }

        @Override
        public void onPlayerDisconnected() {
            SpLog.debug(TAG, "onGattDisconnectedSuccessPlayer");

            // Released and nulled before pairing starts, so a later handleGroupError finds only
            // the pairing sequence to dispose.
            if(addSequence != null) {
                addSequence.release();
                addSequence = null;
            }

            startBtConnection();
        }

        @Override
        public void onPlayerConnected() {
            SpLog.debug(TAG, "onGattConnectedSuccessPlayer");
            DebugToast.logDebugMessage(SongPal.getContext(), "2: onPlayerConnected");
        }

        @Override
        public void onPlayerConnectFailed(GattError gattError) {
            SpLog.debug(TAG, "onGattConnectedFailurePlayer");
            handleGroupError(false);
        }

        @Override
        public void onMasterRoleError(BtSpeakerAddCreateSequenceError btSpeakerAddCreateSequenceError) {
            SpLog.debug(TAG, "onReadRoleOfDeviceFailureMaster");
            handleGroupError(false);
        }

        @Override
        public void onGroupedFailed(BtSpeakerAddCreateSequenceError btSpeakerAddCreateSequenceError) {
            SpLog.debug(TAG, "onGroupedFailure");
            handleGroupError(false);
        }

        @Override
        public void onGrouping() {
            SpLog.debug(TAG, "onGroupingSuccess");
        }

        @Override
        public void onGroupControlWritten() {
            SpLog.debug(TAG, "onGroupControlGroupSuccess");
        }

        @Override
        public void onSubscribed() {
            SpLog.debug(TAG, "onGroupStatusSuccess");
        }

        @Override
        public void onGrouped() {
            SpLog.debug(TAG, "onGroupedSuccess");
            DebugToast.logDebugMessage(SongPal.getContext(), "3: Notified as group created");
        }

        @Override
        public void onNumberOfPlayerRead() {
            SpLog.debug(TAG, "onReadNumberOfPlayerSuccess");
            startGroupCreatedTask();

            if(targetDevice.hasProtocol(Protocol.SCALAR)){
                service.getFoundation().getDeviceRegistry().removeDevice(targetDevice.getId(), false);
            }

            if (addSequence != null) {
                addSequence.disconnectPlayer();
            } else {
                handleGroupError(false);
            }
        }

        @Override
        public void onNotificationEnabled() {
            SpLog.debug(TAG, "onGroupControlJoinSuccess");
        }

        @Override
        public void onPlayerRoleRead() {
            SpLog.debug(TAG, "onReadRoleOfDeviceSuccessPlayer");
        }

        @Override
        public void onPlayerRoleError(BtSpeakerAddCreateSequenceError btSpeakerAddCreateSequenceError) {
            SpLog.debug(TAG, "onReadRoleOfDeviceFailurePlayer");
            handleGroupError(false);
        }

        @Override
        public void onError(BtSpeakerAddCreateSequenceError btSpeakerAddCreateSequenceError) {
            SpLog.debug(TAG, "onErrorOccurred");
            handleGroupError(false);
        }

        @Override
        public void onPlayerDisconnectFailed(GattError gattError) {
            SpLog.debug(TAG, "onGattDisconnectedFailurePlayer");
            handleGroupError(false);
        }

        @Override
        public void onMasterRoleRead() {
            SpLog.debug(TAG, "onReadRoleOfDeviceSuccessMaster");
        }

        @Override
        public void onJoinFailed(BtSpeakerAddCreateSequenceError btSpeakerAddCreateSequenceError) {
            SpLog.debug(TAG, "onGroupControlJoinFailure");
            handleGroupError(false);
        }

        @Override
        public void onSubscribeFailed(BtSpeakerAddCreateSequenceError btSpeakerAddCreateSequenceError) {
            SpLog.debug(TAG, "onGroupStatusFailure");
            handleGroupError(false);
        }

    };

    /**
     * A linear scan by device id that goes through the whole list even after a match.
     */
    private boolean isDetectedPlayer(final Device device) {
        boolean isDetected = false;
        for (BleDetectedPlayerData playerData : playerList) {
            if (playerData.getDeviceId().equals(device.getId())) {
                isDetected = true;
            }
        }
        return isDetected;
    }

    /**
     * True only when both devices have a BLE device and their ad-packet static info carries the
     * same model type and the same variant id; it reads targetDevice, which is set before any
     * detection is built.
     */
    private boolean isSameMode(final Device device) {
        return device.getBleDevice() != null
                && targetDevice.getBleDevice() != null
                && device.getBleDevice().getAdPacketStaticInfo().getModelType() == targetDevice.getBleDevice().getAdPacketStaticInfo().getModelType()
                && device.getBleDevice().getAdPacketStaticInfo().getVariantId() == targetDevice.getBleDevice().getAdPacketStaticInfo().getVariantId();
    }

    /**
     * Synchronized with handleDetectionTimeout and resetDetection, which also read or change
     * playerList. Only the first report of a device adds an entry and a view item; when the list
     * goes from 0 to 1 the timeout is cancelled and the detecting dialog hidden, and later devices
     * skip that step.
     */
    private synchronized void addPlayerCandidate(final Device device, boolean isGrouped) {
        if (!isSameMode(device)) {
            SpLog.debug(TAG, "Not same mode, ignore device as player candidate: " + device.getCapability().getModelName());
            return;
        }

        if (isDetectedPlayer(device)) {
            return;
        }

        playerList.add(new BleDetectedPlayerData(device.getId(), isGrouped));

        SelectSpeakerAdapter.DeviceItem deviceItem = new SelectSpeakerAdapter.DeviceItem(device, isGrouped, false, false, null);
        view.onDeviceItemSelected(deviceItem);

        if (playerList.size() == 1) {
            cancelTimeout();
            view.hideDetectingDialog();
        }
    }

    /**
     * Acts only while the list is still empty, so a timeout racing with the first candidate does
     * nothing. The scan stops but its listener stays, and timedOut keeps start() from rescanning
     * until onBackground clears it.
     */
    private synchronized void handleDetectionTimeout() {
        if (playerList.size() < 1) {
            if (bleDetection != null) {
                bleDetection.stopBleScan();
            }
            view.hideDetectingDialog();
            view.showNoDevicesFoundDialog();

            timedOut = true;
        }
    }

    /**
     * Leaves the detect button disabled, since no player is checked after the clear.
     */
    private synchronized void resetDetection() {
        SpLog.debug(TAG, "resetDetection");

        playerList.clear();
        view.updateDeviceList(new ArrayList<SelectSpeakerAdapter.DeviceItem>());
        updateSelectionState();
    }

    private void startBtConnection() {
        // Without the BLUETOOTH_CONNECT permission it returns with only a log entry.
        if (!PermissionUtil.isBluetoothConnectGranted()) {
            SpLog.debug(TAG, "startBTConnection BLUETOOTH_CONNECT not granted");
            return;
        }

        String mcAddress =  BtAddressPreference.getMobileBtAddress();
        // The master's BLE device and the phone's own stored Bluetooth address are both needed to
        // pair; an empty address goes to the failed dialog.
        if (masterBleDevice == null || TextUtils.isEmpty(mcAddress)) {
            handleGroupError(false);
        } else {
            pairingSequence = McAutoPairingSequence.create(masterBleDevice, pairingListener, mcAddress);
            pairingSequence.startSequence();
        }

    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        SpLog.debug(TAG, "onSongPalServicesBound");

        FoundationService service = event.getFoundationService();
        if (service == null) {
            SpLog.warn(TAG, "onSongPalServicesBound: service is null, return");
            return;
        }

        this.service = service;
        if (this.service.getFoundation() == null) {
            return;
        }

        // The detection an earlier bind built stops: left scanning, it would go on reporting to
        // this presenter, whose master this bind may not find. A search under way goes on with
        // the detection built below.
        final boolean searching = bleDetection != null && bleDetection.isScanning();
        if (bleDetection != null) {
            bleDetection.clearListener();
            bleDetection.stopBleScan();
        }

        targetDevice = service.getFoundation().getDeviceRegistry().getDevice(deviceId);
        if (targetDevice == null) {
            SpLog.warn(TAG, "onSongPalServicesBound: mTargetDevice is null, return");
            if (masterDeviceName != null && masterResId != 0) {
                view.updateDeviceHeader(masterResId, masterDeviceName);
            }
            return;
        }

        // Refreshed from the live master, so the saved values getState writes always match the
        // latest bind that found it.
        masterResId = DeviceInfoUtil.getDeviceImageResId(targetDevice);
        masterDeviceName = DeviceUtil.getDeviceName(targetDevice);
        view.updateDeviceHeader(masterResId, masterDeviceName);

        bleDetection = new BLEDeviceDetection(BLEDeviceDetection.ScanGroupType.BTMC, targetDevice, this.service);

        // Candidates already in a PartyConnect, wireless party chain or BT multichannel group are
        // added with isGrouped true and single devices with false; master detections and the scan
        // timeout only log.
        bleDetection.setListener(new BLEDeviceDetection.DeviceDetectionListener() {
            @Override
            public void onPartyConnectDetected(Device device) {
                SpLog.debug(TAG, "onPartyConnectGroupedDeviceDetected");

                addPlayerCandidate(device, true);
            }

            @Override
            public void onScanTimeout() {
                SpLog.debug(TAG, "onTimeoutOccurred");
            }

            @Override
            public void onWirelessPartyChainDetected(Device device) {
                SpLog.debug(TAG, "onBTBCGroupedDeviceDetected");

                addPlayerCandidate(device, true);
            }

            @Override
            public void onBtMultichannelDetected(Device device) {
                SpLog.debug(TAG, "onBTMCGroupedDeviceDetected");

                addPlayerCandidate(device, true);
            }

            @Override
            public void onMasterDetected(Device device) {
                SpLog.debug(TAG, "onMasterDeviceDetected");
            }

            @Override
            public void onSingleDetected(Device device) {
                SpLog.debug(TAG, "onSingleDeviceDetected");

                addPlayerCandidate(device, false);
            }
        });
        // Otherwise the new detection stays idle until startDetection runs.
        if (searching) {
            bleDetection.startCachedScan();
        }
    }

    /**
     * The detecting dialog and the 10000 ms timeout are set only when no player is listed yet, so
     * a restart with players kept skips both; before the service is bound no detection exists and
     * no scan starts here.
     */
    private void startDetection() {

        if (playerList.size() < 1) {
            view.showDetectingDialog();
            timeoutHandler.sendEmptyMessageDelayed(0, 10000);
        }

        if (bleDetection != null) {
            bleDetection.startCachedScan();
        }
    }

    private void updateSelectionState() {
        // The detect button is enabled when at least one player is checked.
        int countPlayer = countSelectedPlayers();
        view.setDetectButtonEnabled(countPlayer > 0 ? true : false);
    }
}
