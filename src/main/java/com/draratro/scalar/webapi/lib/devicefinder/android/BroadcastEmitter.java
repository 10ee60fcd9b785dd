/*
 * Turns finder events into Intents and broadcasts them, either app-locally through
 * LocalBroadcastManager or system-wide through the Context. That choice is fixed at construction.
 * Each event has its own action string and one extra: a discovered device is wrapped in
 * PDeviceInfo, a lost device carries its uuid, and a socket failure carries the network interface
 * name.
 */
package com.draratro.scalar.webapi.lib.devicefinder.android;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.scalar.webapi.lib.devicefinder.DeviceInfo;
import com.draratro.scalar.webapi.lib.devicefinder.EventEmitter;

class BroadcastEmitter implements EventEmitter {
    private final boolean useLocalBroadcast;
    private final Context context;

    BroadcastEmitter(Context context, boolean useLocalBroadcast) {
        if (context == null) {
            throw new IllegalArgumentException("null argument is not allowed.");
        }
        this.context = context;
        this.useLocalBroadcast = useLocalBroadcast;
    }

    /**
     * Every event goes through here, so the local-versus-global choice is made in one place.
     */
    private void sendIntent(Intent intent) {
        if (useLocalBroadcast) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void onDeviceDiscovered(DeviceInfo deviceInfo) {
        Intent intent = new Intent("com.draratro.scalar.webapi.lib.devicefinder.discovered");
        intent.putExtra("com.draratro.scalar.webapi.lib.devicefinder.discovered.deviceinfo", new PDeviceInfo(deviceInfo));
        sendIntent(intent);
    }

    @Override
    public void onDeviceLost(String uuid) {
        Intent intent = new Intent("com.draratro.scalar.webapi.lib.devicefinder.lost");
        intent.putExtra("com.draratro.scalar.webapi.lib.devicefinder.lost.uuid", uuid);
        sendIntent(intent);
    }

    @Override
    public void onSocketFailure(String nifName) {
        Intent intent = new Intent("com.draratro.scalar.webapi.lib.devicefinder.sendfailure");
        // The extra key says "failure" while the action says "sendfailure", so receivers must read
        // this exact key.
        intent.putExtra("com.draratro.scalar.webapi.lib.devicefinder.failure.nif", nifName);
        sendIntent(intent);
    }
}
