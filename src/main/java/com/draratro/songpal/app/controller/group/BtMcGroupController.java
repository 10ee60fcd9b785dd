/*
 * Runs Bluetooth multi-channel grouping over BLE. It watches scan results for the chosen master's
 * beacon and for candidate players, builds a group through a fixed chain of GATT writes, reads and
 * notifications across the master and all players, and can break up a group on a master. Creation
 * runs in this order: connect the master, connect every player, write GROUP to the master, write
 * JOIN to the players, count GROUPED notifications, check the roles, match the player count, then
 * write the classic Bluetooth address. Counters and flags shared by the listeners track that
 * progress. startScanMode(CREATE) must detect the master before createGroup can succeed, and
 * unregisterBus must be called to stop event delivery.
 */
package com.draratro.songpal.app.controller.group;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.DeviceUpdateEvent;
import com.draratro.songpal.app.eventbus.event.FoundationServiceConnectionEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.storage.BtAddressPreference;
import com.draratro.songpal.app.util.DebugToast;
import com.draratro.songpal.ble.central.ScanManager;
import com.draratro.songpal.ble.central.data.SonyAudio;
import com.draratro.songpal.ble.central.param.ModelId;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.ConnectEventListener;
import com.draratro.songpal.ble.client.ConnectState;
import com.draratro.songpal.ble.client.ServiceUuid;
import com.draratro.songpal.ble.client.SpBle;
import com.draratro.songpal.ble.client.characteristic.BluetoothConnection;
import com.draratro.songpal.ble.client.characteristic.GroupControl;
import com.draratro.songpal.ble.client.characteristic.GroupStatus;
import com.draratro.songpal.ble.client.characteristic.NumberOfPlayer;
import com.draratro.songpal.ble.client.characteristic.RoleOfDevice;
import com.draratro.songpal.ble.client.param.GroupControlValue;
import com.draratro.songpal.ble.client.param.GroupStatusResult;
import com.draratro.songpal.ble.client.param.GroupStatusValue;
import com.draratro.songpal.ble.client.param.RoleOfDeviceValue;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.Protocol;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.foundation.device.BleHash;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.spble.BleCapability;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class BtMcGroupController {
    private static final String TAG = BtMcGroupController.class.getSimpleName();
    /**
     * The device chosen as master. Its BLE hash identifies its beacons, and its model id decides
     * which players qualify.
     */
    private Device targetDevice;
    private FoundationService foundationService;
    /**
     * Null until handleMasterDetected sees the target's beacon in CREATE mode. While it is null,
     * createGroup fails at once with GENERAL_ERROR.
     */
    private SpBle masterBle;
    /**
     * Rebuilt by every createGroup call. Its size is the goal for connectedPlayerCount,
     * groupedPlayerCount and the player count the master reports. Because it is a set, the same
     * handle listed twice counts once.
     */
    private Set<SpBle> playerBleSet;

    /**
     * False until the master beacon is found. After that, every qualifying beacon in CREATE mode
     * is judged as a player, and nothing here sets it back to false.
     */
    private boolean playerCandidateMode;
    /**
     * True from createGroup until success or disconnectDevices. While it is true, a DISCONNECTED
     * state from the master or any player fails the creation.
     */
    private boolean groupCreationInProgress;
    private int connectedPlayerCount;
    /**
     * Makes sure the classic Bluetooth request is written at most once, because NUMBER_OF_PLAYER
     * is read once for each player whose role is confirmed.
     */
    private boolean classicBtRequested;

    private MasterConnectionListener masterConnectionListener;
    private SpBle disbandBle;
    private BleGroupDisbandingCallback disbandingCallback;
    /**
     * Tells the disband DISCONNECTED handler whether a disconnection is expected (true) or means
     * failure (false).
     */
    private boolean roleReceived;

    public enum ErrorCode {
        BT_CONNECTION_ERROR,
        GENERAL_ERROR
    }

    public interface GroupCreationListener {
        void onGroupCreated();
        void onGroupCreationFailed(ErrorCode errorCode);
    }
    /**
     * Replaced by each createGroup call, so every later asynchronous success or failure goes to
     * the most recent caller.
     */
    private GroupCreationListener groupCreationListener;

    public enum ScanMode {CREATE, DISBAND}
    /**
     * Null until startScanMode is called. While it is null, device update events are ignored.
     */
    private ScanMode scanMode;

    public interface BleDeviceDetectedListener {
        void onSingleDeviceDetected(Device device);
        void onDeviceDetected(Device device);
        void onMasterDetected(Device device);
    }
    private BleDeviceDetectedListener bleDeviceDetectedListener;

    public interface BleGroupDisbandingCallback {
        void onDisbanded();
        void onDisbandFailed();
    }

    /**
     * Counts GROUPED notifications from the master in the current attempt. When it reaches the
     * size of playerBleSet, the role checks start.
     */
    private int groupedPlayerCount;

    public BtMcGroupController(Device targetDevice, FoundationService foundationService) {
        // Registering here means the bus handlers below receive events as soon as the object
        // exists. foundationService may be null at this point and be filled in later by
        // onFoundationServiceBound.
        BusProvider.getBus().register(this);
        this.targetDevice = targetDevice;
        this.foundationService = foundationService;
    }

    public void unregisterBus() {
        // Without this call the bus keeps delivering device and service events to this object.
        BusProvider.getBus().unregister(this);
    }

    public void setBleDeviceDetectedListener(BleDeviceDetectedListener bleDeviceDetectedListener) {
        this.bleDeviceDetectedListener = bleDeviceDetectedListener;
    }

    public void startScanMode(ScanMode scanMode) {
        // The mode is set before the registry refresh and the scan start, so detections reported
        // later through onDeviceUpdated are sorted by the new mode. A null service skips the
        // refresh but the scan still starts.
        this.scanMode = scanMode;
        refreshDeviceState();
        startBtMcScan();
    }

    //////////////////////////////
    // Disband Group
    //////////////////////////////

    public void disband(Device master, final BleGroupDisbandingCallback callback) {
        // The disband chain runs like this: connect, write END, enable GROUP_STATUS notifications
        // once END is written, read the role when the status is IDLE, and report success only for
        // a SINGLE role.
        disbandBle = master.getSpBle();
        if (disbandBle == null) {
            // The missing-handle failure is posted through ThreadProvider, so the callback never
            // runs inside the disband call itself.
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onDisbandFailed();
                }
            });
            return;
        }

        disbandingCallback = callback;
        // Reset so that a disconnection before the role arrives is reported as a failure.
        roleReceived = false;
        // The listener is attached before connect so the first connection events reach it.
        disbandBle.setConnectEventListener(disbandConnectListener);
        disbandBle.connect();
    }

    /**
     * Shared by every disband call. Each callback moves the chain one step and reports through
     * disbandingCallback, which the latest disband call set.
     */
    private ConnectEventListener disbandConnectListener = new ConnectEventListener() {
        @Override
        public void onConnectionChanged(boolean isConnected) {
            if (isConnected) {
                // Send 'group control - end' event to master device
                GroupControl groupControl = new GroupControl();
                // Writing END starts the chain. The step after it waits for the write-completed
                // callback.
                groupControl.setValue(GroupControlValue.END);
                disbandBle.write(ServiceUuid.BT_MULTI_AUDIO_SERVICE, groupControl);
            }
        }

        @Override
        public void onConnectionStatus(boolean connectionFailure, int status) {
        }

        @Override
        public void onCharacteristicNotified(boolean isSuccess, CharacteristicUuid characteristic, byte[] byteData) {
            SpLog.debug(TAG, "onDataRead: " + characteristic.getLabel() + ", success: " +isSuccess);
            // Any failed read ends the disband as failed, and that also disconnects.
            if (!isSuccess) {
                finishDisband(false);
                return;
            }

            switch (characteristic) {
                // Only the role read is used. Other characteristics are logged and dropped.
                case ROLE_OF_DEVICE:
                    RoleOfDevice role = new RoleOfDevice();
                    role.parse(byteData);
                    handleRoleOfDeviceResult(role);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onCharacteristicWritten(boolean isSuccess, CharacteristicUuid characteristic, byte[] byteData) {
            SpLog.debug(TAG, "onDataWrite: " + characteristic.getLabel() + ", success: " +isSuccess);
            // A failed write, such as END not reaching the device, fails the disband.
            if (!isSuccess) {
                finishDisband(false);
                return;
            }

            switch (characteristic) {
                case GROUP_CONTROL:
                    GroupControl groupControl = new GroupControl();
                    groupControl.parse(byteData);
                    handleGroupControlEnd(groupControl);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onCharacteristicReceived(CharacteristicUuid characteristic, byte[] byteData) {
            SpLog.debug(TAG, "onDataNotify: " + characteristic.getLabel());
            // Notifications carry no success flag. Only GROUP_STATUS is handled.
            switch (characteristic) {
                case GROUP_STATUS:
                    GroupStatus groupStatus = new GroupStatus();
                    groupStatus.parse(byteData);
                    handleGroupStatusResult(groupStatus);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onConnectStateChanged(ConnectState connectState) {
            // finishDisband also disconnects. Once the role has been read or the disband has
            // finished, a DISCONNECTED event is expected and is not reported here.
            if (connectState == ConnectState.DISCONNECTED) {
                // On purpose disconnection also call this method
                if (!roleReceived) {
                    // If role is not received, this got DISCONNECTED by error
                    disbandingCallback.onDisbandFailed();
                }
            }
        }

        private void handleGroupControlEnd(GroupControl groupControl) {
            // Only a confirmed END moves on. Any other echoed value leaves the chain waiting.
            if (groupControl.getValue() == GroupControlValue.END) {
                // subscribe to Group Status notifications of the device
                disbandBle.enableNotification(ServiceUuid.BT_MULTI_AUDIO_SERVICE, CharacteristicUuid.GROUP_STATUS);
            }
        }

        private void handleGroupStatusResult(GroupStatus groupStatus) {
            // A non-SUCCESS result fails the disband. A SUCCESS with a status other than IDLE is
            // ignored, and the chain waits for a later notification.
            if (groupStatus.getResult() == GroupStatusResult.SUCCESS) {
                if (groupStatus.getStatus() == GroupStatusValue.IDLE) {
                    // send the Role of device query to Master device
                    disbandBle.read(ServiceUuid.BT_MULTI_AUDIO_SERVICE, CharacteristicUuid.ROLE_OF_DEVICE);
                }
            } else {
                finishDisband(false);
            }
        }

        private void handleRoleOfDeviceResult(RoleOfDevice roleOfDevice) {
            roleReceived = true;
            // Any role other than SINGLE, for example MASTER, means the device is still grouped,
            // so the disband is reported as failed.
            if (roleOfDevice.getRole() == RoleOfDeviceValue.SINGLE) {
                // disconnect with Master device
                finishDisband(true);
            } else {
                finishDisband(false);
            }
        }

        private void finishDisband(boolean isSuccess) {
            // Set before disconnect so the DISCONNECTED event this causes does not fire a second
            // onDisbandFailed after the result below.
            roleReceived = true;
            disbandBle.disconnect();
            if (isSuccess) {
                disbandingCallback.onDisbanded();
            } else {
                disbandingCallback.onDisbandFailed();
            }
        }
    };

    //////////////////////////////
    // Create Group
    //////////////////////////////

    public void createGroup(Set<DeviceId> playersToGroup, final GroupCreationListener groupCreationListener) {
        SpLog.debug("[BT SPK DEBUG]", "[1.1] createGroup");

        // Stored before the checks. The checks below report their failures synchronously, before
        // any connection is made.
        this.groupCreationListener = groupCreationListener;
        if (foundationService == null) {
            SpLog.warn(TAG, "FoundationService not available!");
            groupCreationListener.onGroupCreationFailed(ErrorCode.GENERAL_ERROR);
            return;
        }

        if (targetDevice == null) {
            SpLog.warn(TAG, "Target Device not available!");
            groupCreationListener.onGroupCreationFailed(ErrorCode.GENERAL_ERROR);
            return;
        }

        // masterBle is set only when handleMasterDetected sees the target's beacon during a CREATE
        // scan.
        if (masterBle == null) {
            SpLog.warn(TAG, "Target device BLE API not available!");
            groupCreationListener.onGroupCreationFailed(ErrorCode.GENERAL_ERROR);
            return;
        }

        // Every player is resolved before anything connects. A missing model or BLE handle for any
        // one of them aborts with no link opened.
        playerBleSet = new HashSet<>();
        for (DeviceId playerId : playersToGroup) {
            DeviceModel deviceModel = foundationService.getDeviceModel(playerId);
            if (deviceModel == null) {
                SpLog.error(TAG, "Device model for player not available: " + playerId);
                this.groupCreationListener.onGroupCreationFailed(ErrorCode.GENERAL_ERROR);
                return;
            }
            SpBle playerBle = deviceModel.getDevice().getSpBle();
            if (playerBle == null) {
                SpLog.error(TAG, "BLE API for player not available: " + playerId);
                this.groupCreationListener.onGroupCreationFailed(ErrorCode.GENERAL_ERROR);
                return;
            }

            playerBleSet.add(playerBle);
        }
        // The counters and the request guard are reset so that a retry starts fresh and old counts
        // cannot finish the new attempt early.
        connectedPlayerCount = 0;
        groupedPlayerCount = 0;
        classicBtRequested = false;

        // Set before connecting so that a DISCONNECTED state during the connection attempt counts
        // as a failure.
        groupCreationInProgress = true;
        connectToMaster();
    }

    private void connectToMaster() {
        SpLog.debug("[BT SPK DEBUG]", "[1.2] connectToMaster");
        // A new listener is made for each attempt and replaces the one from any earlier attempt on
        // this handle.
        masterConnectionListener = new MasterConnectionListener();
        masterBle.setConnectEventListener(masterConnectionListener);
        masterBle.connect();
    }

    /**
     * Handles every master-side step of creation. The bracketed numbers in its log tags follow the
     * order of the steps, from [1.x] to [5.x].
     */
    private class MasterConnectionListener implements ConnectEventListener {
        @Override
        public void onConnectStateChanged(ConnectState connectState) {
            SpLog.debug("MasterConnectionListener", "[1.3] [Master]onConnectionStateChanged: " + connectState);
            // After success this flag is false, so the planned GATT disconnect does not report a
            // failure.
            if (connectState == ConnectState.DISCONNECTED && groupCreationInProgress) {
                SpLog.debug("MasterConnectionListener", "onConnectionStateChanged: disconnected unexpectedly");
                failGroupCreation();
            }
        }

        @Override
        public void onConnectionChanged(boolean isConnected) {
            SpLog.debug("MasterConnectionListener", "[1.4] [Master]onServicesDiscovered: " + isConnected);
            // Players are connected only after the master is ready, so a master that cannot
            // connect leaves the players untouched.
            if (!isConnected) {
                failGroupCreation();
                return;
            }
            onMasterConnected();
        }

        @Override
        public void onConnectionStatus(boolean connectionFailure, int status) {
        }

        @Override
        public void onCharacteristicNotified(boolean isSuccess, CharacteristicUuid characteristic, byte[] byteData) {
            SpLog.debug("MasterConnectionListener", "onDataRead: success = " + isSuccess + ", characteristic = " + characteristic);
            // Any failed read on the master, whether of the role or of the player count, fails the
            // whole creation.
            if (!isSuccess) {
                failGroupCreation();
                return;
            }
            if (characteristic == CharacteristicUuid.ROLE_OF_DEVICE) {
                SpLog.debug("MasterConnectionListener", "[4.3] [Master]onDataRead::ROLE_OF_DEVICE");
                RoleOfDevice role = new RoleOfDevice();
                role.parse(byteData);
                onReadRoleOfMasterDevice(role);
            } else if (characteristic == CharacteristicUuid.NUMBER_OF_PLAYER) {
                SpLog.debug("MasterConnectionListener", "[4.8] [Master]onDataRead::NUMBER_OF_PLAYER");
                NumberOfPlayer numberOfPlayer = new NumberOfPlayer();
                numberOfPlayer.parse(byteData);
                onReadNumberOfPlayers(numberOfPlayer);
            }
        }

        @Override
        public void onCharacteristicWritten(boolean isSuccess, CharacteristicUuid characteristic, byte[] byteData) {
            SpLog.debug("MasterConnectionListener", "onDataWrite: success = " + isSuccess + ", characteristic = " + characteristic);
            // A failed GROUP_CONTROL write fails the creation. A BLUETOOTH_CONNECTION
            // result is handled for both outcomes.
            if (isSuccess && characteristic == CharacteristicUuid.GROUP_CONTROL) {
                SpLog.debug("MasterConnectionListener", "[3.2] [Master]onDataWrite::GROUP_CONTROL");
                GroupControl groupControl = new GroupControl();
                groupControl.parse(byteData);
                onGroupControlWrittenToMaster(groupControl);
            } else if (characteristic == CharacteristicUuid.BLUETOOTH_CONNECTION) {
                SpLog.debug("MasterConnectionListener", "[5.2] [Master]onDataWrite::BLUETOOTH_CONNECTION");
                if (isSuccess) {
                    SpLog.debug("MasterConnectionListener", "Group created!");
                    onGroupCreated();

                    // Only targets that also use the SCALAR protocol have their registry entry
                    // refreshed after grouping.
                    if (targetDevice.hasProtocol(Protocol.SCALAR)) {
                        foundationService.getFoundation().getDeviceRegistry().refreshDevice(targetDevice.getId(), false);
                    }
                } else {
                    failGroupCreation();
                }
            } else if (characteristic == CharacteristicUuid.GROUP_CONTROL) {
                failGroupCreation();
            }
        }

        @Override
        public void onCharacteristicReceived(CharacteristicUuid characteristic, byte[] byteData) {
            SpLog.debug("MasterConnectionListener", "onDataNotify: characteristic = " + characteristic);
            // Only GROUP_STATUS notifications move creation forward.
            if (characteristic == CharacteristicUuid.GROUP_STATUS) {
                SpLog.debug("MasterConnectionListener", "[4.1] [Master]onDataNotify::GROUP_STATUS");
                GroupStatus groupStatus = new GroupStatus();
                groupStatus.parse(byteData);
                onNotifyGroupStatus(groupStatus);
            }
        }

        private void onNotifyGroupStatus(GroupStatus groupStatus) {
            SpLog.debug("MasterConnectionListener", "[4.2] onNotifyGroupStatus: " + groupStatus.getStatus() + "/" + groupStatus.getResult());
            // Any non-SUCCESS status result, at any point in the count, stops the whole creation.
            if (groupStatus.getResult() != GroupStatusResult.SUCCESS) {
                SpLog.warn("MasterConnectionListener", "Grouping failed");
                failGroupCreation();
                return;
            }

            if (groupStatus.getStatus() == GroupStatusValue.GROUPED) {
                // Each GROUPED notification counts one player. With two players, the first makes
                // the count 1 and the second makes it 2, equal to the set size, so the master's
                // role is read. Statuses other than GROUPED are ignored, and any extra GROUPED
                // notification pushes the count past the size and never triggers again.
                groupedPlayerCount++;
                if (groupedPlayerCount == playerBleSet.size()) {
                    DebugToast.show(SongPal.getAppContext(), "3: Notified as group created");
                    masterBle.read(ServiceUuid.BT_MULTI_AUDIO_SERVICE, CharacteristicUuid.ROLE_OF_DEVICE);
                }
            }
        }

        private void onReadRoleOfMasterDevice(RoleOfDevice role) {
            SpLog.debug("MasterConnectionListener", "[4.4] onReadRoleOfMasterDevice");
            // Only a MASTER role goes on to check the players. Every player's role is read in
            // parallel.
            if (role.getRole() == RoleOfDeviceValue.MASTER) {
                readPlayerRoles();
            } else {
                SpLog.warn("MasterConnectionListener", "Not a master!");
                failGroupCreation();
            }
        }

        private void onReadNumberOfPlayers(NumberOfPlayer numberOfPlayer) {
            SpLog.debug("MasterConnectionListener", "[4.9] onReadNumberOfPlayers");
            // This runs once per player confirmed as PLAYER. For example, with three players each
            // reporting 3, the first call writes the address request and the next two return at
            // the classicBtRequested guard. If the master reports 2, the log shows 1 missing and
            // nothing is sent.
            int numOfPlayer = numberOfPlayer.getNumberOfPlayers();
            if (numOfPlayer == 0) {
                // No Player entries is available
                failGroupCreation();
            } else {
                if (playerBleSet.size() == numOfPlayer) {
                    if (classicBtRequested) {
                        return;
                    }
                    classicBtRequested = true;
                    // The classic Bluetooth address comes from stored preferences. A missing or
                    // empty value is the only failure here that carries BT_CONNECTION_ERROR.
                    String pairingAddress = BtAddressPreference.getAddress();
                    if (isAddressValid(pairingAddress)) {
                        requestClassicBtConnection(pairingAddress);
                    } else {
                        notifyGroupCreationFailed(ErrorCode.BT_CONNECTION_ERROR);
                    }
                } else {
                    SpLog.debug("MasterConnectionListener", "onReadNumberOfPlayers: not all players connected: " + (playerBleSet.size() - numOfPlayer) + " are missing");
                }
            }
        }

        private boolean isAddressValid(String pairingAddress) {
            // An address counts as valid here only because it is non-empty. Its format is not
            // checked.
            return !TextUtils.isEmpty(pairingAddress);
        }

        private void onGroupCreated() {
            SpLog.debug(TAG, "[5.3] handleGroupCreationSuccess");
            DebugToast.show(SongPal.getAppContext(), "4: BT Pairing requested, try to disconnect GATT");

            // Cleared before the disconnect is scheduled, so DISCONNECTED events from that
            // disconnect are not taken as failures.
            groupCreationInProgress = false;

            // Disconnect GATT after a delay of 2000 msec
            ThreadProvider.getScheduledExecutor().schedule(new DisconnectGattTask(BtMcGroupController.this), 2000L, TimeUnit.MILLISECONDS);

            groupCreationListener.onGroupCreated();
        }

        public void onGroupControlWrittenToMaster(GroupControl groupControl) {
            SpLog.debug("MasterConnectionListener", "[3.3] onGroupControlWrittenToMaster");
            // Only an echoed GROUP moves on. Notifications are turned on before JOIN is sent to
            // the players, so the GROUPED results those joins cause reach onNotifyGroupStatus.
            if (groupControl.getValue() == GroupControlValue.GROUP) {
                // Subscribe to GROUP_STATUS notifications of the Master device.
                masterBle.enableNotification(ServiceUuid.BT_MULTI_AUDIO_SERVICE, CharacteristicUuid.GROUP_STATUS);
                writeGroupControlToPlayers();
            }
        }

        private void onMasterConnected() {
            SpLog.debug("MasterConnectionListener", "[1.5] onMasterConnected");
            DebugToast.show(SongPal.getAppContext(), "1: onMasterConnected");
            connectToPlayers();
        }

        private void connectToPlayers() {
            SpLog.debug("MasterConnectionListener", "[2.1] connectToPlayers");
            for (SpBle playerBle : playerBleSet) {
                // Each player gets its own listener, but all of them update the counters on this
                // controller.
                playerBle.setConnectEventListener(new PlayerConnectionListener());
                playerBle.connect();
            }
        }

        private void writeGroupControlToPlayers() {
            SpLog.debug("MasterConnectionListener", "[3.4] writeGroupControlToPlayers");
            GroupControl groupControl = new GroupControl();
            groupControl.setValue(GroupControlValue.JOIN);
            // One GroupControl holding JOIN is written to every player. The outcome of each write
            // is only logged in PlayerConnectionListener.
            for (SpBle ble : playerBleSet) {
                ble.write(ServiceUuid.BT_MULTI_AUDIO_SERVICE, groupControl);
            }
        }

        private void readPlayerRoles() {
            SpLog.debug("MasterConnectionListener", "[4.5] readRoleOfPlayers");
            for (SpBle playerBle : playerBleSet) {
                playerBle.read(ServiceUuid.BT_MULTI_AUDIO_SERVICE, CharacteristicUuid.ROLE_OF_DEVICE);
            }
        }

        private void requestClassicBtConnection(String pairingAddress) {
            SpLog.debug("MasterConnectionListener", "[5.1] requestToConnectClassicBt");
            BluetoothConnection btConnection = new BluetoothConnection();
            btConnection.setBdAddress(pairingAddress);
            // A false return fails at once. Otherwise the outcome arrives later as a
            // BLUETOOTH_CONNECTION write in onCharacteristicWritten.
            if (!masterBle.write(ServiceUuid.BT_CONNECTION_SERVICE, btConnection)) {
                failGroupCreation();
            }
        }
    }

    private void failGroupCreation() {
        // Generic failures reach the listener with a null error code. Only the address check and
        // the createGroup checks pass a specific code.
        notifyGroupCreationFailed(null);
    }

    private void notifyGroupCreationFailed(ErrorCode errorCode) {
        // disconnectDevices clears groupCreationInProgress before the listener hears of the
        // failure, so the DISCONNECTED events that follow do not start failGroupCreation again.
        disconnectDevices();
        groupCreationListener.onGroupCreationFailed(errorCode);
    }

    /**
     * One instance per player. It reports into the shared counters and drives the master through
     * masterBle.
     */
    private class PlayerConnectionListener implements ConnectEventListener {
        @Override
        public void onConnectStateChanged(ConnectState connectState) {
            SpLog.debug("PlayerConnectionListener", "[2.2] [Player] onConnectionStateChanged: " + connectState);
            // Any player dropping while creation is in progress aborts the whole group, not just
            // that player.
            if (connectState == ConnectState.DISCONNECTED && groupCreationInProgress) {
                SpLog.debug("PlayerConnectionListener", "onConnectionStateChanged: disconnected unexpectedly");
                failGroupCreation();
            }
        }

        @Override
        public void onConnectionChanged(boolean isConnected) {
            SpLog.debug("PlayerConnectionListener", "[2.3] [Player] onServicesDiscovered: " + isConnected);
            // A single player that cannot connect fails the creation and disconnects every device.
            if (!isConnected) {
                failGroupCreation();
                return;
            }
            onPlayerConnected();
        }

        @Override
        public void onConnectionStatus(boolean connectionFailure, int status) {
        }

        @Override
        public void onCharacteristicNotified(boolean isSuccess, CharacteristicUuid characteristic, byte[] byteData) {
            SpLog.debug("PlayerConnectionListener", "onDataRead: success = " + isSuccess + ", characteristic = " + characteristic);
            if (!isSuccess) {
                failGroupCreation();
                return;
            }
            // Only role reads are handled. A failed read of any characteristic already failed the
            // creation above.
            if (characteristic == CharacteristicUuid.ROLE_OF_DEVICE) {
                SpLog.debug("PlayerConnectionListener", "[4.6] [Player]onDataRead::ROLE_OF_DEVICE");
                RoleOfDevice role = new RoleOfDevice();
                role.parse(byteData);
                onReadRoleOfPlayerDevice(role);
            }
        }

        @Override
        public void onCharacteristicWritten(boolean isSuccess, CharacteristicUuid characteristic, byte[] byteData) {
            SpLog.debug("PlayerConnectionListener", "onDataWrite: success = " + isSuccess + ", characteristic = " + characteristic);
            // The JOIN echo is parsed whether or not the write succeeded, and it only leads to a
            // log entry. Progress is measured instead by the master's GROUP_STATUS notifications.
            if (characteristic == CharacteristicUuid.GROUP_CONTROL) {
                SpLog.debug("PlayerConnectionListener", "[3.5] [Player]onDataWrite::GROUP_CONTROL");
                GroupControl groupControl = new GroupControl();
                groupControl.parse(byteData);
                onGroupControlWrittenToPlayer(groupControl);
            }
        }

        @Override
        public void onCharacteristicReceived(CharacteristicUuid characteristic, byte[] byteData) {
        }

        private void onReadRoleOfPlayerDevice(RoleOfDevice role) {
            SpLog.debug("PlayerConnectionListener", "[4.7] onRoleOfPlayerDeviceRead");
            // Each confirmed player triggers its own read of the master's player count, so that
            // read happens once per player.
            if (role.getRole() == RoleOfDeviceValue.PLAYER) {
                masterBle.read(ServiceUuid.BT_MULTI_AUDIO_SERVICE, CharacteristicUuid.NUMBER_OF_PLAYER);
            } else {
                SpLog.error("PlayerConnectionListener", "onRoleOfPlayerDeviceRead: not a player: " + role.getRole());
                failGroupCreation();
            }
        }

        private void onGroupControlWrittenToPlayer(GroupControl groupControl) {
            SpLog.debug("PlayerConnectionListener", "[3.6] onGroupControlWrittenToPlayers");
            if (groupControl.getValue() == GroupControlValue.JOIN) {
                SpLog.debug("PlayerConnectionListener", "onGroupControlWrittenToPlayer: " + groupControl);
            }
        }

        private void onPlayerConnected() {
            DebugToast.show(SongPal.getAppContext(), "2: onPlayerConnected");
            // With two players, the first connection makes the count 1 and logs that one player is
            // still needed. The second makes it 2, equal to the set size, and GROUP is written to
            // the master.
            connectedPlayerCount++;
            SpLog.debug("PlayerConnectionListener", "[2.4] onPlayerConnected: " + connectedPlayerCount);
            if (connectedPlayerCount == playerBleSet.size()) {
                SpLog.debug("PlayerConnectionListener", "onPlayerConnected: we can continue group creation");
                writeGroupControlToMaster();
            } else {
                SpLog.debug("PlayerConnectionListener", "onPlayerConnected: " + (playerBleSet.size() - connectedPlayerCount) + " players still needed to join");
            }
        }

        private void writeGroupControlToMaster() {
            SpLog.debug("PlayerConnectionListener", "[3.1] writeGroupControlToMaster");
            GroupControl groupControl = new GroupControl();
            groupControl.setValue(GroupControlValue.GROUP);
            masterBle.write(ServiceUuid.BT_MULTI_AUDIO_SERVICE, groupControl);
        }
    }

    /////////////////////////////////
    // DeviceUpdateEvent handling
    /////////////////////////////////

    @Subscribe
    public void onDeviceUpdated(DeviceUpdateEvent event) {
        // Events that arrive before startScanMode are dropped.
        if (scanMode != null) {
            SpLog.info(TAG, "onDeviceUpdated");

            Device device = event.getDeviceModel().getDevice();

            if (scanMode.equals(ScanMode.CREATE)) {
                handleDetectedDeviceForCreate(device);
            } else if (scanMode.equals(ScanMode.DISBAND)) {
                handleDetectedDeviceForDisband(device);
            }
        }
    }

    private void handleDetectedDeviceForCreate(Device device) {
        // In CREATE mode, before the master is found, each qualifying beacon is tested as the
        // target master. After that, each one is tested as a player.
        if (isBtMcSupported(device.getCapability())) {
            if (playerCandidateMode) {
                SpLog.debug(TAG, "handleDetectedBleDeviceForCreateMode:: handle as a Player candidate device: " + device.getCapability().getDisplayName());
                handlePlayerDetected(device);
            } else {
                SpLog.debug(TAG, "handleDetectedBleDeviceForCreateMode:: handle as a Master candidate device: " + device.getCapability().getDisplayName());
                handleMasterDetected(device);
            }
        } else {
            SpLog.debug(TAG, "handleDetectedBleDeviceForCreateMode:: Not for BT M/C capability: " + device.getCapability().getDisplayName());
        }
    }

    private void handleDetectedDeviceForDisband(Device device) {
        // In DISBAND mode only the target's own beacon is reported, always through
        // onDeviceDetected. A single-state target only adds a warning to the log.
        if (isBtMcSupported(device.getCapability()) && isBeaconFromTargetDevice(device)) {
            if (isSingleDevice(device)) {
                SpLog.warn(TAG, "target device is detected as single device");
            }
            DebugToast.show(SongPal.getAppContext(), "Master beacon detected");
            bleDeviceDetectedListener.onDeviceDetected(device);
        }
    }

    @Subscribe
    public void onFoundationServiceBound(FoundationServiceConnectionEvent event) {
        // The service may arrive after construction. Each bind event replaces the stored
        // reference, and the methods that need it check it for null.
        foundationService = event.getService();
    }

    private boolean isBtMcSupported(Capability capability) {
        // Three things are required: a BLE capability, the BT M/C support flag, and a group state
        // of BT_MULTI_CHANNEL or SINGLE. The two inner checks only log which condition failed, and
        // the result is worked out again below.
        boolean result = false;
        if (capability.getBleCapability() != null) {
            BleCapability bleCapability = capability.getBleCapability();
            if (!bleCapability.isBtMcSupported()) {
                SpLog.debug(TAG, "shouldProcessDeviceUpdateEvent:: BT MC not supported device: " + capability.getDisplayName());
            }
            if (!isBtMcGroupState(bleCapability)) {
                SpLog.debug(TAG, "shouldProcessDeviceUpdateEvent:: NOT for BT M/C group state: " + capability.getDisplayName());
            }

            result = bleCapability.isBtMcSupported() && isBtMcGroupState(bleCapability);
        } else {
            SpLog.debug(TAG, "shouldProcessDeviceUpdateEvent:: Does NOT have ble capability: " + capability.getDisplayName());
        }
        return result;
    }

    private boolean isBtMcGroupState(BleCapability bleCapability) {
        com.draratro.songpal.ble.central.param.GroupStatus groupStatus = bleCapability.getGroupStatus();
        // Both grouped (BT_MULTI_CHANNEL) and ungrouped (SINGLE) devices qualify. Any other group
        // state, or null, is rejected.
        return com.draratro.songpal.ble.central.param.GroupStatus.BT_MULTI_CHANNEL.equals(groupStatus) || com.draratro.songpal.ble.central.param.GroupStatus.SINGLE.equals(groupStatus);
    }

    public static void stopBtMcScan() {
        // Static, and it acts on the app-wide ScanManager instance, so it stops scans started by
        // any caller.
        ScanManager.getInstance(SongPal.getAppContext()).stopScan();
    }

    public static void startBtMcScan() {
        ScanManager scanManager = ScanManager.getInstance(SongPal.getAppContext());
        // The filter data and mask are set again before every start, so the scan only matches this
        // audio-device advertisement pattern.
        scanManager.setScanFilter(SonyAudio.getFilterData(), SonyAudio.getFilterMask());
        scanManager.startScan();
    }

    private boolean isSameModel(BleCapability playerBleCapability) {
        // Assumes the target has a BLE capability. A player qualifies only if both model ids are
        // present and equal, and a missing id on either side rejects it.
        BleCapability masterBleCapability = targetDevice.getCapability().getBleCapability();

        ModelId masterModelId = masterBleCapability.getModelId();
        ModelId playerModelId = playerBleCapability.getModelId();

        if (masterModelId != null && playerModelId != null) {
            return masterModelId.equals(playerModelId);
        } else {
            return false;
        }
    }

    private boolean isSingleDevice(Device device) {
        BleCapability bleCapability = device.getCapability().getBleCapability();
        // True only for the ungrouped SINGLE state. Callers use it to pick which listener callback
        // reports the device.
        return com.draratro.songpal.ble.central.param.GroupStatus.SINGLE.equals(bleCapability.getGroupStatus());
    }

    private void refreshDeviceState() {
        // Without a bound service the refresh is skipped without any message.
        if (foundationService != null) {
            foundationService.getFoundation().getDeviceRegistry().refresh();
        }
    }

    private void handleMasterDetected(Device device) {
        // Only the target's own beacon is accepted. Taking its BLE handle here is what later lets
        // createGroup get past its masterBle check.
        if (isBeaconFromTargetDevice(device)) {
            DebugToast.show(SongPal.getAppContext(), "Master beacon detected");

            // From now on, onDeviceUpdated in CREATE mode treats further beacons as player
            // candidates.
            playerCandidateMode = true;
            masterBle = device.getSpBle();

            bleDeviceDetectedListener.onMasterDetected(device);

            // The registry is refreshed again so that devices seen before player mode began can be
            // judged again as players.
            refreshDeviceState();
        }
    }

    private boolean isBeaconFromTargetDevice(Device device) {
        // A beacon is matched to the target by comparing BLE hashes. If either hash is missing,
        // the result is false and a warning is logged.
        BleHash masterBleHash = targetDevice.getCapability().getBleHash();
        BleHash deviceBleHash = device.getCapability().getBleHash();

        if (masterBleHash != null && deviceBleHash != null) {
            SpLog.debug(TAG, "isBeaconBroadcastedByTargetDevice:: masterBleHash: " + masterBleHash.hashCode() + ", deviceBleHash: " + deviceBleHash.hashCode());
            return masterBleHash.equals(deviceBleHash);
        }
        if (masterBleHash == null) {
            SpLog.warn(TAG, "isBeaconBroadcastedByTargetDevice:: masterBleHash is null");
        }
        if (deviceBleHash == null) {
            SpLog.warn(TAG, "isBeaconBroadcastedByTargetDevice:: deviceBleHash is null");
        }
        return false;
    }

    private void handlePlayerDetected(Device device) {
        BleCapability bleCapability = device.getCapability().getBleCapability();

        // A player must not be the target itself, must share the target's model id, and must be
        // registered in the device registry.
        if (!isBeaconFromTargetDevice(device) && isSameModel(bleCapability)) {
            if (!isRecognizedDevice(device)) {
                SpLog.debug(TAG, "Detected as player, but not recognized device for SongPal. Ignore: " + device.getCapability().getDisplayName());
                return;
            }

            notifyDeviceDetected(device);
        }
    }

    private void notifyDeviceDetected(Device device) {
        // Ungrouped devices are reported through onSingleDeviceDetected, and all others through
        // onDeviceDetected.
        if (isSingleDevice(device)) {
            bleDeviceDetectedListener.onSingleDeviceDetected(device);
        } else {
            bleDeviceDetectedListener.onDeviceDetected(device);
        }
    }

    private boolean isRecognizedDevice(Device device) {
        // Without a bound service no device counts as recognized, so every player candidate is
        // ignored.
        if (foundationService == null) {
            return false;
        }
        return foundationService.getFoundation().getDeviceRegistry().isRegistered(device.getId());
    }

    /**
     * Runs from the scheduled executor 2000 ms after success and disconnects all GATT links only
     * if the controller behind its weak reference has not been collected.
     */
    private final class DisconnectGattTask implements Runnable {

        private final WeakReference<BtMcGroupController> controllerRef;

        DisconnectGattTask(BtMcGroupController btMcGroupController) {
            controllerRef = new WeakReference<>(btMcGroupController);
        }

        @Override
        public void run() {
            if (controllerRef.get() != null) {
                disconnectDevices();
            }
        }
    }

    private void disconnectDevices() {
        SpLog.debug(TAG, "[5.4] disconnectDevices");
        // Cleared first so the DISCONNECTED callbacks caused by these disconnects are not taken as
        // unexpected. Every caller is reached only after createGroup has set masterBle and
        // playerBleSet.
        groupCreationInProgress = false;
        masterBle.disconnect();
        for (SpBle bleForPlayer : playerBleSet) {
            bleForPlayer.disconnect();
        }
    }
}
