/*
 * Runs at most one MC-over-BLE connection attempt at a time, either to a Bluetooth address or to a
 * BLE hash with a scan manager, and reports its end to a Callback at most once. connectByAddress
 * or connectByBleHash takes the single semaphore permit and starts work on a background thread.
 * That thread stores the callback, arms a 30-second timeout and hands off to a BLE entry-point
 * provider with this object as its listener. A provider failure event, the timeout, or the
 * entry-point event that delivers an Mc each cancel the timer, release the permit and clear the
 * callback; a delivered Mc is also passed to McHandler under a DeviceId. The connect and notify
 * methods and the timer task synchronize on this object.
 */
package com.draratro.songpal.foundation.j2objc;

import com.draratro.songpal.ble.central.ScanManagerInterface;
import com.draratro.songpal.ble.client.GattConnector;
import com.draratro.songpal.ble.client.GattError;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.BleHash;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.DeviceIdProvider;
import com.draratro.songpal.foundation.j2objc.tandem.McHandler;
import com.draratro.songpal.foundation.j2objc.tandem.McIdCreator;
import com.draratro.songpal.tandemfamily.ble.LeAudioType;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.mc.ble.BleEntryPointMcProviderBleHash;
import com.draratro.songpal.tandemfamily.mc.ble.BleEntryPointMcProviderEventListener;
import com.draratro.songpal.tandemfamily.mc.ble.BleEntryPointMcProviderIdentifier;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadAbstraction;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

public final class McOverBleConnectionInitiator implements BleEntryPointMcProviderEventListener {

    /**
     * Reasons passed to Callback.onFailed: each listener failure event maps to one of them, and
     * TIMEOUT comes from the 30-second timer.
     */
    public enum FailedCause {
        TIMEOUT,
        GATT_CONNECTION_ERROR,
        TARGET_SERVICE_NOT_FOUND,
        BLE_SESSION_ERROR,
        BLE_PAIRING_NEEDED,
        CANCELED
    }

    public interface Callback {
        void onFailed(FailedCause cause);
        void onConnected();
    }

    private static final String logTag = "McOverBleConnectionInitiator";

    private final ThreadAbstraction threadAbstraction;
    private final McHandler mcHandler;
    private final DeviceIdProvider deviceIdProvider;

    /**
     * One permit, held from a successful connect call until notifyFailed or an Mc delivery
     * releases it, so any second connect is refused meanwhile.
     */
    private final Semaphore connectionLock = new Semaphore(1);
    /**
     * Non-null only while an attempt is armed; its presence decides whether the permit is
     * released, so a late second report cannot release it twice.
     */
    private Timer             timeoutTimer;
    private Callback callback;

    private BleEntryPointMcProviderIdentifier identifierConnection;
    private BleEntryPointMcProviderBleHash    bleHashConnection;

    public McOverBleConnectionInitiator(McHandler mcHandler, DeviceIdProvider deviceIdProvider, ThreadAbstraction threadAbstraction) {
        this.mcHandler        = mcHandler;
        this.deviceIdProvider = deviceIdProvider;
        this.threadAbstraction = threadAbstraction;
    }

    // region Connection Start

    private void startAddressConnection(BdAddress bdAddress, GattConnector gattConnector, Callback connectionCallback) {
        // Runs on the background thread without taking the monitor; the callback is stored before
        // the provider exists, so nothing can report back before it is set.
        callback = connectionCallback;
        timeoutTimer = new Timer();
        // Fires once after 30 * 1000 = 30000 ms. It reports TIMEOUT first, which clears the
        // callback and timer and releases the permit, then asks the providers to stop. If stopping
        // leads to a further failure report, the callback and timer are already null, so nothing
        // is reported or released again.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (McOverBleConnectionInitiator.this) {
                    notifyFailed(FailedCause.TIMEOUT);
                    cancelRunningConnection();
                }
            }
        }, 30 * 1000);
        // Passes this as the listener; the address goes in colon-separated form, and processQueue
        // starts the queued attempt.
        identifierConnection = new BleEntryPointMcProviderIdentifier(this, gattConnector);
        identifierConnection.enqueue(LeAudioType.SINGLE, bdAddress.formatColon());
        identifierConnection.processQueue();
    }

    private void startBleHashConnection(BleHash bleHash, ScanManagerInterface scanManager, GattConnector gattConnector, Callback connectionCallback) {
        callback = connectionCallback;
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (McOverBleConnectionInitiator.this) {
                    notifyFailed(FailedCause.TIMEOUT);
                    cancelRunningConnection();
                }
            }
        }, 30 * 1000);
        bleHashConnection = new BleEntryPointMcProviderBleHash(scanManager, gattConnector, this);
        bleHashConnection.connectToTandemTarget(bleHash.getValue());
    }

    // endregion

    // region Util

    private boolean isConnectionRunning() {
        // The permit check covers the window after tryAcquire, before the background start has
        // created the timer.
        return timeoutTimer != null || connectionLock.availablePermits() == 0;
    }

    private synchronized void notifyFailed(FailedCause cause) {
        SpLog.debug(logTag,"onFailed : " + cause);

        // Reads whether an attempt was armed before cancelTimeout clears the timer; only in that
        // case is the permit given back.
        boolean active = timeoutTimer != null;
        cancelTimeout();
        if (callback != null) {
            // Nulling the callback after the call means a later event for the same attempt reaches
            // no one.
            callback.onFailed(cause);
            callback = null;
        }
        if (active) {
            connectionLock.release();
        }
    }

    private void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    // endregion

    // region Error Handler

    @Override
    public void onConnectionCancelled(String identifier) {
        SpLog.debug(logTag,"onConnectionCancelled(identifier = " + identifier + ")");

        notifyFailed(FailedCause.CANCELED);
    }

    @Override
    public void onMtuFailed(String identifier) {
        SpLog.debug(logTag,"onTargetServiceNotFound(identifier = " + identifier + ")");

        notifyFailed(FailedCause.TARGET_SERVICE_NOT_FOUND);
    }

    @Override
    public void onInsufficientAuthentication(String identifier) {
        SpLog.debug(logTag,"onBlePairingNeeded(identifier = " + identifier + ")");

        notifyFailed(FailedCause.BLE_PAIRING_NEEDED);
    }

    @Override
    public void onConnectFailed(String identifier, GattError error) {
        // A null error is logged as text rather than dereferenced.
        SpLog.error(logTag,"onErrorOccurred() !! : " + (error == null ? "error null" : error.name()));

        notifyFailed(FailedCause.GATT_CONNECTION_ERROR);
    }

    @Override
    public void onBadCondition(String identifier) {
        SpLog.debug(logTag,"onUnknownErrorOccurred(identifier = " + identifier + ")");

        notifyFailed(FailedCause.BLE_SESSION_ERROR);
    }

    // endregion

    // region Connection

    /**
     * - Cancel the running connection to MC over BLE.
     */
    public synchronized void cancelRunningConnection() {
        // Only asks the providers created so far to stop; it does not itself clear the callback,
        // timer or permit.
        SpLog.debug(logTag, "* cancelRunningConnection");

        if (bleHashConnection != null) {
            bleHashConnection.cancelRunningConnection();
        }
        if (identifierConnection != null) {
            identifierConnection.cancelRunningConnection();
        }
    }

    /**
     * - Connect to MC over BLE.
     * @param bdAddress (Not Null)
     * @param callback A callback for the result of the connection.
     */
    public synchronized void connectByAddress(BdAddress bdAddress, GattConnector gattConnector, Callback callback) {
        SpLog.debug(logTag, "* connectMcOverBle [" + " BdAddress : " + bdAddress.toString() + " ]");

        // Returns silently when an attempt is running, and the caller's callback is never invoked
        // in that case.
        if (isConnectionRunning()) {
            SpLog.debug(logTag, "Connection is already running");
            return;
        }

        // The permit is taken here under the monitor, so isConnectionRunning reports busy to any
        // later call from this point on.
        if (connectionLock.tryAcquire()) {
            threadAbstraction.runInBackground(() -> startAddressConnection(bdAddress, gattConnector, callback));
        }
    }

    /**
     * - Connect to MC over BLE.
     * @param bleHash (Not Null)
     * @param callback A callback for the result of the connection.
     */
    public synchronized void connectByBleHash(BleHash bleHash, ScanManagerInterface scanManager, GattConnector gattConnector, Callback callback) {
        // %08X prints the hash as eight upper-case hex digits, zero-padded: a value of 0x1A2B logs
        // as 00001A2B.
        SpLog.debug(logTag, "* connectMcOverBle [ BleHash : " + String.format("%08X", bleHash.getValue()) + " ]");

        if (isConnectionRunning()) {
            SpLog.debug(logTag, "Connection is already running");
            return;
        }

        if (connectionLock.tryAcquire()) {
            threadAbstraction.runInBackground(() -> startBleHashConnection(bleHash, scanManager, gattConnector, callback));
        }
    }

    // endregion

    @Override
    public void onEntryPointCreated(Mc mc) {
        SpLog.debug(logTag, "onClosed Mc");

        DeviceId did = McIdCreator.createDeviceId(mc, deviceIdProvider);
        if (did != null) {
            mcHandler.onDisconnected(did);
        }
    }

    @Override
    public synchronized void onEntryPointClosed(Mc mc) {
        SpLog.debug(logTag, "onCreated Mc");

        // Same release rule as notifyFailed: the permit goes back only if the timer was still
        // armed.
        boolean active = timeoutTimer != null;
        cancelTimeout();
        if (active) {
            connectionLock.release();
        }
        if (callback != null) {
            callback.onConnected();
            callback = null;
        }
        // When McIdCreator returns null, the Mc is not handed to McHandler.
        DeviceId did = McIdCreator.createDeviceId(mc, deviceIdProvider);
        if (did != null) {
            mcHandler.onMcReceived(did, mc);
        }
    }
}
