/*
 * Tries to bring a media server, identified by its UPnP UUID, onto the network and reports the
 * outcome through a Callback. startWaking reports success at once if the registry already lists
 * the server. Otherwise it registers on the event bus and starts a thread that sends Wake-on-LAN
 * packets to the MAC addresses recorded for that server, then arms a timer. A matching
 * DmsUpdateEvent reports onWokeUp and the timer reports onWakeFailed, each only if the
 * synchronized stopIfWaking returns true for it, so only the first of the two reports.
 * stopIfWaking also interrupts the thread and unregisters from the bus.
 */
package com.draratro.songpal.app.missions.upnp;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.DmsUpdateEvent;
import com.draratro.songpal.foundation.DmsRegistry;
import com.draratro.songpal.foundation.Foundation;
import com.draratro.songpal.foundation.SerializableDms;
import com.draratro.songpal.foundation.j2objc.device.IdSyntaxException;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.foundation.network.WakeOnLan;
import com.draratro.songpal.upnp.Dms;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class WakeUpDms {
    private static final String TAG = WakeUpDms.class.getSimpleName();
    /**
     * Sleep interval between the wake thread's stopDiscovery calls, 5 seconds or 5000 ms; the
     * overall wait is the timeout passed to startWaking.
     */
    private static final long TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(5);

    private final UpnpUuid dmsUuid;
    private final Foundation foundation;
    private final DmsRegistry dmsRegistry;
    private final Callback callback;
    /**
     * Read once in the constructor. It is empty when the registry has no stored record for the
     * UUID, which makes startWaking fail at once.
     */
    private final String[] macAddresses;

    /**
     * Non-null only while a wake is in progress; stopIfWaking uses it as the flag that decides
     * which caller reports the outcome.
     */
    private Thread wakeThread;

    public interface Callback {
        void onWokeUp();
        void onWakeFailed();
    }

    public WakeUpDms(UpnpUuid dmsUuid,
                     Foundation foundation,
                     Callback callback) {
        this.dmsUuid = dmsUuid;
        this.foundation = foundation;
        this.dmsRegistry = foundation.getDmsRegistry();
        this.callback = callback;

        SerializableDms d = dmsRegistry.getSerializableDms(dmsUuid);
        if (d == null) {
            macAddresses = new String[]{};
        } else {
            Set<String> macs = d.getMacAddresses();
            macAddresses = macs.toArray(new String[macs.size()]);
        }
    }

    private void handleTimeout() {
        SpLog.debug(TAG, "timed out");
        // Runs on the Timer thread and reports failure only if the wake was still running, so a
        // timeout after onWokeUp stays silent.
        if (stopIfWaking()) callback.onWakeFailed();
    }

    /**
     * Ends a wake without calling the callback.
     */
    public void stopWaking() {
        SpLog.debug(TAG, "stop to wake");
        stopIfWaking();
    }

    /**
     * Returns true only for the first caller after startWaking, because it nulls wakeThread and
     * later callers get false.
     */
    private synchronized boolean stopIfWaking() {
        if (wakeThread == null) return false;

        // This will interrupt WOL thread
        wakeThread.interrupt();
        wakeThread = null;

        BusProvider.getBus().unregister(this);
        return true;
    }

    public void startWaking(final long timeout, final TimeUnit unit) {
        SpLog.debug(TAG, "start to wake");

        // Already woke up?
        for (Dms dms : dmsRegistry.getDmsList()) {
            UpnpUuid alive;
            try {
                alive = new UpnpUuid(dms.getUdn());
            } catch (IdSyntaxException e) {
                continue;
            }

            if (dmsUuid.equals(alive)) {
                SpLog.debug(TAG, "already woke up : " + dms.getModelName());
                callback.onWokeUp();
                return;
            }
        }

        WifiManager wm = (WifiManager) SongPal.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // WOL is executable?
        if (!wm.isWifiEnabled() || macAddresses.length == 0) {
            SpLog.debug(TAG, "can't execute the WOL");
            callback.onWakeFailed();
            return;
        }

        // Registration comes before the thread starts, so an update event that arrives during
        // sending is delivered; stopIfWaking undoes it.
        BusProvider.getBus().register(this);
        wakeThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Sends five times in a row. On a failed send, stopWaking interrupts this same
                // thread, so a later interrupt check ends the run.
                for (int i = 0; i < 5; ++i) {
                    if (Thread.interrupted()) return;
                    if (!WakeOnLan.sendWakeOnLan(wm, macAddresses)) {
                        SpLog.debug(TAG, "WOL execution is failed");
                        callback.onWakeFailed();
                        stopWaking();
                    }
                }

                // Set timeout
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handleTimeout();
                    }
                }, unit.toMillis(timeout));

                // Loops until stopIfWaking interrupts the thread; an interrupt during the sleep
                // also ends the loop, and the timer is then cancelled.
                while (!Thread.interrupted()) {
                    foundation.getDmsRegistry().stopDiscovery();
                    try {
                        Thread.sleep(TIMEOUT_MILLIS);
                    } catch (InterruptedException e) {
                        break;
                    }
                }

                timer.cancel();
            }
        });
        wakeThread.start();
    }

    /**
     * Receives events only while registered on the bus. A matching UDN reports onWokeUp, but only
     * if stopIfWaking returns true, so it cannot follow a timeout that has already reported.
     */
    @Subscribe
    public void onDmsUpdated(DmsUpdateEvent event) {
        for (Dms dms : event.getDmsList()) {
            UpnpUuid alive;
            try {
                alive = new UpnpUuid(dms.getUdn());
            } catch (IdSyntaxException e) {
                continue;
            }

            if (dmsUuid.equals(alive)) {
                SpLog.debug(TAG, "target DMS woke up : " + dms.getModelName());
                if (stopIfWaking()) callback.onWokeUp();
                break;
            }
        }
    }
}
