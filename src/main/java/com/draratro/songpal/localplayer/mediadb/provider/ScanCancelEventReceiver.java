/*
 * Turns system broadcasts into scan cancellations for the owner that passed the Callbacks.
 * register adds the receiver under two filters, onReceive sends a shutdown to onCancelScan and an
 * eject or unmount to onCancelStorageScan with the storage's path, and unregister removes it. The
 * registered flag, read and set under the instance lock, makes a second register or unregister
 * call do nothing.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.draratro.songpal.util.SpLog;

/**
 * Registered while a scan runs: a storage that is ejected or unmounted cancels the scan of that
 * storage, and the phone shutting down cancels the whole scan.
 */
class ScanCancelEventReceiver extends BroadcastReceiver {

    interface Callbacks {
        void onCancelScan();
        void onCancelStorageScan(String rootPath);
    }

    private static final String TAG = "ScanCancelEventReceiver";

    private final Callbacks callbacks;
    /**
     * True from register until unregister; without it a second register would deliver each
     * broadcast twice, and unregistering an unregistered receiver makes Android throw
     * IllegalArgumentException.
     */
    private boolean registered = false;

    ScanCancelEventReceiver(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    synchronized void register(Context context) {
        if (registered) {
            return;
        }
        IntentFilter storageFilter = new IntentFilter();
        storageFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        storageFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // The media broadcasts carry the mount point as a file: URI, and a filter with no data
        // scheme only matches intents without data.
        storageFilter.addDataScheme("file");
        context.registerReceiver(this, storageFilter);
        // Shutdown has its own filter because it carries no data, which the scheme-bearing storage
        // filter would not match.
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_SHUTDOWN));
        registered = true;
    }

    synchronized void unregister(Context context) {
        if (!registered) {
            return;
        }
        // One unregisterReceiver call removes both filters registered for this receiver.
        context.unregisterReceiver(this);
        registered = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        SpLog.debug(TAG, "onReceive: " + action);
        if (Intent.ACTION_SHUTDOWN.equals(action)) {
            callbacks.onCancelScan();
        } else if (Intent.ACTION_MEDIA_EJECT.equals(action) || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
            Uri data = intent.getData();
            // Without a URI path there is no storage to name, so nothing is cancelled.
            if (data != null && data.getPath() != null) {
                callbacks.onCancelStorageScan(data.getPath());
            }
        }
    }
}
