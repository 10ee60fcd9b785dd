/*
 * Runs a screen that groups a master speaker with selected player speakers over BLE. The
 * constructor keeps only the checked players, or the saved state, and registers on the event bus.
 * It then waits for the service-bound event to look up the master device and fill the header.
 * start() shows how ready each player is. Until every player is near or already grouped, it runs
 * proximity detection, whose callback marks players near and enables the next button. doCreation()
 * saves history, shows progress and starts one WpcCreateSequence; its listener advances progress,
 * rearms a 40-second timeout and ends in a success, partial-success or failure dialog, and clear()
 * must be called to unregister, cancel the timeout, stop detection and release the sequence.
 */
package com.draratro.songpal.app.view.functions.group.btbcgoup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.BtBcGroupLog;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.controller.group.BLEProximityDetection;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.storage.WpcHistoryPreference;
import com.draratro.songpal.app.util.DebugToast;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.app.view.functions.group.BleDetectedPlayerData;
import com.draratro.songpal.ble.client.AdPacketStaticInfo;
import com.draratro.songpal.ble.client.BleDevice;
import com.draratro.songpal.ble.client.GattError;
import com.draratro.songpal.ble.logic.WpcCreateSequence;
import com.draratro.songpal.ble.logic.WpcCreateSequenceError;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.Foundation;
import com.draratro.songpal.foundation.SpeakerDevice;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.BleHash;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.util.ModelNameProvider;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BtBcCreationPresenter implements BtBcCreationContract.Presenter {
    private static final String TAG = "BtBcCreationPresenter";

    /**
     * The timeout is rearmed each time the sequence reports classification or grouping progress.
     * If neither event arrives within 40 seconds, the handler aborts creation through
     * onGroupCreationError.
     */
    private static final long WPC_COMMAND_TIMEOUT_MS = 40000L;

    /**
     * Bundle keys shared by getState and the constructor. Each value must be written and read
     * under the same key, or restored state comes back empty.
     */
    private static final String KEY_PLAYER_LIST = "playerList";
    private static final String KEY_IS_GROUPING = "isgrouping";
    private static final String KEY_MASTER_DEVICE_NAME = "masterDeviceName";
    private static final String KEY_MASTER_RESID = "masterResId";

    private BtBcCreationContract.View mView;

    private final BLEProximityDetection mProximityDetection = new BLEProximityDetection();

    private DeviceId mDeviceId;

    private FoundationService mFoundationService;

    private Device mTargetDevice;

    /**
     * Model names of players the sequence classified as not targets. It is filled in
     * onPlayersClassified, and if it is non-empty on disconnect, success becomes the
     * partial-complete dialog.
     */
    private List<String> mGroupedDeviceNames = new ArrayList<>();

    private final TimeoutHandler mTimeoutHandler = new TimeoutHandler(this);

    /**
     * Number of distinct player devices found by doCreation. Progress adds one for the master, so
     * full progress is mPlayerNum + 1.
     */
    private int mPlayerNum = 0;

    /**
     * Holds only the checked players after construction. Entries whose device is missing from the
     * registry are dropped by updateDeviceListFromPlayerData, and the near flags set on entries
     * are saved by getState.
     */
    private ArrayList<BleDetectedPlayerData> mPlayerList = new ArrayList<>();

    /**
     * Set to true only once a sequence has started. It is saved and restored with state, and
     * nothing here sets it back to false.
     */
    private boolean mIsGrouping = false;

    /**
     * Create new group if true otherwise change the settings for the exists group
     */
    private boolean mIsNewGroup = true;

    /**
     * Sequencer that creates the group over BLE.
     */
    private WpcCreateSequence mWpcCreateSequence;

    /**
     * Created only once the master device is found in onSongPalServicesBound, so every log call
     * first checks it for null.
     */
    private BtBcGroupLog mGroupLog;

    @SuppressWarnings("FieldCanBeLocal")
    private final BLEProximityDetection.NearbyDetectionCallback mNearbyDetectionCallback =
            new BLEProximityDetection.NearbyDetectionCallback() {
                @Override
                public void onDeviceDetected(BleHash deviceHash) {
                    // Nothing to do until the service is bound
                    if (mFoundationService == null) {
                        return;
                    }

                    // Walks the selected players and looks each one up in the registry. It stops
                    // at the first whose capability BLE hash equals the detected hash and marks
                    // that entry near. A hash that matches none of them only logs a warning.
                    Device detectedDevice = null;
                    for (BleDetectedPlayerData player : mPlayerList) {

                        if (mFoundationService.getFoundation() == null) {
                            continue;
                        }

                        Device device =
                                mFoundationService.getFoundation().getDeviceRegistry().getDevice(player.getDeviceId());

                        if (device != null && deviceHash.equals(device.getCapability().getBleHash())) {
                            player.setNear(true);
                            detectedDevice = device;
                            break;
                        }
                    }

                    if (detectedDevice != null) {
                        mView.updateDeviceList(detectedDevice,true);
                    } else {
                        SpLog.warn(TAG, "Detected device is disappeared.");
                    }

                    // Readiness is checked even when no player matched, so detection stops and the
                    // button turns on as soon as every player is near or already grouped.
                    if (isAllPlayersReady()) {
                        mView.updateNextButton(true);
                        mProximityDetection.stopNearbyDetection();
                    }
                }
            };

    /**
     * Every failure callback goes to onGroupCreationError, which closes the progress dialog and
     * shows the failure dialog. The success path ends in onDisconnected.
     */
    private final WpcCreateSequence.EventListener mEventListener = new WpcCreateSequence.EventListener() {
        @Override
        public void onDisconnected() {
            SpLog.debug(TAG, "onGattDisconnectedSuccessMaster");
            // The disconnect ends the sequence, so no further timeout is armed.
            mTimeoutHandler.removeMessages(TimeoutHandler.MSG_TIMEOUT);
            // No non-target players means full success, and progress is set to mPlayerNum + 1 (for
            // example 4 for three players). For a new group only the log is written here. For an
            // existing group the dialog is closed and the view moves to the dashboard.
            if (mGroupedDeviceNames.isEmpty()) {
                mView.updateProgress(mPlayerNum + 1);
                if (mIsNewGroup) {
                    if (mGroupLog != null) {
                        mGroupLog.logGrouped();
                    }
                } else {
                    mView.hideGroupingDialog();
                    mView.transitToDashboard();
                    if (mTargetDevice != null) {
                        LoggerWrapper.logUpdatedBtbc(mTargetDevice);
                    }
                }
            } else {
                // Some players were not targets. The group still counts as created, and the dialog
                // lists those players' model names.
                if (mGroupLog != null) {
                    mGroupLog.logGrouped();
                }
                mView.showPartialCompleteDialog(mGroupedDeviceNames);
            }
        }

        @Override
        public void onDisconnectFailed(GattError gattError) {
            SpLog.debug(TAG, "onGattDisconnectedFailureMaster");
            onGroupCreationError();
        }

        @Override
        public void onConnected() {
            SpLog.debug(TAG, "onGattConnectedSuccessMaster");
        }

        @Override
        public void onConnectFailed(GattError gattError) {
            SpLog.debug(TAG, "onGattConnectedFailureMaster");
            onGroupCreationError();
        }

        @Override
        public void onCapabilityRead() {
            SpLog.debug(TAG, "onReadMasterBroadcastCapabilitySuccess");
        }

        @Override
        public void onCapabilityReadError(WpcCreateSequenceError wpcCreateSequenceError) {
            SpLog.debug(TAG, "onReadMasterBroadcastCapabilityFailure");
            onGroupCreationError();
        }

        @Override
        public void onSubscribed() {
            SpLog.debug(TAG, "onGroupStatusBroadcastSuccess");
        }

        @Override
        public void onSubscribeError(WpcCreateSequenceError wpcCreateSequenceError) {
            SpLog.debug(TAG, "onGroupStatusBroadcastFailure");
            onGroupCreationError();
        }

        @Override
        public void onPlayersClassified(List<BleDevice> targetDevices, List<BleDevice> notTargetDevices) {
            SpLog.debug(TAG, "onGroupedSuccess");
            // Classification starts a fresh 40-second wait for the first grouping notification.
            mTimeoutHandler.removeMessages(TimeoutHandler.MSG_TIMEOUT);
            mTimeoutHandler.sendEmptyMessageDelayed(TimeoutHandler.MSG_TIMEOUT,
                    WPC_COMMAND_TIMEOUT_MS);
            // Each non-target device's model and variant ids from its advertising packet are
            // turned into a display name through ModelNameProvider.
            for (BleDevice device : notTargetDevices) {
                AdPacketStaticInfo info = device.getAdPacketStaticInfo();
                String modelName = ModelNameProvider.getModelName(SongPal.getContext(),
                        info.getModelId(), info.getVariantId());
                mGroupedDeviceNames.add(modelName);
            }
        }

        @Override
        public void onPlayersReduced(int tooMuchDevices, int currentMembers) {
            SpLog.debug(TAG, "onTooMushPlayerDevices");
        }

        @Override
        public void onGroupControlWritten() {
            SpLog.debug(TAG, "onGroupControlBroadcastSuccess");
        }

        @Override
        public void onGroupControlWriteError(WpcCreateSequenceError wpcCreateSequenceError) {
            SpLog.debug(TAG, "onGroupControlBroadcastFailure");
            onGroupCreationError();
        }

        @Override
        public void onGrouping(int totalNotifiedCount) {
            SpLog.debug(TAG, "onGroupingSuccess totalNotifiedCount: " + totalNotifiedCount  +
                    " mPlayerNum: " + mPlayerNum);
            // The count reported by the sequence goes straight to the progress display, whose
            // total was set to mPlayerNum + 1 in doCreation. Each notification rearms the timeout.
            mView.updateProgress(totalNotifiedCount);
            mTimeoutHandler.removeMessages(TimeoutHandler.MSG_TIMEOUT);
            mTimeoutHandler.sendEmptyMessageDelayed(TimeoutHandler.MSG_TIMEOUT,
                    WPC_COMMAND_TIMEOUT_MS);
        }

        @Override
        public void onOtherError(WpcCreateSequenceError wpcCreateSequenceError) {
            SpLog.debug(TAG, "onErrorOccurred");
            onGroupCreationError();
        }

    };

    /**
     * Header values cached so they survive a state restore. They are shown when the master device
     * cannot be found after the services rebind.
     */
    private String mMasterDeviceName;
    private int mMasterResId;

    /**
     * @param view reference of Show view
     */
    BtBcCreationPresenter(BtBcCreationContract.View view, DeviceId deviceId,
                          ArrayList<BleDetectedPlayerData> playerList, Bundle instanceState,
                          boolean isNewGroup) {
        // The view receives this presenter before any state is set up.
        mView = view;
        mView.setPresenter(this);
        mDeviceId = deviceId;
        mIsNewGroup = isNewGroup;

        mPlayerList = filterSelectedPlayers(playerList);

        // With a saved bundle, its player list, grouping flag and header values replace the
        // freshly filtered list, so near flags from before the restore are kept.
        if (instanceState != null) {
            mPlayerList =  instanceState.getParcelableArrayList(KEY_PLAYER_LIST);
            mIsGrouping = instanceState.getBoolean(KEY_IS_GROUPING);
            mMasterDeviceName = instanceState.getString(KEY_MASTER_DEVICE_NAME);
            mMasterResId = instanceState.getInt(KEY_MASTER_RESID);
        } else {
            mPlayerList = filterSelectedPlayers(playerList);
        }

        // Registration lets onSongPalServicesBound be delivered. clear() unregisters.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onBackground() {
        SpLog.debug(TAG, "onBackground");
        // Only proximity detection stops in the background. The timeout and any running sequence
        // continue.
        mProximityDetection.stopNearbyDetection();
    }

    @Override
    public void clear() {
        SpLog.debug(TAG, "clear");
        BusProvider.getBus().unregister(this);
        mTimeoutHandler.removeMessages(TimeoutHandler.MSG_TIMEOUT);
        mProximityDetection.stopNearbyDetection();
        // release is called only if doCreation got as far as creating a sequence.
        if (mWpcCreateSequence != null) {
            mWpcCreateSequence.release();
        }
    }

    @Override
    public boolean isGrouping() {
        return mIsGrouping;
    }

    @Override
    public Bundle getState() {
        // Holds exactly the values the constructor reads back when restoring: the player list with
        // its near flags, the grouping flag and the cached header.
        Bundle state = new Bundle();
        state.putParcelableArrayList(KEY_PLAYER_LIST, mPlayerList);
        state.putBoolean(KEY_IS_GROUPING, mIsGrouping);
        state.putString(KEY_MASTER_DEVICE_NAME, mMasterDeviceName);
        state.putInt(KEY_MASTER_RESID, mMasterResId);
        return state;
    }

    /**
     * Delivered by the event bus when the services bind. A null service is ignored. A service
     * without a Foundation is stored, but no lookup is done.
     */
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        SpLog.debug(TAG, "onSongPalServicesBound");

        FoundationService service = event.getFoundationService();
        if (service == null) {
            SpLog.warn(TAG, "onSongPalServicesBound: service is null, return");
            return;
        }

        mFoundationService = service;
        if (mFoundationService.getFoundation() == null) {
            return;
        }

        mTargetDevice = mFoundationService.getFoundation().getDeviceRegistry().getDevice(mDeviceId);
        if (mTargetDevice == null) {
            SpLog.warn(TAG, "onSongPalServicesBound: mTargetDevice is null, return");
            // Falls back to the saved header. A resource id of 0 counts as unset, so the header is
            // shown only when both values exist.
            if (mMasterDeviceName != null && mMasterResId != 0) {
                mView.updateDeviceHeader(mMasterResId, mMasterDeviceName);
            }
            return;
        }
        // The master was found, so the log is created and the header values are computed and
        // cached for getState.
        mGroupLog =  new BtBcGroupLog(mTargetDevice);
        mMasterResId = DeviceInfoUtil.getDeviceImageResId(mTargetDevice);
        mMasterDeviceName = DeviceUtil.getDeviceName(mTargetDevice);
        mView.updateDeviceHeader(mMasterResId, mMasterDeviceName);
    }

    @Override
    public void doCreation() {
        SpLog.debug(TAG, "doCreation");
        // A HashSet counts each device once, so duplicates in the list do not raise mPlayerNum. A
        // player without a BLE device still counts toward the history and progress, but it is not
        // sent to the sequence.
        Set<Device> selectedPlayers = new HashSet<>();
        List<BleDevice> selectedBleSpeakers = new ArrayList<>();
        for (BleDetectedPlayerData detectedPlayer : mPlayerList) {
            if (mFoundationService == null || mFoundationService.getFoundation() == null) {
                continue;
            }

            Device device =
                    mFoundationService.getFoundation().getDeviceRegistry().getDevice(detectedPlayer.getDeviceId());
            if (device == null) {
                SpLog.warn(TAG, "player device is not available");
                continue;
            } else {
                selectedPlayers.add(device);
            }

            BleDevice bleDevice = device.getBleDevice();
            if (bleDevice == null) {
                SpLog.warn(TAG, "player ble device is not available");
                continue;
            }
            selectedBleSpeakers.add(bleDevice);
        }

        // Update history
        saveGroupHistory(selectedPlayers);
        if (mIsNewGroup) {
            if (mTargetDevice != null) {
                LoggerWrapper.logGroupingBtbc(mTargetDevice, selectedPlayers);
            }
        }

        mPlayerNum = selectedPlayers.size();
        // The dialog total includes the master; for example, two players give 3.
        mView.showGroupingDialog(mPlayerNum  + 1);

        // Only one sequence runs per presenter. Later calls still update history and counts but do
        // not start another sequence. Without the master or a player's BLE device, creation fails.
        if (mWpcCreateSequence != null) {
            return;
        }

        // Each missing prerequisite goes to the failure dialog before any BLE work starts. The
        // master needs a BD address and its own BLE device, and at least one player needs a BLE
        // device.
        if (mTargetDevice == null || selectedBleSpeakers.isEmpty()) {
            onGroupCreationError();
            return;
        }

        BdAddress address = mTargetDevice.getCapability().getFirstBdAddress();
        if (address == null) {
            onGroupCreationError();
            return;
        }

        SpLog.debug(TAG, "Create Players size: " + selectedBleSpeakers.size() +
                "Players : " + selectedBleSpeakers);

        BleDevice bleDevice = mTargetDevice.getBleDevice();
        if (bleDevice == null) {
            onGroupCreationError();
            return;
        }

        // The master's first BD address is passed as colon-separated text, along with the master's
        // BLE device, the players' BLE devices and the listener.
        mWpcCreateSequence =
                WpcCreateSequence.create(
                        bleDevice,
                        selectedBleSpeakers,
                        address.formatColon(),
                        mEventListener);

        mWpcCreateSequence.startSequence();
        // The flag is set only after startSequence has been called, so every early return above
        // leaves it false.
        mIsGrouping = true;
    }

    @Override
    public void start() {
        SpLog.debug(TAG, "start");
        updateDeviceListFromPlayerData();
        if (isAllPlayersReady()) {
            mView.updateNextButton(true);
        } else {
            mView.updateNextButton(false);
            startProximityDetection();
        }
    }

    private ArrayList<BleDetectedPlayerData> filterSelectedPlayers(
            ArrayList<BleDetectedPlayerData> playerList) {
        // Builds a new list of the checked entries in their original order. The input list itself
        // is not changed.
        ArrayList<BleDetectedPlayerData> selectedPlayers = new ArrayList<>();
        for (BleDetectedPlayerData playerData: playerList) {
            if (playerData.isChecked()) {
                selectedPlayers.add(playerData);
            }
        }
        return selectedPlayers;
    }

    /**
     * Reached from any failing listener callback, from the timeout handler, or from doCreation's
     * checks. It cancels the timeout, releases and disconnects the sequence if one exists, then
     * swaps the progress dialog for the failure dialog.
     */
    private void onGroupCreationError() {
        SpLog.warn(TAG, "groupCreationError");
        mTimeoutHandler.removeMessages(TimeoutHandler.MSG_TIMEOUT);
        if (mWpcCreateSequence != null) {
            mWpcCreateSequence.release();
            mWpcCreateSequence.disconnectAll();
        }
        DebugToast.logDebugMessage(SongPal.getContext(), "[WpcDev] Group creation error!");
        mView.hideGroupingDialog();
        mView.showFailedDialog();
    }

    /**
     * An empty list is never ready. A player is ready if it is near, or if its device is in the
     * stored history or belongs to a group in the BtMc group registry. For example, with three
     * players where one is near, one is in history and one is neither, the result is false.
     */
    private boolean isAllPlayersReady() {
        if (mPlayerList.isEmpty()) {
            return false;
        }

        for (BleDetectedPlayerData playerData : mPlayerList) {
            if (playerData.isNear()) {
                continue;
            }

            // Without a Foundation, non-near players are skipped rather than failing the check.
            if (mFoundationService == null || mFoundationService.getFoundation() == null) {
                continue;
            }

            SpeakerDevice device =
                    mFoundationService.getFoundation().getDeviceRegistry().getDevice(playerData.getDeviceId());
            if (device != null && isDeviceAlreadyGrouped(device)) {
                continue;
            }

            return false;
        }
        return true;
    }

    /**
     * The stored history is checked first by the device's BLE hash. Only then is the group
     * registry queried by device id; when there is no Foundation, the registry is not checked.
     */
    private boolean isDeviceAlreadyGrouped(Device device) {
        if (WpcHistoryPreference.containsHistory(device.getCapability().getBleHash())) {
            return true;
        }
        Foundation foundation = mFoundationService.getFoundation();
        if (foundation != null) {
            return foundation.getBtMcGroupRegistry().getGroup(device.getId()) != null;
        } else {
            return false;
        }
    }

    private void startProximityDetection() {
        SpLog.debug(TAG, "startProximityDetection");
        // Only players that are not near and not already grouped are watched, by BLE hash. The
        // request is made even when that list is empty.
        List<BleHash> bleHashList = new ArrayList<>();
        for (BleDetectedPlayerData playerData : mPlayerList) {
            if (mFoundationService.getFoundation() == null) {
                continue;
            }

            Device device =
                    mFoundationService.getFoundation().getDeviceRegistry().getDevice(playerData.getDeviceId());
            if (device != null && !playerData.isNear()) {
                // Add if the player is not grouped yet
                if (!isDeviceAlreadyGrouped(device)) {
                    bleHashList.add(device.getCapability().getBleHash());
                }
            }
        }
        mProximityDetection.requestNearbyDetection(bleHashList, mNearbyDetectionCallback);
    }

    /**
     * Players whose device is absent are collected and removed after the loop, so the list is not
     * changed while it is being iterated. Each device that remains is shown with ready set to near
     * or already grouped.
     */
    private synchronized void updateDeviceListFromPlayerData() {
        SpLog.debug(TAG, "updateDeviceListFromPlayerData");
        ArrayList<BleDetectedPlayerData> removeNeeded = new ArrayList<>();

        for (BleDetectedPlayerData playerData : mPlayerList) {
            // Without a Foundation, nothing is shown or removed.
            if (mFoundationService == null || mFoundationService.getFoundation() == null) {
                continue;
            }

            SpeakerDevice device =
                    mFoundationService.getFoundation().getDeviceRegistry().getDevice(playerData.getDeviceId());

            if (device == null) {
                SpLog.warn(TAG, "  selected player is not exist. continue.");
                removeNeeded.add(playerData);
                continue;
            }

            boolean isReadyDevice = playerData.isNear() || isDeviceAlreadyGrouped(device);
            mView.updateDeviceList(device, isReadyDevice);
        }

        mPlayerList.removeAll(removeNeeded);
    }

    private void saveGroupHistory(Set<Device> selectedPlayers) {
        // Nothing is saved while the master is unknown.
        if (mTargetDevice == null) {
            return;
        }
        List<BleHash> bleHashValues = new ArrayList<>();
        for (Device device : selectedPlayers) {
            bleHashValues.add(device.getCapability().getBleHash());
        }

        // A LinkedHashSet puts the master's hash first, keeps the players in order after it and
        // drops repeated hashes. For example, master A with players B, C and A is saved as [A, B,
        // C].
        LinkedHashSet<BleHash> bleHashes = new LinkedHashSet<>();
        bleHashes.add(mTargetDevice.getCapability().getBleHash());
        bleHashes.addAll(bleHashValues);

        WpcHistoryPreference.addHistory(bleHashes);
    }

    /**
     * TimeoutHandler for WPC action responses.
     *
     * <p>{@link #MSG_TIMEOUT} is scheduled while the creation waits for the next response
     * from the sequence.
     *
     * <p>When this handler gets {@link #MSG_TIMEOUT}, it aborts creation of WPC.
     */
    private static final class TimeoutHandler extends Handler {

        /**
         * The only message code handled, used both to schedule and to cancel the timeout.
         */
        private static final int MSG_TIMEOUT = 1;

        /**
         * A weak reference means a pending timeout does not keep the presenter alive. If the
         * presenter has been collected, the timeout does nothing.
         */
        private final WeakReference<BtBcCreationPresenter> mPresenterRef;

        TimeoutHandler(BtBcCreationPresenter presenter) {
            mPresenterRef = new WeakReference<>(presenter);
        }

        private void handleTimeout() {
            SpLog.debug(TAG, "handleTimeout");

            BtBcCreationPresenter presenter = mPresenterRef.get();
            if (presenter != null) {
                presenter.onGroupCreationError();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored.
            if (msg.what == MSG_TIMEOUT) {
                handleTimeout();
            }
        }
    }
}
