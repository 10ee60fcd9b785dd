/*
 * Wraps the two foreground-service calls so that on Android 12 and later a
 * ForegroundServiceStartNotAllowedException is absorbed instead of reaching the caller. On earlier
 * versions the calls are made plainly, and any exception passes through.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

class ServiceUtil {
    /**
     * Android 12 などのサービス開始制限対策を行った startForeground
     */
    static void startForegroundCompat(Service service, int notificationId, Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // Android 12
            try {
                // When the system refuses, the exception is dropped and the service keeps running
                // without foreground status.
                service.startForeground(notificationId, notification);
            } catch (ForegroundServiceStartNotAllowedException ignored) {
                // バックグランドからの起動など
                // ForegroundServiceStartNotAllowedException (API 31)
            }
        } else {
            service.startForeground(notificationId, notification);
        }
    }

    /**
     * Android 12 などのサービス開始制限対策を行った startForegroundService
     *
     * @param context Context
     * @param intent Intent
     * @return 起動に成功すれば true
     */
    static boolean startForegroundServiceSafely(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) { // Android 12
            context.startForegroundService(intent);
        } else {
            try {
                context.startForegroundService(intent);
            } catch (ForegroundServiceStartNotAllowedException ignored) {
                // バックグラウンドからの起動など (API 31 以上)
                try {
                    // Falls back to a plain start of the same intent. False is returned only when
                    // this fallback throws too, so a true result does not mean the service is in
                    // the foreground.
                    context.startService(intent);
                } catch (Exception ignored2) {
                    return false;
                }
            }
        }
        return true;
    }
}
