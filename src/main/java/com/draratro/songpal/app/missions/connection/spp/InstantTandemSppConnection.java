/*
 * Runs one SPP connection attempt through the foundation's tandem SPP initiator and reports the
 * result to a callback at most once. start arms a timeout Timer, registers on the event bus and
 * asks the initiator to connect. Success is a DeviceUpdateEvent whose device id matches the id
 * registered for the target address while the timer is still pending. Failure is the timer firing.
 * Both paths clear the timer, the bus subscription and the callback.
 */
package com.draratro.songpal.app.missions.connection.spp;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.DeviceUpdateEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.permission.PermissionUtil;
import com.draratro.songpal.foundation.Foundation;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class InstantTandemSppConnection {

    private static final String logTag = InstantTandemSppConnection.class.getSimpleName();

    public interface Callback {
        void onConnected(DeviceModel deviceModel);

        void onFailed();
    }

    private final BdAddress deviceAddress;
    private final Foundation foundation;
    /**
     * Cleared after the first notification, so a connection and a timeout cannot both reach it.
     */
    private Callback callback;
    /**
     * Non-null while waiting for a result; onDeviceUpdated checks it to ignore updates arriving
     * after a timeout or cancelTimer.
     */
    private Timer timer;

    public InstantTandemSppConnection(
            BdAddress deviceAddress,
            Foundation foundation,
            Callback callback) {
        this.deviceAddress = deviceAddress;
        this.foundation = foundation;
        this.callback = callback;
    }

    private synchronized void notifyConnected(DeviceModel deviceModel) {
        cancelTimer();
        if (callback != null) {
            callback.onConnected(deviceModel);
            callback = null;
        }
    }

    private synchronized void reportFailure() {
        cancelTimer();
        if (callback != null) {
            callback.onFailed();
            callback = null;
        }
    }

    /**
     * Public so callers can stop waiting; it does not notify the callback, so an attempt stopped
     * this way reports nothing.
     */
    public void cancelTimer() {
        if (timer != null) {
            BusProvider.getBus().unregister(this);
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Example: start(5, TimeUnit.SECONDS) fails the attempt 5000 ms later unless a matching device
     * update comes first. Without BLUETOOTH_CONNECT nothing is set up and the callback is never
     * called.
     */
    public void start(long time, TimeUnit unit) {
        if (!PermissionUtil.isBluetoothConnectGranted()) {
            SpLog.warn(logTag, "start BLUETOOTH_CONNECT not granted");
            return;
        }

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread and reaches the private reportFailure through the
                // static helper.
                handleTimeout(InstantTandemSppConnection.this);
            }
        }, unit.toMillis(time));

        BusProvider.getBus().register(this);

        foundation.getDeviceRegistry().getTandemSppInitiator().connect(deviceAddress, SongPal.getContext());
    }

    static void handleTimeout(InstantTandemSppConnection connection) {
        connection.reportFailure();
    }

    @Subscribe
    public void onDeviceUpdated(DeviceUpdateEvent event) {
        final DeviceModel deviceModel = event.getDeviceModel();
        // Compares the updated device's id with the id the registry holds for the target address,
        // so updates for any other device are skipped.
        boolean expectedDeviceIdReceived =
                deviceModel.getDevice()
                        .getId()
                        .equals(foundation.getDeviceRegistry().findIdByBdAddress(deviceAddress));
        boolean waitingForResult = timer != null;

        // Both conditions are needed, because a matching update that arrives after a timeout or
        // cancelTimer must not report success.
        if (expectedDeviceIdReceived && waitingForResult) {
            cancelTimer();
            notifyConnected(deviceModel);
        }
    }
}
