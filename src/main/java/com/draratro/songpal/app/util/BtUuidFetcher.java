/*
 * Asks a Bluetooth device for its service UUIDs over SDP and hands them to a ResultCallback.
 * fetchUuids registers a receiver for the UUID broadcast and then starts the SDP query. If the
 * query cannot start, the receiver is removed at once and the device's cached UUIDs are reported.
 * Otherwise a 5-second timer races the broadcast: the receiver cancels the timer, the timer
 * unregisters the receiver, and either one reports, falling back to the cached UUIDs or to
 * onFailure when those are null.
 */
package com.draratro.songpal.app.util;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ParcelUuid;
import android.os.Parcelable;

import com.draratro.songpal.util.SpLog;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public final class BtUuidFetcher {
    private static final String TAG = "BtUuidFetcher";
    /**
     * Timeout of the fetch in flight, shared by the receiver and the timer task; a new fetch on
     * the same instance cancels the previous timer before replacing it.
     */
    private Timer discoveryTimer;

    public BtUuidFetcher() {
    }

    public void fetchUuids(final Context context, final BluetoothDevice device, final ResultCallback callback) {
        final IntentFilter uuidIntentFilter = new IntentFilter("android.bluetooth.device.action.UUID");
        final BroadcastReceiver uuidIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context receiverContext, final Intent intent) {
                // A broadcast for another device is not this fetch's answer.
                if (!device.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
                    return;
                }
                // Stopping the timeout here keeps it from unregistering the receiver a second time
                // and reporting again.
                if (discoveryTimer != null) {
                    discoveryTimer.cancel();
                    discoveryTimer = null;
                }

                // The receiver serves a single broadcast for this device, so it unregisters itself
                // before reporting.
                context.unregisterReceiver(this);

                Parcelable[] uuidExtra = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
                SpLog.info(TAG, "extra: " + Arrays.toString(uuidExtra));
                SpLog.info(TAG, "get: " + Arrays.toString(device.getUuids()));

                // With no UUID extra the broadcast carries no list, so the device's cached UUIDs
                // are used instead.
                if (uuidExtra == null) {
                    final ParcelUuid[] result = device.getUuids();
                    if (result != null) {
                        callback.onUuidsReceived(result);
                    }
                    else {
                        callback.onFailure();
                    }
                    return;
                }
                // The extra arrives as Parcelable[]; copyOf with ParcelUuid[].class builds an
                // array of the type the callback takes.
                callback.onUuidsReceived(Arrays.copyOf(uuidExtra, uuidExtra.length, ParcelUuid[].class));
            }
        };

        // Only broadcasters holding the BLUETOOTH permission reach this receiver, and with no
        // Handler given it runs on the main thread.
        context.registerReceiver(uuidIntentReceiver, uuidIntentFilter, "android.permission.BLUETOOTH", null);

        SpLog.info(TAG, "fetch UUIDs of " + device);

        if (!device.fetchUuidsWithSdp()) {
            SpLog.info(TAG, "fetching UUIDs failed.");
            context.unregisterReceiver(uuidIntentReceiver);
            final ParcelUuid[] result = device.getUuids();
            if (result != null) {
                callback.onUuidsReceived(result);
            }
            else {
                callback.onFailure();
            }
        }
        else {
            if (discoveryTimer != null) {
                discoveryTimer.cancel();
            }
            discoveryTimer = new Timer();
            // The task runs on the Timer's own thread, so on timeout the callback is called off
            // the main thread.
            discoveryTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    SpLog.info(TAG, "fetching UUIDs timeout.");
                    context.unregisterReceiver(uuidIntentReceiver);
                    final ParcelUuid[] result = device.getUuids();
                    if (result != null) {
                        callback.onUuidsReceived(result);
                    }
                    else {
                        callback.onFailure();
                    }
                }
            }, 5000L);
        }
    }

    public interface ResultCallback {
        void onFailure();

        void onUuidsReceived(ParcelUuid[] uuids);
    }
}
