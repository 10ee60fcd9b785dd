/*
 * Runs one instant connection to a device over BLE. startConnection arms a timeout, registers on
 * the event bus and starts a McOverBleConnectionInitiator on a worker thread. The initiator's own
 * success is not the outcome: the result arrives as a TobProtocolUpdateEvent for the matching
 * DeviceId. The callback is cleared after the first success or failure, so at most one outcome is
 * reported. The timer thread, the worker thread and bus delivery can run concurrently, so most
 * state changes happen under the object's lock.
 */
package com.draratro.songpal.app.missions.connection.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.TobProtocolUpdateEvent;
import com.draratro.songpal.app.j2objc.device.DeviceEntry;
import com.draratro.songpal.ble.central.ScanManager;
import com.draratro.songpal.ble.central.ScanManagerBaseCreator;
import com.draratro.songpal.ble.client.GattSwitcherAndroidFactory;
import com.draratro.songpal.foundation.j2objc.McOverBleConnectionInitiator;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.BleHash;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;
import com.squareup.otto.Subscribe;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class InstantOverBleConnection {
    
    private static final String logTag = InstantOverBleConnection.class.getSimpleName();

    private final Context context;
    private final FoundationService foundationService;
    private final DeviceId deviceId;
    private final BleHash bleHash;
    private Callback callback;

    /**
     * Non-null exactly while an attempt is running and the object is registered on the bus; it
     * serves as the running flag.
     */
    private Timer timer;
    /**
     * Kept so that cancel can stop the initiator; cleared once the initiator reports connected or
     * failed.
     */
    private McOverBleConnectionInitiator connectionInitiator;

    public enum FailedCause {
        UNAVAILABLE_PROTOCOL_VERSION,
        TIMEOUT,
        CONNECTION_ERROR,
        INITIALIZATION_ERROR
    }

    public interface Callback {
        void onConnected(DeviceEntry deviceEntry);

        void onFailed(FailedCause failedCause);
    }

    public InstantOverBleConnection(Context context, FoundationService foundationService, DeviceId deviceId, BleHash bleHash, Callback callback) {
        this.context = context;
        this.foundationService = foundationService;
        this.deviceId = deviceId;
        this.bleHash = bleHash;
        this.callback = callback;
    }

    public synchronized void startConnection(long timeout, TimeUnit timeUnit) {
        // Without a foundation nothing starts, and the callback is never called.
        if (foundationService.getFoundation() == null) {
            return;
        }

        if (timer != null) {
            SpLog.debug(logTag, "Connection is already running");
            return;
        }

        SpLog.debug(logTag, "* Start");
        // Registration comes before the timer is set, so stopTimer, which unregisters only when
        // timer is non-null, always has a matching registration.
        BusProvider.getBus().register(this);

        timer = new Timer();
        // If no result arrives in time, the timer thread reports TIMEOUT; for example, 30 SECONDS
        // schedules it after 30000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                notifyFailed(FailedCause.TIMEOUT);
            }
        }, timeUnit.toMillis(timeout));

        ThreadProvider.execute(() -> {
            initiateConnection();
        });
    }

    private void initiateConnection() {
        McOverBleConnectionInitiator initiator;
        synchronized (this) {
            // A cancel or result before this point has already stopped the timer.
            if (timer == null) {
                return;
            }
            // Creation happens under the lock, so cancel sees either no initiator, and cancels
            // through the foundation service, or this one.
            initiator = foundationService.getFoundation().getConnectionManager().createMcOverBleConnectionInitiator();
            connectionInitiator = initiator;
        }
        initiator.start(
                bleHash,
                new ScanManager(ScanManagerBaseCreator.getInstance().create(context)),
                GattSwitcherAndroidFactory.create(context, BluetoothAdapter.getDefaultAdapter(), false),
                new McOverBleConnectionInitiator.Callback() {
                    @Override
                    public void onConnected() {
                        // Only the initiator reference is cleared here; success is reported from
                        // onTobProtocolUpdated.
                        connectionInitiator = null;
                    }

                    @Override
                    public void onFailed(McOverBleConnectionInitiator.FailedCause failedCause) {
                        connectionInitiator = null;
                        switch (failedCause) {
                            // CANCELED follows cancel(), which has already stopped the timer and
                            // deliberately reports nothing to the callback.
                            case CANCELED:
                                // Ignored.
                                break;
                            default:
                                notifyFailed(FailedCause.CONNECTION_ERROR);
                                break;
                        }
                    }
                });
    }

    @Subscribe
    public void onTobProtocolUpdated(TobProtocolUpdateEvent event) {
        SpLog.debug(logTag, "onReceive onTobProtocolUpdated [ Result : " + event.getResult()
                + ", newProtocol : " + event.getNewProtocol() + " ]");

        DeviceEntry deviceEntry = event.getDeviceEntry();

        DeviceId actualDeviceId = deviceEntry.getDevice().getDeviceId();
        // Events for other devices are ignored, and the attempt and its timer keep running.
        if (!deviceId.equals(actualDeviceId)) {
            SpLog.warn(logTag, "DeviceId does not match [ expectedDeviceId : " + deviceId
                    + ", receivedDeviceId : " + actualDeviceId + " ]");
            return;
        }

        switch (event.getResult()) {
            case SUCCESS:
                // A success without a device state is reported as an initialization error rather
                // than handing out an incomplete entry.
                if (deviceEntry.getDeviceState() == null) {
                    SpLog.warn(logTag, "TobProtocolUpdateEvent SUCCESS. But DeviceState is empty...");
                    notifyFailed(FailedCause.INITIALIZATION_ERROR);
                    return;
                }
                notifySucceeded(deviceEntry);
                break;
            case INITIALIZATION_FAILED:
                notifyFailed(FailedCause.INITIALIZATION_ERROR);
                break;
            case UNAVAILABLE_PROTOCOL_VERSION:
                // The connection manager is told about the new protocol, with the BLE hash as a
                // string, before the failure is reported.
                if (foundationService.getFoundation() != null) {
                    Protocol newProtocol = event.getNewProtocol();
                    foundationService.getFoundation().getConnectionManager().handleUnavailableProtocol(newProtocol, false, bleHash.toString());
                }
                notifyFailed(FailedCause.UNAVAILABLE_PROTOCOL_VERSION);
                break;
            // Other results leave the attempt running until a later event or the timeout.
            default:
                break;
        }
    }

    /**
     * Stops the timer and the bus registration but does not call the callback. If there is no
     * initiator, either not yet created or already finished, the foundation service's pending
     * connection is cancelled instead.
     */
    public synchronized void cancel() {
        stopTimer();
        if (connectionInitiator != null) {
            SpLog.debug(logTag, "* Cancel");
            connectionInitiator.cancel();
            connectionInitiator = null;
        } else {
            foundationService.cancelConnection();
        }
    }

    private synchronized void notifySucceeded(DeviceEntry deviceEntry) {
        SpLog.debug(logTag, "Connection was completed");
        stopTimer();

        // A null callback means an outcome was already delivered; a timeout firing just after
        // success finds it null and does nothing.
        if (callback != null) {
            callback.onConnected(deviceEntry);
            callback = null;
        }
    }

    private synchronized void notifyFailed(FailedCause failedCause) {
        SpLog.debug(logTag, "Connection was failed : " + failedCause);
        stopTimer();

        if (callback != null) {
            callback.onFailed(failedCause);
            callback = null;
        }
    }

    /**
     * Callers hold the lock, and the null check makes repeated calls no-ops, so the bus is
     * unregistered once.
     */
    private void stopTimer() {
        if (timer != null) {
            BusProvider.getBus().unregister(this);
            timer.cancel();
            timer = null;
        }
    }
}
