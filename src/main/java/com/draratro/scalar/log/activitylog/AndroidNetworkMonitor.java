/*
 * Reports network state to the log collector. isConnected asks the system ConnectivityManager
 * afresh on each call. Between startMonitoring and stopMonitoring, a broadcast receiver forwards
 * each connectivity change to the listener. The monitoring flag, changed only under the object
 * lock, keeps the receiver registered at most once. release ends monitoring and drops the
 * listener, after which broadcasts are ignored.
 */
package com.draratro.scalar.log.activitylog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draratro.scalar.lib.log.logcollector.NetworkListener;
import com.draratro.scalar.lib.log.logcollector.NetworkMonitor;

/**
 * Android's NetworkMonitor: asks the ConnectivityManager whether a network is connected, and
 * while monitoring tells the listener of each connectivity change broadcast.
 */
class AndroidNetworkMonitor implements NetworkMonitor {
    private final Context context;
    private NetworkListener listener;
    private boolean monitoring = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the field once, so the null check and the call act on the same listener even
            // if release runs in between.
            NetworkListener l = listener;
            if (l != null) {
                l.onNetworkChanged();
            }
        }
    };

    AndroidNetworkMonitor(Context context, NetworkListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public synchronized void startMonitoring() {
        // A second start returns here, so the receiver is never registered twice.
        if (monitoring) {
            return;
        }
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        monitoring = true;
    }

    @Override
    public synchronized void stopMonitoring() {
        // Android throws when unregistering a receiver that is not registered, so an idle stop
        // returns here.
        if (!monitoring) {
            return;
        }
        context.unregisterReceiver(receiver);
        monitoring = false;
    }

    @Override
    public synchronized void release() {
        stopMonitoring();
        listener = null;
    }

    @Override
    public boolean isConnected() {
        // With no connectivity service or no active network, the device counts as offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
