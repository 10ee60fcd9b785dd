/*
 * Runs one SPP connection attempt through the foundation's MC SPP initiator and reports the
 * outcome to a callback at most once. start arms a timeout Timer, registers this object on the
 * event bus and asks the initiator to connect. The result then arrives either as a
 * TobProtocolUpdateEvent for the expected device or as the timer firing. Both paths end in
 * synchronized report methods, which stop the timer, unregister from the bus and clear the
 * callback, so only the first outcome is delivered. The timer field also marks a running attempt:
 * it is non-null from start until the first report or cancel.
 */
package com.draratro.songpal.app.missions.connection.spp;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.TobProtocolUpdateEvent;
import com.draratro.songpal.app.j2objc.device.DeviceEntry;
import com.draratro.songpal.app.permission.PermissionUtil;
import com.draratro.songpal.foundation.Foundation;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class InstantMcSppConnection {

    private static final String logTag = InstantMcSppConnection.class.getSimpleName();

    /**
     * Reasons passed to Callback.onFailed: TIMEOUT comes from the timer armed in start, while
     * INITIALIZATION_ERROR and UNAVAILABLE_PROTOCOL_VERSION come from event results handled in
     * onTobProtocolUpdated.
     */
    public enum FailedCause {
        UNAVAILABLE_PROTOCOL_VERSION,
        TIMEOUT,
        CONNECTION_ERROR,
        INITIALIZATION_ERROR
    }

    public interface Callback {
        void onConnected(DeviceEntry deviceEntry);

        void onFailed(FailedCause cause);
    }

    private final BdAddress deviceAddress;
    private final FoundationService foundationService;
    /**
     * Set to null after the first report, so a later event or a late timer firing cannot notify a
     * second time.
     */
    private Callback callback;
    /**
     * Non-null only while an attempt is pending; start refuses to begin a second attempt while it
     * is set.
     */
    private Timer timer;

    public InstantMcSppConnection(
            BdAddress deviceAddress,
            FoundationService foundationService,
            Callback callback) {
        this.deviceAddress = deviceAddress;
        this.foundationService = foundationService;
        this.callback = callback;
    }

    /**
     * Nulling the field makes a repeated call a no-op, so the report paths and cancel can each
     * call it without double-unregistering from the bus.
     */
    private void cancelTimer() {
        if (timer != null) {
            BusProvider.getBus().unregister(this);
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Holds the monitor, so a success and a timeout arriving together cannot both reach the
     * callback.
     */
    private synchronized void reportSuccess(DeviceEntry deviceEntry) {
        SpLog.debug(logTag, "Connection was completed");
        cancelTimer();
        if (callback != null) {
            callback.onConnected(deviceEntry);
            callback = null;
        }
    }

    private synchronized void reportFailure(FailedCause cause) {
        SpLog.debug(logTag, "Connection was failed : " + cause);
        cancelTimer();
        if (callback != null) {
            callback.onFailed(cause);
            callback = null;
        }
    }

    /**
     * Stops the timeout and the bus subscription and asks the service to abort MC initialisation;
     * the callback is not invoked, so a cancelled attempt reports nothing.
     */
    public void cancel() {
        SpLog.debug(logTag, "* Cancel");
        cancelTimer();
        foundationService.cancelMcInitialize();
    }

    /**
     * Returns with no callback call when there is no foundation, an attempt is already running or
     * BLUETOOTH_CONNECT is not granted. Example: start(10, TimeUnit.SECONDS) fails with TIMEOUT
     * 10000 ms later unless a matching event arrives first.
     */
    public synchronized void start(long time, TimeUnit unit) {
        Foundation foundation = foundationService.getFoundation();

        if (foundation == null) {
            return;
        }

        if (timer != null) {
            SpLog.debug(logTag, "Connection is already running");
            return;
        }

        if (!PermissionUtil.isBluetoothConnectGranted()) {
            SpLog.warn(logTag, "start BLUETOOTH_CONNECT not granted");
            return;
        }

        SpLog.debug(logTag, "* Start");

        // The timer and the bus registration are set up before connect is requested, so an event
        // or timeout arriving right after the request is not lost.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread; the lock in reportFailure orders it against
                // event handling.
                fail(InstantMcSppConnection.this, FailedCause.TIMEOUT);
            }
        }, unit.toMillis(time));
        BusProvider.getBus().register(this);

        foundation.getDeviceRegistry().getMcSppInitiator().connect(deviceAddress, SongPal.getContext());
    }

    /**
     * Static package-level entry point that lets the anonymous TimerTask reach the private
     * reportFailure.
     */
    static void fail(InstantMcSppConnection connection, FailedCause cause) {
        connection.reportFailure(cause);
    }

    @Subscribe
    public void onTobProtocolUpdated(TobProtocolUpdateEvent event) {
        SpLog.debug(logTag, "onReceive onTobProtocolUpdated [ Result : " + event.getResult() + ", newProtocol : "+ event.getProtocol() + " ]");

        final DeviceEntry deviceEntry = event.getDeviceEntry();
        final DeviceId receivedDeviceId = deviceEntry.getSpec().getDeviceId();
        Foundation foundation = foundationService.getFoundation();
        // The expected id is null when the foundation is gone or the address has no registry
        // entry, and then every event is dropped.
        final DeviceId expectedDeviceId = (foundation != null)? foundation.getDeviceRegistry().findIdByBdAddress(deviceAddress) : null;

        if (expectedDeviceId == null || !expectedDeviceId.equals(receivedDeviceId)) {
            SpLog.warn(logTag, "DeviceId does not match [ expectedDeviceId : " + expectedDeviceId + ", receivedDeviceId : " + receivedDeviceId + " ]");
            return;
        }

        switch (event.getResult()) {
            case SUCCESS:
                // A SUCCESS result without device state counts as an initialization failure, not a
                // connection.
                if (deviceEntry.getState() == null) {
                    SpLog.warn(logTag, "TobProtocolUpdateEvent SUCCESS. But DeviceState is empty...");
                    reportFailure(FailedCause.INITIALIZATION_ERROR);
                    return;
                }
                reportSuccess(deviceEntry);
                break;

            case INITIALIZATION_FAILED:
                reportFailure(FailedCause.INITIALIZATION_ERROR);
                break;

            case UNAVAILABLE_PROTOCOL_VERSION:
                Protocol latestProtocol = event.getProtocol();
                // foundation cannot be null here, because a null foundation gives a null expected
                // id and an early return; the protocol version the device reported as unusable is
                // disabled in the registry before failing.
                foundation.getDeviceRegistry().setProtocolEnabled(latestProtocol, false);
                reportFailure(FailedCause.UNAVAILABLE_PROTOCOL_VERSION);
                break;
        }
    }

}
