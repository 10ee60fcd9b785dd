/*
 * Drives the creation of a two-speaker group from the master device named by deviceId and the
 * checked players handed in, and keeps its progress in a Bundle across recreation. The foundation
 * service arrives only through an event-bus subscription; until then the registry lookups in
 * start, proximity detection and createGroup find nothing. start shows the players and, when none
 * is marked near, runs BLE proximity detection until one is detected, which enables confirmation.
 * createGroup then runs a BLE add/create sequence between master and player; reading the number of
 * players schedules a delayed grouped log and disconnects the player, and that disconnection
 * starts an auto-pairing sequence with the phone's Bluetooth address. Most failure callbacks go
 * through handleGroupCreationError, which tears down the sequences and shows a result dialog on
 * the main thread.
 */
package com.draratro.songpal.app.view.functions.group.btmcgroup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.BtMcGroupLog;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.StereoPairGroupLog;
import com.draratro.songpal.app.controller.group.BLEProximityDetection;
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
import com.draratro.songpal.ble.client.BleDevice;
import com.draratro.songpal.ble.client.GattError;
import com.draratro.songpal.ble.logic.BtSpeakerAddCreateSequence;
import com.draratro.songpal.ble.logic.BtSpeakerAddCreateSequenceError;
import com.draratro.songpal.ble.logic.McAutoPairingSequence;
import com.draratro.songpal.ble.logic.McAutoPairingSequenceError;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.Foundation;
import com.draratro.songpal.foundation.SpeakerDevice;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.BleHash;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.ThreadProvider;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A Presenter for creating BT MC Group.
 */
public class BtMcCreationPresenter implements BtMcCreationContract.Presenter {
    private static final String LOG_TAG = "BtMcCreationPresenter";

    /**
     * Id of the master device; it is resolved to a Device only once the foundation service is
     * bound.
     */
    private final DeviceId deviceId;
    /**
     * Created eagerly so onBackground and clear can stop detection even if start never ran.
     */
    private BLEProximityDetection proximityDetection = new BLEProximityDetection();
    /**
     * Non-null while an add/create run is in progress; set to null again on player disconnection
     * or on error, and createGroup starts a new run only while it is null.
     */
    private BtSpeakerAddCreateSequence btSpeakerAddCreateSequence;
    /**
     * Set in startAutoPairing; it is disposed on disconnection or error but the reference is kept.
     */
    private McAutoPairingSequence mcAutoPairingSequence;
    /**
     * Holds only checked players; entries missing from the device registry are dropped by
     * updateDeviceList, and the near flag of each entry is set by the detection callback.
     */
    private ArrayList<BleDetectedPlayerData> playerList;

    private boolean isGrouping = false;
    /**
     * Chooses which grouped log GroupCreatedTask writes; it stays at its default or restored value
     * when the master has no capability.
     */
    private boolean isBtMcGroup = true;

    // For onSaveInstanceState/onRestoreInstanceState parameters
    private String masterDeviceName;
    /**
     * Zero means no image is known yet; onSongPalServicesBound reuses the saved header only when
     * this is non-zero and the name is non-null.
     */
    private int masterResId;

    private BtMcCreationContract.View view;
    /**
     * Null until onSongPalServicesBound receives a non-null service; every method that needs the
     * registry checks it first.
     */
    private FoundationService foundationService;
    /**
     * Master device looked up from the registry in onSongPalServicesBound; it may stay null if the
     * registry has no entry for deviceId.
     */
    private Device device;
    /**
     * The master's BLE device, captured in createGroup and reused by startAutoPairing, so
     * auto-pairing can start only after createGroup has run.
     */
    private BleDevice bleDevice;

    /**
     * The view gets this presenter before anything else. Saved state, when present, replaces the
     * player list and flags, and the presenter is registered on the bus last so it can receive the
     * service-bound event.
     */
    BtMcCreationPresenter(BtMcCreationContract.View view,
                          DeviceId deviceId,
                          ArrayList<BleDetectedPlayerData> playerList,
                          Bundle savedInstanceState) {
        this.view = view;
        this.view.setPresenter(this);
        this.deviceId = deviceId;

        this.playerList = new ArrayList<>();
        // Only checked players are kept, so an input of three entries with one checked leaves a
        // list of one.
        this.playerList = filterSelectedPlayers(playerList);

        if (savedInstanceState != null) {
            @SuppressWarnings("unchecked") final ArrayList<BleDetectedPlayerData> savedPlayerList = savedInstanceState.getParcelableArrayList("playerList");
            if (savedPlayerList != null) {
                // A saved list was already filtered when it was stored, so it is used as-is and
                // keeps its near flags.
                this.playerList = savedPlayerList;
            } else {
                this.playerList = filterSelectedPlayers(playerList);
            }
            // These keys must match the ones written in getState exactly.
            isGrouping = savedInstanceState.getBoolean("isgrouping");
            isBtMcGroup = savedInstanceState.getBoolean("isbtmcgroup");
            masterDeviceName = savedInstanceState.getString("masterDeviceName");
            masterResId = savedInstanceState.getInt("masterResId");
        }

        // Paired with the unregister in clear; without it onSongPalServicesBound never runs and
        // the foundation service stays null.
        BusProvider.getBus().register(this);
    }

    /**
     * Returns a new list and leaves the caller's list untouched.
     */
    private ArrayList<BleDetectedPlayerData> filterSelectedPlayers(ArrayList<BleDetectedPlayerData> playerList) {
        ArrayList<BleDetectedPlayerData> filteredList = new ArrayList<>();
        for (BleDetectedPlayerData player : playerList) {
            if (player.isChecked()) {
                filteredList.add(player);
            }
        }
        return filteredList;
    }

    /**
     * Stops only the scan; a running add/create or auto-pairing sequence keeps going.
     */
    @Override
    public void onBackground() {
        SpLog.debug(LOG_TAG, "onBackground");
        proximityDetection.stopNearbyDetection();
    }

    /**
     * Stops the scan, releases the add/create sequence and stops event delivery; the presenter
     * receives no service-bound events after this.
     */
    @Override
    public void clear() {
        SpLog.debug(LOG_TAG, "clear");
        proximityDetection.stopNearbyDetection();
        if (null != btSpeakerAddCreateSequence) {
            btSpeakerAddCreateSequence.release();
        }
        BusProvider.getBus().unregister(this);
    }

    /**
     * True once createGroup has started a sequence; nothing in this class sets it back to false,
     * so only a restored false from saved state can change it.
     */
    @Override
    public boolean isGrouping() {
        return isGrouping;
    }

    /**
     * Saves the filtered player list with its near flags, plus the header values, so a recreated
     * presenter can redraw the header before the device is found again.
     */
    @Override
    public Bundle getState() {
        Bundle state = new Bundle();
        state.putParcelableArrayList("playerList", playerList);
        state.putBoolean("isgrouping", isGrouping);
        state.putBoolean("isbtmcgroup", isBtMcGroup);
        state.putString("masterDeviceName", masterDeviceName);
        state.putInt("masterResId", masterResId);
        return state;
    }

    /**
     * Shows the grouping dialog and starts the BLE add/create sequence for the master and one
     * player. If no player model is found it returns before showing the dialog; if a sequence
     * already exists it shows the dialog and starts nothing new.
     */
    @Override
    public void createGroup() {
        SpLog.debug(LOG_TAG, "createGroup");
        DeviceModel playerModel = null;
        // The model of the last checked player wins. With players A and B both checked, B's model
        // is used, and it is null when B has no model even if A had one.
        for (BleDetectedPlayerData player : playerList) {
            if (player.isChecked()) {
                if (foundationService != null) {
                    playerModel = foundationService.getDeviceModel(player.getDeviceId());
                }
            }
        }
        // Also reached when the foundation service is not bound yet, because no lookup is made
        // then.
        if (playerModel == null) {
            SpLog.warn(LOG_TAG, "player device not found");
            return;
        }

        // ProgressBar+Message
        view.showGroupingDialog();

        // An existing sequence means a run is already in progress, so a second call does not start
        // a parallel one.
        if (btSpeakerAddCreateSequence == null) {
            if (device != null) {
                bleDevice = device.getBleDevice();
                BleDevice playerBleDevice = playerModel.getDevice().getBleDevice();

                if (bleDevice != null && playerBleDevice != null) {
                    btSpeakerAddCreateSequence = BtSpeakerAddCreateSequence.create(bleDevice, playerBleDevice, sequenceEventListener);
                    btSpeakerAddCreateSequence.startSequence();
                    isGrouping = true;

                    // The log type and isBtMcGroup follow the master's btMcSupported flag: true
                    // gives a BT-MC group, false gives a stereo pair.
                    if (device != null && device.getCapability() != null) {
                        if (device.getCapability().getGroupCapability().btMcSupported) {
                            // BT-MC Group
                            LoggerWrapper.logBtmcGrouping(device, playerModel.getDevice());
                            isBtMcGroup = true;
                        } else {
                            LoggerWrapper.logGroupingStereoPair(device, playerModel.getDevice());
                            isBtMcGroup = false;
                        }
                    }
                } else {
                    handleGroupCreationError(false);
                }
            } else {
                handleGroupCreationError(false);
            }
        }
    }

    /**
     * Called for each BLE hash found by the scan. It marks the first player whose registry device
     * has that hash as near, and once any player is near it enables confirmation and stops
     * scanning.
     */
    private final BLEProximityDetection.NearbyDetectionCallback nearbyDetectionCallback = new BLEProximityDetection.NearbyDetectionCallback() {
        @Override
        public void onDeviceDetected(BleHash device) {
            if (foundationService != null) {
                Device detectedDevice = null;

                // A missing foundation skips every player, so detectedDevice stays null and only
                // the warning is logged.
                for (BleDetectedPlayerData player : playerList) {
                    if (foundationService.getFoundation() == null) {
                        continue;
                    }
                    Device candidate = foundationService.getFoundation().getDeviceRegistry().getDevice(player.getDeviceId());
                    // The first match ends the loop, so at most one player is marked near per
                    // detection.
                    if (candidate != null && device.equals(candidate.getCapability().getBleHash())) {
                        player.setNear(true);
                        detectedDevice = candidate;
                        break;
                    }
                }

                if (detectedDevice != null) {
                    view.updateDeviceList(detectedDevice, true);
                } else {
                    SpLog.warn(LOG_TAG, "Detected device is disappeared.");
                }

                // This also checks players that were marked near earlier, not only the one just
                // detected.
                if (hasAnySelectedPlayer()) {
                    view.setConfirmEnabled(true);
                    proximityDetection.stopNearbyDetection();
                }
            }
        }
    };

    /**
     * Otto event handler and the only place the foundation service is set. It resolves the master
     * device and stores its image and name so getState can save them.
     */
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        SpLog.debug(LOG_TAG, "onSongPalServicesBound");

        FoundationService service = event.getFoundationService();
        if (service == null) {
            SpLog.warn(LOG_TAG, "onSongPalServicesBound: service is null, return");
            return;
        }
        foundationService = service;

        // Without a foundation, device keeps its previous value, which is null on first binding.
        if (foundationService.getFoundation() != null) {
            device = foundationService.getFoundation().getDeviceRegistry().getDevice(deviceId);
        }

        if (device == null) {
            SpLog.warn(LOG_TAG, "onSongPalServicesBound: mTargetDevice is null, return");
            // After recreation the device may be absent from the registry, so the restored header
            // values are shown instead when both are set.
            if (masterDeviceName != null && masterResId != 0) {
                view.updateDeviceHeader(masterResId, masterDeviceName);
            }
            return;
        }

        masterResId = DeviceInfoUtil.getDeviceImageResId(device);
        masterDeviceName = DeviceUtil.getDeviceName(device);
        view.updateDeviceHeader(masterResId, masterDeviceName);
    }

    /**
     * Callbacks from the add/create sequence. Progress steps only log; a failure at any step
     * reports an error. The success path is number read, then player disconnect, then
     * auto-pairing.
     */
    private final BtSpeakerAddCreateSequence.EventListener sequenceEventListener = new BtSpeakerAddCreateSequence.EventListener() {
        @Override
        public void onNumberOfPlayerRead() {
            SpLog.debug(LOG_TAG, "onReadNumberOfPlayerSuccess");
            scheduleGroupCreatedTask();
            // For a device that speaks SCALAR, the master is marked unavailable in the registry
            // while it joins the group.
            if (device.hasProtocol(Protocol.SCALAR) && foundationService != null && foundationService.getFoundation() != null) {
                foundationService.getFoundation().getDeviceRegistry().updateDeviceAvailability(device.getId(), false);
            }
            if (btSpeakerAddCreateSequence != null) {
                // Disconnecting the player leads to onPlayerDisconnected, which starts
                // auto-pairing.
                btSpeakerAddCreateSequence.disconnectPlayer();
            } else {
                handleGroupCreationError(false);
            }
        }

        // The only caller that passes true, which asks for the prompt dialog naming the master
        // instead of the generic failure dialog.
        @Override
        public void onPlayerNumberError(BtSpeakerAddCreateSequenceError error) {
            SpLog.debug(LOG_TAG, "onReadNumberOfPlayerFailure");
            handleGroupCreationError(true);
        }

        @Override
        public void onMasterConnected() {
            SpLog.debug(LOG_TAG, "onGattConnectedSuccessMaster");
            DebugToast.logDebugMessage(SongPal.getContext(), "1: onMasterConnected");
        }

        @Override
        public void onMasterRoleRead() {
            SpLog.debug(LOG_TAG, "onReadRoleOfDeviceSuccessMaster");
        }

        @Override
        public void onPlayerConnected() {
            SpLog.debug(LOG_TAG, "onGattConnectedSuccessPlayer");
            DebugToast.logDebugMessage(SongPal.getContext(), "2: onPlayerConnected");
        }

        @Override
        public void onPlayerRoleRead() {
            SpLog.debug(LOG_TAG, "onReadRoleOfDeviceSuccessPlayer");
        }

        @Override
        public void onSubscribed() {
            SpLog.debug(LOG_TAG, "onGroupStatusSuccess");
        }

        @Override
        public void onGroupControlWritten() {
            SpLog.debug(LOG_TAG, "onGroupControlGroupSuccess");
        }

        @Override
        public void onGrouping() {
            SpLog.debug(LOG_TAG, "onGroupingSuccess");
        }

        @Override
        public void onGrouped() {
            SpLog.debug(LOG_TAG, "onGroupedSuccess");
            DebugToast.logDebugMessage(SongPal.getContext(), "3: Notified as group created");
        }

        @Override
        public void onNotificationEnabled() {
            SpLog.debug(LOG_TAG, "onGroupControlJoinSuccess");
        }

        // Each connect, role, subscribe, write, grouping, join and disconnect failure below ends
        // the same way: the generic failed dialog after the delay.
        @Override
        public void onMasterConnectFailed(GattError error) {
            SpLog.debug(LOG_TAG, "onGattConnectedFailureMaster");
            handleGroupCreationError(false);
        }

        @Override
        public void onPlayerConnectFailed(GattError error) {
            SpLog.debug(LOG_TAG, "onGattConnectedFailurePlayer");
            handleGroupCreationError(false);
        }

        @Override
        public void onMasterRoleError(BtSpeakerAddCreateSequenceError error) {
            SpLog.debug(LOG_TAG, "onReadRoleOfDeviceFailureMaster");
            handleGroupCreationError(false);
        }

        @Override
        public void onPlayerRoleError(BtSpeakerAddCreateSequenceError error) {
            SpLog.debug(LOG_TAG, "onReadRoleOfDeviceFailurePlayer");
            handleGroupCreationError(false);
        }

        @Override
        public void onSubscribeFailed(BtSpeakerAddCreateSequenceError error) {
            SpLog.debug(LOG_TAG, "onGroupStatusFailure");
            handleGroupCreationError(false);
        }

        @Override
        public void onGroupControlWriteFailed(BtSpeakerAddCreateSequenceError error) {
            SpLog.debug(LOG_TAG, "onGroupControlGroupFailure");
            handleGroupCreationError(false);
        }

        @Override
        public void onGroupingFailed(BtSpeakerAddCreateSequenceError error) {
            SpLog.debug(LOG_TAG, "onGroupingFailure");
            handleGroupCreationError(false);
        }

        @Override
        public void onGroupedFailed(BtSpeakerAddCreateSequenceError error) {
            SpLog.debug(LOG_TAG, "onGroupedFailure");
            handleGroupCreationError(false);
        }

        @Override
        public void onJoinFailed(BtSpeakerAddCreateSequenceError error) {
            SpLog.debug(LOG_TAG, "onGroupControlJoinFailure");
            handleGroupCreationError(false);
        }

        @Override
        public void onError(BtSpeakerAddCreateSequenceError error) {
            SpLog.debug(LOG_TAG, "onErrorOccurred");
            handleGroupCreationError(false);
        }

        // Releases and clears the add/create sequence before auto-pairing starts, so a later
        // createGroup can start again.
        @Override
        public void onPlayerDisconnected() {
            SpLog.debug(LOG_TAG, "onGattDisconnectedSuccessPlayer");
            if (btSpeakerAddCreateSequence != null) {
                btSpeakerAddCreateSequence.release();
                btSpeakerAddCreateSequence = null;
            }
            startAutoPairing();
        }

        @Override
        public void onMasterDisconnected() {
            SpLog.debug(LOG_TAG, "onGattDisconnectedSuccessMaster");
        }

        @Override
        public void onPlayerDisconnectFailed(GattError error) {
            SpLog.debug(LOG_TAG, "onGattDisconnectedFailurePlayer");
            handleGroupCreationError(false);
        }

        @Override
        public void onMasterDisconnectFailed(GattError error) {
            SpLog.debug(LOG_TAG, "onGattDisconnectedFailureMaster");
            handleGroupCreationError(false);
        }
    };

    /**
     * Callbacks from the auto-pairing sequence. Only an unexpected write or an error reports
     * failure; a failed connect only logs, and both disconnect outcomes dispose the sequence.
     */
    private final McAutoPairingSequence.EventListener autoPairingEventListener = new McAutoPairingSequence.EventListener() {
        @Override
        public void onWriteAcknowledged() {
            SpLog.debug(LOG_TAG, "onSequenceFinishedSuccessAutoPairing");
        }

        @Override
        public void onUnexpectedWrite() {
            SpLog.debug(LOG_TAG, "onSequenceFinishedFailureAutoPairing");
            handleGroupCreationError(false);
        }

        @Override
        public void onProximityReached() {
            SpLog.debug(LOG_TAG, "onProximityCheckFinishedSuccessAutoPairing");
        }

        @Override
        public void onError(McAutoPairingSequenceError error) {
            SpLog.debug(LOG_TAG, "onErrorOccurredAutoPairing");
            handleGroupCreationError(false);
        }

        @Override
        public void onConnected() {
            SpLog.debug(LOG_TAG, "onGattConnectedSuccessAutoPairing");
        }

        @Override
        public void onConnectFailed(GattError error) {
            SpLog.debug(LOG_TAG, "onGattConnectedFailureAutoPairing");
        }

        @Override
        public void onDisconnected() {
            SpLog.debug(LOG_TAG, "onGattDisconnectedSuccessAutoPairing");
            if (mcAutoPairingSequence != null) {
                mcAutoPairingSequence.dispose();
            }
        }

        @Override
        public void onDisconnectFailed(GattError error) {
            SpLog.debug(LOG_TAG, "onGattDisconnectedFailureAutoPairing");
            if (mcAutoPairingSequence != null) {
                mcAutoPairingSequence.dispose();
            }
        }
    };

    /**
     * Static with weak references so the two-second delayed task does not keep the presenter or
     * the service alive. If either has been collected, or the foundation is gone, it logs nothing.
     */
    private static final class GroupCreatedTask implements Runnable {
        private final WeakReference<BtMcCreationPresenter> presenterRef;
        private final WeakReference<FoundationService> serviceRef;
        private final DeviceId deviceId;
        /**
         * Held strongly, so the master device stays reachable until the task runs.
         */
        private final Device device;

        GroupCreatedTask(BtMcCreationPresenter presenter, FoundationService service, DeviceId deviceId, Device device) {
            this.presenterRef = new WeakReference<>(presenter);
            this.serviceRef = new WeakReference<>(service);
            this.deviceId = deviceId;
            this.device = device;
        }

        @Override
        public void run() {
            BtMcCreationPresenter presenter = presenterRef.get();
            FoundationService service = serviceRef.get();
            if (presenter == null || service == null) {
                return;
            }
            Foundation foundation = service.getFoundation();
            if (foundation == null) {
                return;
            }
            BtMcGroupModel btMcGroupModel = service.getBtMcGroupModel(deviceId);
            // Read when the task runs, two seconds after scheduling, not when it was queued.
            if (presenter.isBtMcGroup) {
                // BT-MC Group
                BtMcGroupLog.create(foundation, btMcGroupModel, device).logGrouped();
            } else {
                StereoPairGroupLog.create(foundation, btMcGroupModel, device).logGrouped();
            }
        }
    }

    /**
     * Runs on the shared scheduled executor rather than the main thread, and nothing is scheduled
     * when the service or master device is missing.
     */
    private void scheduleGroupCreatedTask() {
        DebugToast.logDebugMessage(SongPal.getContext(), "4: BT Pairing requested, try to disconnect GATT");
        if (foundationService != null && device != null) {
            ThreadProvider.getScheduledExecutor().schedule(
                    new GroupCreatedTask(this, foundationService, deviceId, device),
                    GROUP_CREATION_DELAY_TIME_MS,
                    TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Despite the name, this tests the near flag set by proximity detection rather than the
     * checked flag; an empty list gives false.
     */
    private boolean hasAnySelectedPlayer() {
        if (playerList.isEmpty()) {
            return false;
        }
        for (BleDetectedPlayerData player : playerList) {
            if (player.isNear()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Releases and disposes both sequences; the add/create reference is cleared so a later attempt
     * can start, and the auto-pairing reference is kept. The result is posted to the
     * main looper after 1000 ms, so view calls run on the UI thread even when a BLE callback came
     * from another thread.
     */
    private void handleGroupCreationError(boolean isPlayError) {
        String prefix = "groupCreationError: ";
        SpLog.warn(LOG_TAG, prefix + isPlayError);
        if (btSpeakerAddCreateSequence != null) {
            btSpeakerAddCreateSequence.release();
            btSpeakerAddCreateSequence = null;
        }
        if (mcAutoPairingSequence != null) {
            mcAutoPairingSequence.dispose();
        }
        Handler btMcCreationHandler = new Handler(Looper.getMainLooper());
        btMcCreationHandler.postDelayed(() -> showGroupCreationResult(isPlayError), TOAST_DISPLAY_DELAY_TIME_MS);
    }

    /**
     * Must run on the main thread; handleGroupCreationError posts it there.
     */
    private void showGroupCreationResult(boolean isPlayError) {
        view.hideGroupingDialog();
        // With isPlayError true but no master name known, for example before the service bound,
        // the failed dialog is shown instead.
        if (isPlayError && masterDeviceName != null) {
            view.showPromptDialog(masterDeviceName);
        } else {
            view.showFailedDialog();
        }
    }

    /**
     * Starts auto-pairing from the master's BLE device toward the phone's stored Bluetooth
     * address. Without the connect permission it returns after logging, without starting a
     * sequence or calling handleGroupCreationError.
     */
    private void startAutoPairing() {
        if (!PermissionUtil.isBluetoothConnectGranted()) {
            SpLog.debug(LOG_TAG, "startBTConnection BLUETOOTH_CONNECT not granted");
            return;
        }
        String bluetoothAddress = BtAddressPreference.getMobileBtAddress();
        // A null bleDevice or an empty stored address is treated as a failed group creation.
        if (bleDevice != null && !TextUtils.isEmpty(bluetoothAddress)) {
            mcAutoPairingSequence = McAutoPairingSequence.create(bleDevice, autoPairingEventListener, bluetoothAddress);
            mcAutoPairingSequence.startSequence();
        } else {
            handleGroupCreationError(false);
        }
    }

    /**
     * Delay between reading the number of players and writing the grouped log.
     */
    private static final long GROUP_CREATION_DELAY_TIME_MS = 2000L;
    /**
     * Delay before the result dialog replaces the grouping dialog after a failure.
     */
    private static final long TOAST_DISPLAY_DELAY_TIME_MS = 1000L;

    /**
     * Refreshes the list first, so players missing from the registry are removed before the near
     * check. If one is already near, confirmation is enabled without scanning.
     */
    @Override
    public void start() {
        SpLog.debug(LOG_TAG, "start");
        updateDeviceList();
        if (!hasAnySelectedPlayer()) {
            view.setConfirmEnabled(false);
            startProximityDetection();
        } else {
            view.setConfirmEnabled(true);
        }
    }

    /**
     * Scans only for the BLE hashes of players found in the registry. With no service bound the
     * list is empty but the request is still made.
     */
    private void startProximityDetection() {
        SpLog.debug(LOG_TAG, "startProximityDetection");
        List<BleHash> knownDevices = new ArrayList<>();
        for (BleDetectedPlayerData player : playerList) {
            if (foundationService != null && foundationService.getFoundation() != null) {
                Device device = foundationService.getFoundation().getDeviceRegistry().getDevice(player.getDeviceId());
                if (device == null) {
                    continue;
                }
                knownDevices.add(device.getCapability().getBleHash());
            }
        }
        // The callback stops detection itself once any player is near.
        proximityDetection.requestNearbyDetection(knownDevices, nearbyDetectionCallback);
    }

    /**
     * Players missing from the registry are collected and removed after the loop, because removing
     * inside the for-each would throw a ConcurrentModificationException. With no service bound,
     * nothing is shown or removed.
     */
    private synchronized void updateDeviceList() {
        SpLog.debug(LOG_TAG, "updateDeviceListFromPlayerData");
        List<BleDetectedPlayerData> removePlayerData = new ArrayList<>();
        for (BleDetectedPlayerData player : playerList) {
            if (foundationService == null || foundationService.getFoundation() == null) {
                continue;
            }
            SpeakerDevice device = foundationService.getFoundation().getDeviceRegistry().getDevice(player.getDeviceId());
            if (device == null) {
                SpLog.warn(LOG_TAG, "  selected player is not exist. continue.");
                removePlayerData.add(player);
                continue;
            }
            boolean isNear = player.isNear();
            // Sends the player's stored near flag so the row reflects earlier detection results.
            view.updateDeviceList(device, isNear);
        }
        playerList.removeAll(removePlayerData);
    }
}
