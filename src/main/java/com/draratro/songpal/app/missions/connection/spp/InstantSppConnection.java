/*
 * Starts an SPP connection to one Bluetooth address and reports one outcome: either the matching
 * device showed up on the event bus or the timeout elapsed. connectWithTimeout registers on the
 * bus, starts the connection and arms a Timer. A matching DeviceUpdateEvent or the timer task then
 * calls cancelTimeout, which unregisters and drops the timer, and the callback is cleared after
 * its first use. Every method synchronizes on the instance, so the timer thread and the bus thread
 * do not interleave.
 */
package com.draratro.songpal.app.missions.connection.spp;

import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.DeviceUpdateEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.foundation.Foundation;
import com.draratro.songpal.foundation.device.BdAddress;
import com.squareup.otto.Subscribe;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class InstantSppConnection {

    public interface Callback {
        void onDeviceFound(DeviceModel device);

        void onTimeout();
    }

    /**
     * Non-null only while a result is pending; onDeviceUpdated uses it as that flag.
     */
    private Timer timer;
    private BdAddress address;
    private Foundation foundation;
    private Callback callback;

    public InstantSppConnection(BdAddress address, Foundation foundation, Callback callback) {
        this.address = address;
        this.foundation = foundation;
        this.callback = callback;
    }

    public synchronized void connectWithTimeout(long timeAmount, TimeUnit timeUnit) {
        timer = new Timer();
        // Registering before connect means an update raised during the connect call can still
        // reach onDeviceUpdated.
        BusProvider.getBus().register(this);
        foundation.getDeviceRegistry().getSppConnector().connect(address);

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                notifyTimeout();
            }
        }, timeUnit.toMillis(timeAmount));
    }

    @Subscribe
    public synchronized void onDeviceUpdated(DeviceUpdateEvent ev) {
        DeviceModel device = ev.getDeviceModel();

        // Matches by comparing the event's device id with the id the registry holds for this
        // address.
        if (device.getDevice().getId().equals(foundation.getDeviceRegistry().getDeviceId(address))) {
            // Late events after a timeout or cancel find the timer null and are ignored.
            if (timer != null) {
                cancelTimeout();
                notifyDeviceFound(device);
            }
        }
    }

    /**
     * Safe to call repeatedly, because a second call finds the timer null. A caller that cancels
     * directly also stops the timer task and bus events, so the callback then never fires.
     */
    public synchronized void cancelTimeout() {
        if (timer != null) {
            BusProvider.getBus().unregister(this);
            timer.cancel();
            timer = null;
        }
    }

    private synchronized void notifyDeviceFound(DeviceModel device) {
        cancelTimeout();
        if (callback != null) {
            callback.onDeviceFound(device);
            // Cleared so a timer task already running cannot also report a timeout.
            callback = null;
        }
    }

    private synchronized void notifyTimeout() {
        cancelTimeout();
        if (callback != null) {
            callback.onTimeout();
            callback = null;
        }
    }

}
