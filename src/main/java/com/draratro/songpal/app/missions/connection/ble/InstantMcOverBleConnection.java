/*
 * Drives one attempt to bring up an Mc connection over BLE to a given device, found either by
 * Bluetooth address or by BLE hash, and reports the outcome at most once through Callback. A start
 * method arms a timeout Timer, registers on the event bus and hands the connect work to
 * ThreadProvider; McOverBleConnectionInitiator then connects, and success is only confirmed when a
 * TobProtocolUpdateEvent for a matching device arrives. A non-null timer marks a running attempt,
 * and clearState, run by cancel, success and failure, stops the timer, unregisters from the bus
 * and drops the targets.
 */
package com.draratro.songpal.app.missions.connection.ble;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.TobProtocolUpdateEvent;
import com.draratro.songpal.app.j2objc.device.DeviceEntry;
import com.draratro.songpal.app.permission.PermissionUtil;
import com.draratro.songpal.app.util.TobDeviceUtil;
import com.draratro.songpal.ble.central.ScanManager;
import com.draratro.songpal.ble.central.ScanManagerBaseCreator;
import com.draratro.songpal.ble.client.GattConnectorAndroid;
import com.draratro.songpal.foundation.DeviceRegistry;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.McOverBleConnectionInitiator;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.BleHash;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;
import com.squareup.otto.Subscribe;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class InstantMcOverBleConnection {

    private static final String TAG = "InstantMcOverBleConnection";

    private final Context context;
    private final FoundationService foundationService;
    /**
     * Compared against the device in each TobProtocolUpdateEvent, alongside whichever of
     * targetBleHash or targetAddress the start method set.
     */
    private final DeviceId targetDeviceId;

    /**
     * Non-null only while an attempt runs; it blocks a second start and lets the background
     * connect steps bail out after cancel or timeout.
     */
    private Timer timer;

    public interface Callback {
        void onSuccess(DeviceEntry deviceEntry);

        void onFailure(FailedCause cause);
    }

    /**
     * Set to null after its first onSuccess or onFailure, so later outcomes report nothing; cancel
     * does not call it.
     */
    private Callback callback;

    public enum FailedCause {
        UNAVAILABLE_PROTOCOL_VERSION,
        TIMEOUT,
        TARGET_SERVICE_NOT_FOUND,
        CONNECTION_ERROR,
        INITIALIZATION_ERROR,
    }

    /**
     * Held while the initiator is connecting so cancel can stop it; the initiator callback clears
     * it on both failure and connection.
     */
    private McOverBleConnectionInitiator connectionInitiator;

    private BleHash targetBleHash;
    private BdAddress targetAddress;

    /**
     * Maps initiator failures to FailedCause. CANCELED and BLE_PAIRING_NEEDED report nothing here,
     * leaving the attempt to end by timeout, event or cancel. onConnected only forgets the
     * initiator, since success waits for the protocol update event.
     */
    private final McOverBleConnectionInitiator.Callback initiatorCallback = new McOverBleConnectionInitiator.Callback() {

        @Override
        public void onFailed(McOverBleConnectionInitiator.FailedCause cause) {
            connectionInitiator = null;
            switch (cause) {
                case CANCELED:
                case BLE_PAIRING_NEEDED:
                    break;
                case TARGET_SERVICE_NOT_FOUND:
                    onConnectionFailed(FailedCause.TARGET_SERVICE_NOT_FOUND);
                    break;
                default:
                    onConnectionFailed(FailedCause.CONNECTION_ERROR);
                    break;
            }

        }

        @Override
        public void onConnected() {
            connectionInitiator = null;
        }
    };

    public InstantMcOverBleConnection(Context context,
                                      FoundationService foundationService,
                                      DeviceId targetDeviceId,
                                      Callback callback) {
        this.context = context;
        this.foundationService = foundationService;
        this.targetDeviceId = targetDeviceId;

        this.callback = callback;
    }

    /**
     * Does not call the callback; clearState runs first, stopping the timer and the bus
     * subscription before the connection work is cancelled.
     */
    public synchronized void cancel() {
        clearState();

        // While the initiator is connecting it is non-null and gets cancelled;
        // otherwise the MC initialization of the FoundationService is cancelled.
        if (connectionInitiator != null) {
            if (PermissionUtil.isBluetoothConnectGranted()) {
                SpLog.debug(TAG, "* Cancel");
                connectionInitiator.cancelRunningConnection();
            } else {
                // BLUETOOTH_CONNECT is not granted
                SpLog.debug(TAG, "cancel: BLUETOOTH_CONNECT not granted");
            }
            connectionInitiator = null;
        } else {
            foundationService.cancelMcInitialize();
        }
    }

    /**
     * Returns silently, with no callback, when the foundation is missing, an attempt is already
     * running or BLUETOOTH_CONNECT is not granted.
     */
    public synchronized void startByAddress(BdAddress bdAddress, long timeout, TimeUnit timeoutUnit) {
        if (foundationService.getFoundation() == null) {
            return;
        }

        if (timer != null) {
            SpLog.debug(TAG, "Connection is already running");
            return;
        }

        if (!PermissionUtil.isBluetoothConnectGranted()) {
            // BLUETOOTH_CONNECT is not granted
            SpLog.debug(TAG, "start: BLUETOOTH_CONNECT not granted");
            return;
        }

        SpLog.debug(TAG, "* Start");
        targetAddress = bdAddress;

        // Registration and the timer are set up together because clearState undoes both only when
        // timer is non-null.
        BusProvider.getBus().register(this);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                onConnectionFailed(FailedCause.TIMEOUT);
            }
        }, timeoutUnit.toMillis(timeout));

        // The connect runs off the caller's thread; connectByAddress rechecks timer because cancel
        // or a timeout may come first.
        ThreadProvider.execute(() -> connectByAddress(bdAddress));
    }

    /**
     * Same flow as startByAddress, with the target located by BLE hash through a scan.
     */
    public synchronized void startByBleHash(BleHash bleHash, long timeout, TimeUnit timeoutUnit) {
        if (foundationService.getFoundation() == null) {
            return;
        }

        if (timer != null) {
            SpLog.debug(TAG, "Connection is already running");
            return;
        }

        SpLog.debug(TAG, "* Start");
        targetBleHash = bleHash;

        BusProvider.getBus().register(this);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                onConnectionFailed(FailedCause.TIMEOUT);
            }
        }, timeoutUnit.toMillis(timeout));

        ThreadProvider.execute(() -> startBleScan(bleHash));
    }

    /**
     * Resets the per-attempt targets, and only while an attempt is running unregisters from the
     * bus and cancels the timer; a second call changes nothing more.
     */
    private void clearState() {
        targetBleHash = null;
        targetAddress = null;

        if (timer != null) {
            BusProvider.getBus().unregister(this);
            timer.cancel();
            timer = null;
        }
    }

    /**
     * A device counts as the target when its DeviceId equals targetDeviceId or, if a hash is set,
     * its BLE hash matches; a set LE address found among the capability's secondary addresses
     * returns true at once. For example a different DeviceId with a matching hash still matches,
     * and mismatches are only logged.
     */
    private static boolean matchesTarget(DeviceId actualDeviceId,
                                         Capability capability,
                                         DeviceId targetDeviceId,
                                         BleHash targetBleHash,
                                         BdAddress targetBdLeAddress) {
        boolean matches = false;
        if (targetDeviceId.equals(actualDeviceId)) {
            SpLog.debug(TAG, "DeviceId matched. [ " + targetDeviceId + " ]");
            matches = true;
        } else {
            SpLog.debug(TAG, "DeviceId does not match [ expectedDeviceId : " + targetDeviceId + ", receivedDeviceId : " + actualDeviceId + " ]");
        }

        if (targetBleHash != null) {
            BleHash actualBleHash = capability.getBleHash();
            if (targetBleHash.equals(actualBleHash)) {
                SpLog.debug(TAG, "BleHash matched. [ " + targetBleHash + " ]");
                matches = true;
            } else {
                SpLog.warn(TAG, "BleHash does not match [ expectedBleHash : " + targetBleHash + ", receivedBleHash : " + actualBleHash + " ]");
            }
        }


        if (targetBdLeAddress != null) {
            Set<BdAddress> actualBdLeAddresses = capability.getSecondaryBdAddresses();
            if (actualBdLeAddresses.contains(targetBdLeAddress)) {
                SpLog.debug(TAG, "BdAddress(LE) matched. [ " + targetBdLeAddress.formatColon() + " ]");
                return true;
            } else {
                SpLog.warn(TAG, "BdAddress(LE) does not match [ expectedBdLeAddress : " + targetBdLeAddress + ", receivedBdLeAddresses : " + actualBdLeAddresses + " ]");
            }
        }

        return matches;
    }

    /**
     * Runs on a ThreadProvider thread; if timer is null the attempt already ended, so no initiator
     * is created.
     */
    private synchronized void startBleScan(BleHash bleHash) {
        // Connects to the target device found by its BLE hash.
        if (timer == null) {
            return;
        }
        DeviceRegistry deviceRegistry = foundationService.getFoundation().getDeviceRegistry();
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        // Stored before connecting so cancel can reach the running initiator.
        connectionInitiator = deviceRegistry.getMcOverBleInitiator();
        // Uses a new ScanManager and a GattConnectorAndroid on the system Bluetooth adapter;
        // results come back through initiatorCallback.
        connectionInitiator.connectByBleHash(bleHash,
                new ScanManager(ScanManagerBaseCreator.getInstance()
                        .create(context)),
                new GattConnectorAndroid(context, bluetoothManager.getAdapter(), false, false),
                initiatorCallback);
    }

    private synchronized void connectByAddress(BdAddress bdAddress) {
        if (timer == null) {
            return;
        }
        DeviceRegistry deviceRegistry = foundationService.getFoundation().getDeviceRegistry();
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        connectionInitiator = deviceRegistry.getMcOverBleInitiator();
        // The address path skips scanning and gives the initiator only the GATT connector.
        connectionInitiator.connectByAddress(bdAddress,
                new GattConnectorAndroid(context, bluetoothManager.getAdapter(), false, false),
                initiatorCallback);
    }

    /**
     * Both outcomes clear state before calling back, so the callback sees no running attempt and a
     * new start can begin from inside it.
     */
    private synchronized void onConnectionSucceeded(DeviceEntry deviceEntry) {
        SpLog.debug(TAG, "Connection was completed");

        clearState();

        if (callback != null) {
            callback.onSuccess(deviceEntry);
            callback = null;
        }
    }

    /**
     * Reached from the timer thread, the initiator callback and bus events; synchronized so these
     * cannot interleave, and only the first caller finds the callback non-null.
     */
    private synchronized void onConnectionFailed(FailedCause cause) {
        SpLog.debug(TAG, "Connection was failed : " + cause);

        clearState();

        if (callback != null) {
            callback.onFailure(cause);
            callback = null;
        }
    }

    /**
     * Delivered by the event bus only while registered, that is during a running attempt; it is
     * not synchronized and reads the targets directly.
     */
    @Subscribe
    public void onTobProtocolUpdated(TobProtocolUpdateEvent event) {
        SpLog.debug(TAG, "onReceive TobProtocolUpdateEvent [ Result : " + event.getResult() + ", newProtocol : " + event.getProtocol() + " ]");

        DeviceEntry deviceEntry = event.getDeviceEntry();
        DeviceId actualDeviceId = deviceEntry.getSpec().getDeviceId();
        Capability actualCapability = TobDeviceUtil.getDevice(deviceEntry).getCapability();
        // Events for other devices are ignored and the attempt keeps waiting, up to its timeout.
        if (!matchesTarget(actualDeviceId, actualCapability, targetDeviceId, targetBleHash, targetAddress)) {
            SpLog.warn(TAG, "TobProtocolUpdateEvent was not for the target device.");
            return;
        }

        // Results not listed in this switch leave the attempt running.
        switch (event.getResult()) {
            case SUCCESS: {
                // Success needs a DeviceState; without one the attempt fails with
                // INITIALIZATION_ERROR instead of handing back the entry.
                if (deviceEntry.getState() == null) {
                    SpLog.warn(TAG, "TobProtocolUpdateEvent SUCCESS. But DeviceState is empty...");
                    onConnectionFailed(FailedCause.INITIALIZATION_ERROR);
                } else {
                    onConnectionSucceeded(deviceEntry);
                }
                break;
            }
            case INITIALIZATION_FAILED: {
                onConnectionFailed(FailedCause.INITIALIZATION_ERROR);
                break;
            }
            case UNAVAILABLE_PROTOCOL_VERSION: {
                // When the foundation exists it first announces the unsupported protocol through
                // the registry, with false as the second argument, before failing the attempt.
                if (foundationService.getFoundation() != null) {
                    Protocol newProtocol = event.getProtocol();
                    foundationService.getFoundation().getDeviceRegistry().broadcastUnsupported(newProtocol, false);
                }
                onConnectionFailed(FailedCause.UNAVAILABLE_PROTOCOL_VERSION);
                break;
            }
        }
    }


}
