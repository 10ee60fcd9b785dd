package com.draratro.songpal.localplayer.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Shows and cancels one notification, the one with the id given at construction, on the given
 * channel (created on first use where the release has channels).
 */
public class NotificationManagerUtil {

    private final NotificationManager manager;
    private final int notificationId;
    private final String channelId;

    public NotificationManagerUtil(Context context, int notificationId, String channelId) {
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.notificationId = notificationId;
        this.channelId = channelId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null
                && manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId, channelId,
                    NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void show(Notification notification) {
        if (manager != null) {
            manager.notify(notificationId, notification);
        }
    }

    public void cancel() {
        if (manager != null) {
            manager.cancel(notificationId);
        }
    }

    /**
     * Cancels the notification; the object is not used afterwards.
     */
    public void release() {
        cancel();
    }
}
