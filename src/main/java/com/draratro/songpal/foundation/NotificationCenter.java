/*
 * Wraps a LocalBroadcastManager so that sending can be shut off with detach, after which every
 * send is logged and dropped. The lock guards only the manager reference. Each send copies that
 * reference under the lock and then broadcasts outside it, so receivers never run while the lock
 * is held.
 */
package com.draratro.songpal.foundation;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.SpLog;

class NotificationCenter {
    private static final String logTag = "NotificationCenter";
    private final Object lock = new Object();
    /**
     * Not final, because detach sets it to null; read it only under lock.
     */
    private LocalBroadcastManager broadcastManager;

    NotificationCenter(LocalBroadcastManager broadcastManager) {
        this.broadcastManager = broadcastManager;
    }

    void detach() {
        synchronized (lock) {
            broadcastManager = null;
        }
    }

    /**
     * LocalBroadcastManager.sendBroadcast queues delivery to the main thread and returns straight
     * away.
     */
    void sendBroadcast(Intent intent) {
        ArgsCheck.notNull(intent);
        LocalBroadcastManager localBroadcastManager;
        synchronized (lock) {
            localBroadcastManager = broadcastManager;
        }
        if (localBroadcastManager != null) {
            localBroadcastManager.sendBroadcast(intent);
        } else {
            SpLog.warn(logTag, intent.getAction() + " could not be sent.");
        }
    }

    /**
     * Unlike sendBroadcast, LocalBroadcastManager.sendBroadcastSync runs matching receivers on the
     * calling thread before returning.
     */
    void sendBroadcastSync(Intent intent) {
        ArgsCheck.notNull(intent);
        LocalBroadcastManager localBroadcastManager;
        synchronized (lock) {
            localBroadcastManager = broadcastManager;
        }
        if (localBroadcastManager != null) {
            localBroadcastManager.sendBroadcastSync(intent);
        } else {
            SpLog.warn(logTag, intent.getAction() + " could not be sent.");
        }
    }
}
