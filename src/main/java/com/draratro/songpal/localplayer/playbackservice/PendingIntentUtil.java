/*
 * Supplies PendingIntent flags and a factory for foreground-service PendingIntents. From API 31
 * (S) a mutability flag must be given, so getPendingFlags adds FLAG_IMMUTABLE and
 * getAltPendingFlags adds FLAG_MUTABLE. Both always include FLAG_UPDATE_CURRENT, so an existing
 * PendingIntent with the same request code takes the new extras.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

class PendingIntentUtil {
    static int getPendingFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            return PendingIntent.FLAG_UPDATE_CURRENT;
        }
    }

    static int getAltPendingFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            return PendingIntent.FLAG_UPDATE_CURRENT;
        }
    }

    /**
     * Wraps PendingIntent.getForegroundService, so the command intent starts the service as a
     * foreground service when it is sent.
     */
    public static PendingIntent getForegroundServicePendingIntent(
            Context context, int requestCode, Intent command, int pendingFlags) {
        return PendingIntent.getForegroundService(context, requestCode, command, pendingFlags);
    }
}
