/*
 * Starts one Tandem connection over BLE at a time, reaching the device either by its Bluetooth
 * address or by scanning for its BLE hash. A connect call takes the single semaphore permit and
 * hands the start to a background thread, which arms a 30-second timeout and creates the matching
 * provider with this object as its listener. The provider's callbacks end the attempt through
 * notifyFailed or onWriteReadyToStartSucceeded. Each of these cancels the timer, reports once to
 * the caller's Callback and gives the permit back. Entry-point create and close events are turned
 * into device ids and passed to tandemHandler.
 */
package com.draratro.songpal.foundation.j2objc;

import com.draratro.songpal.ble.central.ScanManagerInterface;
import com.draratro.songpal.ble.client.GattError;
import com.draratro.songpal.ble.client.GattSwitcher;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.BleHash;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.DeviceIdProvider;
import com.draratro.songpal.foundation.j2objc.tandem.TandemHandler;
import com.draratro.songpal.foundation.j2objc.tandem.TandemIdCreator;
import com.draratro.songpal.tandemfamily.ble.LeAudioType;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.tandemfamily.tandem.ble.BleEntryPointTandemProviderBleHash;
import com.draratro.songpal.tandemfamily.tandem.ble.BleEntryPointTandemProviderEventListener;
import com.draratro.songpal.tandemfamily.tandem.ble.BleEntryPointTandemProviderIdentifier;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadAbstraction;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

public final class TandemOverBleConnectionInitiator
        implements BleEntryPointTandemProviderEventListener {

    private static final String logTag = "TandemOverBleConnectionInitiator";

    private final TandemHandler tandemHandler;
    private final DeviceIdProvider deviceIdProvider;
    /**
     * Cleared after the first result, so each attempt reports success or failure at most once,
     * even if the provider sends more events.
     */
    private Callback callback;
    /**
     * Non-null means an attempt is armed, and the finish paths release the permit only in that
     * state. Clearing it first is what stops a second release.
     */
    private Timer timer;
    private final ThreadAbstraction threadAbstraction;

    /**
     * One permit, held from a connect call until its attempt ends. It makes isConnecting true in
     * the gap before the background thread creates the timer.
     */
    private final Semaphore connectionLock = new Semaphore(1);

    /**
     * Each field holds the most recent provider of its kind. cancelConnection calls whichever of
     * them exist.
     */
    private BleEntryPointTandemProviderBleHash bleHashProvider;
    private BleEntryPointTandemProviderIdentifier identifierProvider;

    public TandemOverBleConnectionInitiator(TandemHandler tandemHandler, DeviceIdProvider deviceIdProvider, ThreadAbstraction threadAbstraction) {
        this.tandemHandler = tandemHandler;
        this.deviceIdProvider = deviceIdProvider;
        this.threadAbstraction = threadAbstraction;
    }

    /**
     * Runs on the background thread after the permit has been taken, and arms the timer before the
     * provider starts so the timeout covers the whole connection.
     */
    private void startAddressConnection(BdAddress bdAddress, GattSwitcher gattSwitcher, Callback callback) {
        this.callback = callback;
        timer = new Timer();
        // Fires after 30000 ms (30 s). It reports TIMEOUT first, which clears timer and callback,
        // so a cancel event the provider sends later finds no callback and does not release the
        // permit twice.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (TandemOverBleConnectionInitiator.this) {
                    notifyFailed(FailedCause.TIMEOUT);
                    cancelConnection();
                }
            }
        }, 30000);
        identifierProvider = new BleEntryPointTandemProviderIdentifier(this, gattSwitcher);
        identifierProvider.addPendingId(LeAudioType.SINGLE, bdAddress.formatColon());
        identifierProvider.processPendingIds();
    }

    private void startBleHashConnection(BleHash bleHash, ScanManagerInterface scanManager, GattSwitcher gattSwitcher, Callback callback) {
        this.callback = callback;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (TandemOverBleConnectionInitiator.this) {
                    notifyFailed(FailedCause.TIMEOUT);
                    cancelConnection();
                }
            }
        }, 30000);
        bleHashProvider = new BleEntryPointTandemProviderBleHash(scanManager, gattSwitcher, this);

        // Starts a scan for the hash value; the device is found and connected by the provider,
        // which reports back through the listener methods.
        bleHashProvider.startScan(bleHash.getValue());
    }

    /**
     * Either condition is enough to refuse a new connect while an earlier one is still starting or
     * running.
     */
    private boolean isConnecting() {
        return timer != null || connectionLock.availablePermits() == 0;
    }

    /**
     * Synchronized so the timer thread and provider callbacks cannot end the same attempt at the
     * same time. The timer task calls it while already holding this lock, which Java monitors
     * allow.
     */
    private synchronized void notifyFailed(FailedCause failedCause) {
        SpLog.debug(logTag, "onFailed : " + failedCause);
        // This is read before cancelTimer clears it, so the permit is released only when this call
        // actually ends a running attempt.
        boolean active = timer != null;
        cancelTimer();
        if (callback != null) {
            callback.onFailed(failedCause);
            callback = null;
        }
        if (active) {
            connectionLock.release();
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Only logged. Preparation is not a final result, so the timer keeps running.
     */
    @Override
    public void onPreparationSucceeded(String identifier) {
        SpLog.debug(logTag, "onSuccessPreparation(identifier = " + identifier + ")");
    }

    @Override
    public void onConnectionCancelled(String identifier) {
        SpLog.debug(logTag, "onConnectionCancelled(identifier = " + identifier + ")");
        // A cancel that comes after the timeout or a success does nothing, because the callback
        // and timer are already cleared.
        notifyFailed(FailedCause.CANCELED);
    }

    @Override
    public void onWriteReadyToStartFailed(String identifier) {
        SpLog.debug(logTag, "onFailWriteReadyToStart(identifier = " + identifier + ")");
        notifyFailed(FailedCause.BLE_SESSION_ERROR);
    }

    @Override
    public void onMtuFailed(String identifier) {
        SpLog.debug(logTag, "onTargetServiceNotFound(identifier = " + identifier + ")");
        notifyFailed(FailedCause.TARGET_SERVICE_NOT_FOUND);
    }

    @Override
    public void onTandemFromAccFailed(String identifier) {
        SpLog.debug(logTag, "onBlePairingNeeded(identifier = " + identifier + ")");
        notifyFailed(FailedCause.BLE_PAIRING_NEEDED);
    }

    @Override
    public void onConnectionFailed(String identifier, GattError gattError) {
        // gattError may be null, so the log guards against it before calling name().
        SpLog.error(logTag, "onErrorOccurred() !! : " + ((gattError == null) ? "error null" : gattError.name()));
        notifyFailed(FailedCause.GATT_CONNECTION_ERROR);
    }

    @Override
    public void onBadConditionFailed(String identifier) {
        SpLog.debug(logTag, "onUnknownErrorOccurred(identifier = " + identifier + ")");
        notifyFailed(FailedCause.BLE_SESSION_ERROR);
    }

    @Override
    public synchronized void onWriteReadyToStartSucceeded(String identifier) {
        SpLog.debug(logTag, "onSuccessWriteReadyToStart(identifier = " + identifier + ")");
        // The lock is released after the timer is cancelled and the callback runs, so a new
        // connect starts only after onSucceeded.
        boolean active = timer != null;
        cancelTimer();
        if (callback != null) {
            callback.onSucceeded();
            callback = null;
        }
        if (active) {
            connectionLock.release();
        }
    }

    /**
     * Reasons passed to Callback.onFailed. Several provider failures map to BLE_SESSION_ERROR.
     */
    public enum FailedCause {
        TIMEOUT,
        GATT_CONNECTION_ERROR,
        TARGET_SERVICE_NOT_FOUND,
        BLE_SESSION_ERROR,
        BLE_PAIRING_NEEDED,
        CANCELED
    }

    /**
     * Called from the timer thread or the provider's callback thread, not from the thread that
     * called connect.
     */
    public interface Callback {
        void onSucceeded();

        void onFailed(FailedCause failedCause);
    }

    /**
     * Only asks the providers to stop. The attempt ends when a provider reports back, or when the
     * timeout has already ended it.
     */
    public synchronized void cancelConnection() {
        SpLog.debug(logTag, "* cancelRunningConnection");
        if (null != bleHashProvider) {
            bleHashProvider.cancelRunningConnection();
        }
        if (null != identifierProvider) {
            identifierProvider.cancelRunningConnection();
        }
    }

    public synchronized void connectOverBleAddress(BdAddress bdAddress,
                                                   GattSwitcher gattSwitcher,
                                                   Callback callback) {

        SpLog.debug(logTag, "* connectTandemOverBle [ BdAddress : "
                + bdAddress.toString() + " ]");
        // A call made while busy is dropped without telling its callback.
        if (isConnecting()) {
            SpLog.debug(logTag, "Connection is already running");
            return;
        }
        // If tryAcquire fails here, the call also returns without starting anything or calling the
        // callback.
        if (connectionLock.tryAcquire()) {
            threadAbstraction.runInBackground(() -> TandemOverBleConnectionInitiator.this.startAddressConnection(bdAddress, gattSwitcher, callback));
        }
    }

    public synchronized void connectOverBleHash(BleHash bleHash,
                                                ScanManagerInterface scanManager,
                                                GattSwitcher gattSwitcher,
                                                Callback callback) {
        // Formats the hash as eight upper-case hex digits, so 255 is logged as "000000FF" and -1
        // as "FFFFFFFF".
        SpLog.debug(logTag, "* connectTandemOverBle [ BleHash : "
                + String.format("%08X", bleHash.getValue()) + " ]");

        if (isConnecting()) {
            SpLog.debug(logTag, "Connection is already running");
            return;
        }
        if (connectionLock.tryAcquire()) {
            threadAbstraction.runInBackground(() -> TandemOverBleConnectionInitiator.this.startBleHashConnection(bleHash, scanManager, gattSwitcher, callback));
        }
    }

    @Override
    public void onEntryPointCreated(Tandem entryPointTandem) {
        SpLog.debug(logTag, "onClosed Tandem");
        // createDeviceId can return null, and in that case the event is not passed on to
        // tandemHandler.
        DeviceId deviceId = TandemIdCreator.createDeviceId(entryPointTandem, deviceIdProvider);
        if (deviceId != null) {
            tandemHandler.onTandemLost(deviceId);
        }
    }

    @Override
    public void onEntryPointClosed(Tandem entryPointTandem) {
        SpLog.debug(logTag, "onCreated Tandem");
        // The Tandem object is handed to onTandemReceived together with its id, and the third
        // argument is null.
        DeviceId deviceId = TandemIdCreator.createDeviceId(entryPointTandem, deviceIdProvider);
        if (deviceId != null) {
            tandemHandler.onTandemReceived(deviceId, entryPointTandem, null);
        }
    }
}
