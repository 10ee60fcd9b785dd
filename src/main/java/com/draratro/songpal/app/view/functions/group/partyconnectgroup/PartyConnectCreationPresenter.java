/*
 * Drives the screen that builds a party-connect group from a master device and the players checked
 * on an earlier screen. The constructor keeps the checked players, or restores the list and
 * grouping state from a saved Bundle, and registers on the event bus. Registry lookups only work
 * once the foundation service arrives through a bus event. start() marks each player ready if it
 * is near or already registered, and if any player is not, it scans by BLE hash until all are,
 * which enables creation. createGroup() saves history, shows progress and starts one create
 * sequence, whose callbacks update progress, restart a 30-second timeout and end in a success,
 * partial-success or failure dialog; clear() stops all of this and leaves the bus.
 */
package com.draratro.songpal.app.view.functions.group.partyconnectgroup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.PartyConnectGroupLog;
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
import com.draratro.songpal.ble.logic.PartyConnectCreateSequence;
import com.draratro.songpal.ble.logic.PartyConnectCreateSequenceError;
import com.draratro.songpal.foundation.Device;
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

public class PartyConnectCreationPresenter implements PartyConnectCreationContract.Presenter {
    private static final String logTag = "PartyConnectCreationPresenter";
    /**
     * Players the user checked. Entries whose device has left the registry are removed by
     * updateDeviceList, and the list is saved and restored through getState and the constructor.
     */
    private ArrayList<BleDetectedPlayerData> playerList;
    private PartyConnectCreationContract.View view;
    private FoundationService service;
    private PartyConnectCreateSequence createSequence;
    private BLEProximityDetection proximityDetection = new BLEProximityDetection();
    private PartyConnectGroupLog groupLog;
    /**
     * The master device, looked up from deviceId once the service is bound. While it is null no
     * create sequence can start.
     */
    private Device targetDevice;
    /**
     * Model names of players the sequence reported as ungrouped. If the list is non-empty at
     * disconnect, the result is shown as partial completion.
     */
    private List<String> modelNames = new ArrayList<>();
    private final TimeoutHandler timeoutHandler = new TimeoutHandler(this);

    /**
     * Number of distinct player devices found in the registry when createGroup ran. The progress
     * total adds one for the master.
     */
    private int playerCount = 0;
    private DeviceId deviceId;

    /**
     * Set to true only after a sequence has started. It is saved in the state Bundle so a
     * recreated screen still knows grouping was under way.
     */
    private boolean isGrouping = false;

    /**
     * Decides the success path in onDisconnected: true logs the grouping and stays on screen;
     * false hides the dialog and moves to the dashboard.
     */
    private boolean isMasterCreation;

    /**
     * Cached header values, so the header can be redrawn from saved state when the master device
     * is not in the registry.
     */
    private String masterDeviceName;
    private int masterResId;

    /**
     * Posts the grouping timeout. It holds the presenter weakly, so a pending delayed message does
     * not keep the presenter alive; when the timeout fires, creation fails.
     */
    private static final class TimeoutHandler extends Handler {

        private static final long TIMEOUT_MSEC = 30_000;
        private static final int MSG_TIMEOUT_ID = 1;

        private final WeakReference<PartyConnectCreationPresenter> presenterRef;

        TimeoutHandler(PartyConnectCreationPresenter presenter) {
            // The no-argument Handler constructor binds to the calling thread's Looper, so the
            // presenter must be created on a thread that has one, such as the main thread.
            super();
            presenterRef = new WeakReference<>(presenter);
        }

        private void handleTimeout() {
            SpLog.debug(logTag, "handleTimeout");
            final PartyConnectCreationPresenter presenter = presenterRef.get();
            // The presenter has already been collected, so there is nothing left to fail.
            if(presenter == null) {
                return;
            }
            presenter.handleGroupCreationError();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMEOUT_ID:
                    handleTimeout();
                    break;
                default:
                    break;
            }
        }
    }

    PartyConnectCreationPresenter(PartyConnectCreationContract.View view,
                                  DeviceId deviceId,
                                  ArrayList<BleDetectedPlayerData> playerList,
                                  Bundle bundle,
                                  boolean isMasterCreation) {
        this.view = view;
        view.setPresenter(this);
        this.deviceId = deviceId;
        this.isMasterCreation = isMasterCreation;
        // Filtering here means playerList is set before the Bundle branch below. A restored list
        // replaces it; otherwise the filtered list is built again.
        this.playerList = filterSelectedPlayers(playerList);
        if(bundle != null) {
            // A saved list wins over the passed-in one, because it already reflects filtering and
            // any players removed as disappeared.
            ArrayList restoredList = bundle.getParcelableArrayList("playerList");
            if (restoredList != null) {
                this.playerList = restoredList;
            } else {
                this.playerList = filterSelectedPlayers(playerList);
            }
            // These keys must match the ones written in getState.
            isGrouping = bundle.getBoolean("isgrouping");
            masterDeviceName = bundle.getString("masterDeviceName");
            masterResId = bundle.getInt("masterResId");
        } else {
            this.playerList = filterSelectedPlayers(playerList);
        }

        // From here on the bus may call onSongPalServicesBound. clear() must be called to
        // unregister.
        BusProvider.getBus().register(this);
    }

    /**
     * Returns a new list holding only the checked players. For example, 3 players with 2 checked
     * give a 2-element list. The input must not be null.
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

    @Override
    public void onBackground() {
        SpLog.debug(logTag, "onBackground");
        // Only scanning stops here. The timeout and any running sequence go on, and start()
        // rescans if players are still not ready.
        proximityDetection.stopNearbyDetection();
    }

    @Override
    public void clear() {
        SpLog.debug(logTag, "clear");
        // Both detection and any running sequence are stopped here. The timeout message is
        // removed and the presenter leaves the bus.
        proximityDetection.stopNearbyDetection();
        timeoutHandler.removeMessages(TimeoutHandler.MSG_TIMEOUT_ID);
        if(createSequence != null) {
            createSequence.disconnectAll();
        }
        BusProvider.getBus().unregister(this);
    }

    @Override
    public boolean isGrouping() {
        return isGrouping;
    }

    @Override
    public Bundle getState() {
        Bundle bundle = new Bundle();
        // Each value written here is read back by the constructor under the same key.
        bundle.putParcelableArrayList("playerList", playerList);
        bundle.putBoolean("isgrouping", isGrouping);
        bundle.putString("masterDeviceName", masterDeviceName);
        bundle.putInt("masterResId", masterResId);
        return bundle;
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        SpLog.debug(logTag, "onSongPalServicesBound");
        FoundationService service = event.getFoundationService();
        if (service == null) {
            SpLog.warn(logTag, "onSongPalServicesBound: service is null, return");
            return;
        }
        this.service = service;

        // If the foundation is not available, targetDevice keeps its previous value, which is null
        // on first binding.
        if(this.service.getFoundation() != null) {
            targetDevice = this.service.getFoundation().getDeviceRegistry().getDevice(deviceId);
        }


        if(targetDevice == null) {
            SpLog.warn(logTag, "onSongPalServicesBound: mTargetDevice is null, return");
            // The cached header is used only when both values were restored. A resource id of 0
            // counts as unset.
            if(masterDeviceName != null && masterResId != 0) {
                view.updateDeviceHeader(masterResId, masterDeviceName);
            }
            return;
        }

        // groupLog exists only when the master was found, so the grouped() calls in onDisconnected
        // are skipped otherwise.
        groupLog = new PartyConnectGroupLog(targetDevice);
        masterResId = DeviceInfoUtil.getDeviceImageResId(targetDevice);
        masterDeviceName = DeviceUtil.getDeviceName(targetDevice);
        view.updateDeviceHeader(masterResId, masterDeviceName);
    }

    @Override
    public void createGroup() {
        SpLog.debug(logTag, "doCreation");
        Set<Device> deviceSet = new HashSet<>();
        List<BleDevice> bleDeviceList = new ArrayList<>();
        for(BleDetectedPlayerData player: playerList) {
            // Without the service, every player is skipped. deviceSet stays empty and creation
            // fails further down.
            if(service == null || service.getFoundation() == null) {
                continue;
            }
            final Device device = service.getFoundation().getDeviceRegistry().getDevice(player.getDeviceId());
            if(device == null) {
                SpLog.warn(logTag, "player device is not available");
                continue;
            }
            // A device is added to deviceSet before its BLE device is checked. History and the
            // count therefore include players that the sequence does not get. For example, with 3
            // players where one has no BLE device, the dialog total is 4 but the sequence receives
            // 2 devices.
            deviceSet.add(device);
            final BleDevice bleDevice = device.getBleDevice();
            if(bleDevice == null) {
                SpLog.warn(logTag, "player ble device is not available");
                continue;
            }
            bleDeviceList.add(bleDevice);
        }

        // History is saved before the sequence starts, so it is written even if the start then
        // fails.
        saveDeviceHistory(deviceSet);

        if(isMasterCreation) {
            if(targetDevice != null) {
                LoggerWrapper.logPartyConnectGrouping(targetDevice, deviceSet);
            }
        }

        playerCount = deviceSet.size();
        // The extra one counts the master in the progress total.
        view.showGroupingDialog(playerCount + 1);

        // Only one sequence is ever started per presenter. A later call still saves history and
        // updates progress, but it does not start grouping again. If no player has a BLE device,
        // no sequence starts, isGrouping stays false and creation fails.
        if(createSequence == null && targetDevice != null && !bleDeviceList.isEmpty()) {
            // The master's first Bluetooth address is passed to the sequence in colon format.
            // Without it, creation fails at once.
            final BdAddress masterBleAddress = targetDevice.getCapability().getFirstBdAddress();
            if(masterBleAddress == null) {
                handleGroupCreationError();
                return;
            }

            SpLog.debug(logTag, "Create Players size: " + bleDeviceList.size() + "Players : " + bleDeviceList);
            final BleDevice masterDevice = targetDevice.getBleDevice();

            if(masterDevice == null) {
                handleGroupCreationError();
                return;
            }

            // The sequence gets the master's BLE device, the players' BLE devices, the master
            // address and the listener below. Every outcome comes back through that listener.
            createSequence = PartyConnectCreateSequence.create(
                    targetDevice.getBleDevice(),
                    bleDeviceList,
                    masterBleAddress.formatColon(),
                    eventListener);

            createSequence.startSequence();
            isGrouping = true;
        } else if(createSequence == null) {
            handleGroupCreationError();
        }
    }

    @Override
    public void start() {
        SpLog.debug(logTag, "start");
        updateDeviceList();
        // When every player is already near or registered, creation is enabled without scanning.
        if(allPlayersReady()) {
            view.setCreateEnabled(true);
        } else {
            view.setCreateEnabled(false);
            startProximityDetection();
        }
    }

    /**
     * Shared failure path for timeouts, sequence errors and failed starts. It cancels the timeout,
     * disconnects and detaches the listener, then swaps the progress dialog for the failure
     * dialog. createSequence is not cleared, so a later createGroup call does not start a new
     * sequence.
     */
    private void handleGroupCreationError() {
        SpLog.warn(logTag, "groupCreationError");
        timeoutHandler.removeMessages(TimeoutHandler.MSG_TIMEOUT_ID);
        if(createSequence != null) {
            createSequence.disconnectAll();
            createSequence.removeListener();
        }

        DebugToast.logDebugMessage(SongPal.getContext(), "[PartyConnectDev] Group creation error!");
        view.hideGroupingDialog();
        view.showFailedDialog();
    }

    /**
     * A player is ready if it is near, or if it is in the registry and is either in history or
     * recognized. An empty list is never ready. A player missing from the registry makes the
     * result false. Without the service, players that are not near are skipped and so count as
     * ready.
     */
    private boolean allPlayersReady() {
        if(playerList.isEmpty()) {
            return false;
        }

        for(BleDetectedPlayerData player: playerList) {
            if(player.isNear()) {
                continue;
            }
            if(service == null || service.getFoundation() == null) {
                continue;
            }
            final Device device = service.getFoundation().getDeviceRegistry().getDevice(player.getDeviceId());
            if(device == null) {
                return false;
            }

            if(isPlayerRegistered(device)) {
                continue;
            }

            return false;
        }
        return true;
    }

    /**
     * History is checked first and needs no service. Registry recognition is checked only when the
     * foundation is available.
     */
    private boolean isPlayerRegistered(Device device) {
        if (WpcHistoryPreference.containsHistory(device.getCapability().getBleHash())) {
            return true;
        }
        if (service == null || service.getFoundation() == null) {
            return false;
        }
        return service.getFoundation().getDeviceRegistry().isRecognized(device.getId());
    }

    /**
     * Scans only for players that are neither near nor registered. Players missing from the
     * registry are skipped here, although allPlayersReady treats them as not ready.
     */
    private void startProximityDetection() {
        SpLog.debug(logTag, "startProximityDetection");
        List<BleHash> bleHashList = new ArrayList<>();
        for(BleDetectedPlayerData player: playerList) {
            if(service == null || service.getFoundation() == null) {
                continue;
            }
            final Device device = service.getFoundation().getDeviceRegistry().getDevice(player.getDeviceId());
            if(device == null) {
                continue;
            }
            if(player.isNear()) {
                continue;
            }
            if(isPlayerRegistered(device)) {
                continue;
            }
            bleHashList.add(device.getCapability().getBleHash());
        }
        proximityDetection.requestNearbyDetection(bleHashList, nearbyCallback);
    }

    /**
     * Called with the BLE hash of each detected device. The first player whose device hash matches
     * is marked near.
     */
    private final BLEProximityDetection.NearbyDetectionCallback nearbyCallback = new BLEProximityDetection.NearbyDetectionCallback() {
        @Override
        public void onDeviceDetected(final BleHash bleHash) {
            if(service == null) {
                return;
            }
            // device is reset to null after each miss, so a non-null value after the loop means a
            // player matched.
            Device device = null;
            for (BleDetectedPlayerData player : playerList) {
                if(service.getFoundation() == null) {
                    continue;
                }
                device = service.getFoundation().getDeviceRegistry().getDevice(player.getDeviceId());
                if(device == null) {
                    continue;
                }
                if(bleHash.equals(device.getCapability().getBleHash())) {
                    player.setNear(true);
                    break;
                }
                device = null;
            }

            if(device != null) {
                view.updateDeviceList(device, true);
            } else {
                SpLog.warn(logTag, "Detected device is disappeared.");
            }

            // Once every player is ready, creation is enabled and scanning stops, so later
            // detections do nothing here.
            if(allPlayersReady()) {
                view.setCreateEnabled(true);
                proximityDetection.stopNearbyDetection();
            }
        }
    };

    /**
     * Pushes each player's ready state to the view. Players whose device has left the registry are
     * collected and removed after the loop, not during it.
     */
    private synchronized void updateDeviceList() {
        SpLog.debug(logTag, "updateDeviceListFromPlayerData");
        List<BleDetectedPlayerData> disappeared = new ArrayList<>();
        for (BleDetectedPlayerData player : playerList) {
            if(service == null || service.getFoundation() == null) {
                continue;
            }
            final Device device = service.getFoundation().getDeviceRegistry().getDevice(player.getDeviceId());
            if(device == null) {
                SpLog.warn(logTag, "  selected player is not exist. continue.");
                disappeared.add(player);
                continue;
            }
            // A player is shown as ready by the same near-or-registered test that allPlayersReady
            // uses.
            final boolean ready = player.isNear() ||
                    isPlayerRegistered(device);
            view.updateDeviceList(device, ready);
        }
        playerList.removeAll(disappeared);
    }

    /**
     * The LinkedHashSet puts the master first and drops duplicate hashes. For example, a master M
     * with players A and B stores [M, A, B].
     */
    private void saveDeviceHistory(Set<Device> deviceSet) {
        List<BleHash> newBleHashList = new ArrayList<>();
        for(Device device: deviceSet) {
            newBleHashList.add(device.getCapability().getBleHash());
        }

        LinkedHashSet<BleHash> bleHashSet = new LinkedHashSet<>();
        if(targetDevice != null) {
            bleHashSet.add(targetDevice.getCapability().getBleHash());
        }
        bleHashSet.addAll(newBleHashList);
        WpcHistoryPreference.addHistory(bleHashSet);
    }

    /**
     * Receives the steps of the create sequence. The error callbacks all lead to
     * handleGroupCreationError; progress callbacks restart the timeout.
     */
    private final PartyConnectCreateSequence.EventListener eventListener = new PartyConnectCreateSequence.EventListener() {
        @Override
        public void onSubscribed() {
            SpLog.debug(logTag, "onGroupStatusBroadcastSuccess");
        }

        @Override
        public void onMasterCapabilityRead() {
            SpLog.debug(logTag, "onReadMasterBroadcastCapabilitySuccess");
        }

        @Override
        public void onGroupControlWritten() {
            SpLog.debug(logTag, "onGroupControlBroadcastSuccess");
        }

        @Override
        public void onReadError(PartyConnectCreateSequenceError partyConnectCreateSequenceError) {
            SpLog.debug(logTag, "onReadMasterBroadcastCapabilityFailure");
            handleGroupCreationError();
        }

        @Override
        public void onSubscribeError(PartyConnectCreateSequenceError partyConnectCreateSequenceError) {
            SpLog.debug(logTag, "onGroupStatusBroadcastFailure");
            handleGroupCreationError();
        }

        @Override
        public void onWriteError(PartyConnectCreateSequenceError partyConnectCreateSequenceError) {
            SpLog.debug(logTag, "onGroupControlBroadcastFailure");
            handleGroupCreationError();
        }

        @Override
        public void onPlayersClassified(List<BleDevice> groupedDevices, List<BleDevice> ungroupedDevices) {
            SpLog.debug(logTag, "onGroupedSuccess");
            // Restart the grouping timeout
            timeoutHandler.removeMessages(TimeoutHandler.MSG_TIMEOUT_ID);
            timeoutHandler.sendEmptyMessageDelayed(TimeoutHandler.MSG_TIMEOUT_ID, TimeoutHandler.TIMEOUT_MSEC);
            // Names of ungrouped players are collected for the partial-complete dialog. Each call
            // appends to modelNames.
            for (BleDevice device : ungroupedDevices) {
                AdPacketStaticInfo bleStaticInformation = device.getAdPacketStaticInfo();
                String modelName = ModelNameProvider.getModelName(SongPal.getContext(), bleStaticInformation.getModelId(), bleStaticInformation.getVariantId());
                modelNames.add(modelName);
            }
        }

        @Override
        public void onPlayersReduced(int requestedCount, int allowedCount) {
            SpLog.debug(logTag, "onTooMushPlayerDevices");
        }

        @Override
        public void onPlayerGrouping(int totalNotifiedCount) {
            SpLog.debug(logTag, "onGroupingSuccess totalNotifiedCount: " + totalNotifiedCount + " mPlayerNum: " + playerCount);
            // The count notified so far is shown against the total set in createGroup.
            view.updateProgress(totalNotifiedCount);
            // Restart the grouping timeout
            timeoutHandler.removeMessages(TimeoutHandler.MSG_TIMEOUT_ID);
            timeoutHandler.sendEmptyMessageDelayed(TimeoutHandler.MSG_TIMEOUT_ID, TimeoutHandler.TIMEOUT_MSEC);
        }

        @Override
        public void onOtherError(PartyConnectCreateSequenceError partyConnectCreateSequenceError) {
            SpLog.debug(logTag, "onErrorOccurred");
            handleGroupCreationError();
        }

        @Override
        public void onConnectError(GattError gattError) {
            SpLog.debug(logTag, "onGattConnectedFailureMaster");
            handleGroupCreationError();
        }

        @Override
        public void onConnected() {
            SpLog.debug(logTag, "onGattConnectedSuccessMaster");
        }

        // Disconnection ends the sequence, so the timeout is cancelled before the outcome is
        // chosen.
        @Override
        public void onDisconnected() {
            SpLog.debug(logTag, "onGattDisconnectedSuccessMaster");
            timeoutHandler.removeMessages(TimeoutHandler.MSG_TIMEOUT_ID);

            // No ungrouped players means full success. Progress is filled to playerCount + 1, then
            // master creation logs the grouping while an update hides the dialog and moves to the
            // dashboard.
            if (modelNames.isEmpty()) {
                view.updateProgress(playerCount + 1);
                if (isMasterCreation) {
                    if (groupLog != null) {
                        groupLog.grouped();
                    }
                } else {
                    view.hideGroupingDialog();
                    view.transitToDashboard();
                    if (targetDevice != null) {
                        LoggerWrapper.logUpdatedPartyConnect(targetDevice);
                    }
                }
            } else {
                // Partial success still logs the grouping, then lists the models that were not
                // grouped.
                if (groupLog != null) {
                    groupLog.grouped();
                }
                view.showPartialCompleteDialog(modelNames);
            }
        }

        @Override
        public void onDisconnectError(GattError gattError) {
            SpLog.debug(logTag, "onGattDisconnectedFailureMaster");
            handleGroupCreationError();
        }
    };
}
