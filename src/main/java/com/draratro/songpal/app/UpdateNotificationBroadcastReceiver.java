/*
 * Runs when the app's own package is replaced and ignores every other action. It logs that the
 * update was detected, posts a notification, and then sets the update badge. Tapping the
 * notification opens DeviceAndGroupActivity with an extra that marks the launch as coming from the
 * update notification.
 */
package com.draratro.songpal.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.util.NotificationUtil;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.app.view.XperiaBadgeManager;
import com.draratro.songpal.app.view.overview.DeviceAndGroupActivity;

/**
 * Shows an update notification when the application package has been replaced.
 */
public class UpdateNotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast action returns before logging, notifying or changing the badge.
        if (!Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            return;
        }

        LoggerWrapper.logDetectedUpdateNotification();
        showUpdateNotification(context);
        // The badge is set only after the notification has been posted.
        XperiaBadgeManager.getInstance().updateBadge(XperiaBadgeManager.Reason.UPDATE_NOTIFICATION, true);
    }

    private void showUpdateNotification(Context context) {
        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, DeviceAndGroupActivity.class);
        intent.putExtra("com.draratro.songpal.internal.intent.extra.by_update_notification", true);
        // The request code is built from the UPDATE type and the current version name, so updates
        // to different versions get different PendingIntents. From Android 12 (S) a mutability
        // flag is required; earlier releases get 0.
        final PendingIntent pending = PendingIntent.getActivity(
                context,
                DeviceAndGroupActivity.createRequestCode(
                        DeviceAndGroupActivity.RequestCodeType.UPDATE,
                        PackageUtil.getVersionName()
                ),
                intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0
        );

        Notification notification = NotificationUtil.createNotificationFromResources(
                context,
                R.string.update_notification_title,
                R.string.update_notification_message,
                true,
                pending,
                NotificationUtil.ChannelId.INFORMATION_CHANNEL_ID,
                true
        );

        // The fixed UPDATE id means a later update notification replaces the earlier one instead
        // of adding a second.
        mgr.notify(NotificationUtil.NotificationId.UPDATE.getId(), notification);
    }

}
