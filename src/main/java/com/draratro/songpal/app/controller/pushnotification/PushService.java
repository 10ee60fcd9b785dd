/*
 * Receives Firebase data messages and turns them into system notifications. A message with no uid,
 * or with the same uid as the last one recorded, is dropped. Otherwise the uid is recorded first,
 * and the message is shown unless it is flagged with use_ad_id, in which case a worker thread
 * shows it only if the advertising id has changed. Showing a message logs it, loads up to two
 * images and posts the notification on a worker thread, then updates the launcher badge. New
 * tokens are handed to the application object.
 */
package com.draratro.songpal.app.controller.pushnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.app.util.AdIdUtil;
import com.draratro.songpal.app.util.NotificationUtil;
import com.draratro.songpal.app.view.XperiaBadgeManager;
import com.draratro.songpal.app.view.overview.DeviceAndGroupActivity;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Map;

public class PushService extends FirebaseMessagingService {

    private final String TAG = PushService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        SpLog.debug(TAG, "onMessage");

        Map<String, String> data = message.getData();

        // The uid serves both for de-duplication and as the notification's request code and intent
        // extra, so a message without one cannot be shown.
        String uid = data.get("uid");
        if (uid == null) {
            return;
        }

        if (uid.equals(AppSettingsPreference.getPushNotificationMessageId())) {
            SpLog.debug(TAG, "does not show push message because already displayed");
            return;
        }
        // The id is stored before any filtering below, so a redelivered message is dropped even if
        // the ad-id check suppressed it the first time.
        AppSettingsPreference.setPushNotificationMessageId(uid);

        // Only the exact string "true" enables the ad-id check; a missing key or any other value
        // shows the message directly.
        boolean isAdIdChanged = "true".equals(data.get("use_ad_id"));
        if (!isAdIdChanged) {
            handleMessage(data);
            return;
        }



        // The ad-id check runs on a worker thread, off the messaging callback.
        ThreadProvider.execute(() -> handleAdIdMessage(data));
    }

    private void handleAdIdMessage(Map<String, String> data) {
        // if ADID is changed
        if (AdIdUtil.isAdIdChanged()) {
            handleMessage(data);
        }
    }

    @Override
    public void onNewToken(String token) {
        SpLog.debug(TAG, "onNewToken");
        ((SongPal)this.getApplication()).updatePushToken();

    }

    /**
     * Returns null for a null or empty URL and when loading fails with an IOException or
     * IllegalArgumentException, so the caller falls back to a plain notification. Picasso's get()
     * is synchronous and may not be called on the main thread, which is why it is reached only
     * from a ThreadProvider task.
     */
    private Bitmap loadBitmap(Context context, String url) {
        Bitmap bmpImage = null;
        if (url != null && !url.isEmpty()) {
            try {
                bmpImage = Picasso.with(context).load(url).get();
            } catch (IOException e) {
                SpLog.error(TAG, "Failed to get image from url. " + url);
            } catch (IllegalArgumentException e) {
                SpLog.error(TAG, "Illegal Argument Exception" + url);
            }
        }
        return bmpImage;
    }

    private void handleMessage(Map<String, String> data) {

        String uid = data.get("uid");
        String title = data.get("title");
        String summary = data.get("summary");
        String url2 = data.get("image_url_2");
        String url1 = data.get("image_url");

        LoggerWrapper.logDetectedPushNotification(uid);

        showNotificationInBackground(getApplicationContext(), uid, title, summary, url2, url1);

        XperiaBadgeManager.getInstance().updateBadge(XperiaBadgeManager.Reason.PUSH_NOTIFICATION, true);

    }

    private void showNotificationInBackground(Context context, String uid,
                                              String title, String summary,
                                              String url2, String url1) {
        // Messages reach here only after onMessageReceived has checked the uid, but the key is
        // read again from the map, so the check is kept here as well.
        if (uid == null) {
            SpLog.error(TAG, "Uid is missing. Skip.");
            return;
        }

        // Both image downloads and the posting happen in this task, so handleMessage returns
        // before the notification appears, and the badge update runs before it.
        ThreadProvider.execute(() -> showNotificationNow(context, uid, title, summary, url2, url1));
    }

    private void showNotificationNow(Context context, String uid, String title, String summary, String url2, String url1) {
        // Generate and show notification.

        Bitmap bigImage = loadBitmap(context, url2);
        Bitmap largeImage = loadBitmap(context, url1);

        showNotification(buildNotification(context, uid, title, summary, bigImage, largeImage));
    }

    private Notification buildNotification(Context context, String uid,
                                           String title, String summary, Bitmap bigImage, Bitmap largeImage) {

        Intent notificationIntent = new Intent(context, DeviceAndGroupActivity.class);
        notificationIntent.putExtra("com.draratro.songpal.internal.intent.extra.notifiation_msg_id", uid);
        // The request code comes from the push type and the uid, so that messages with different
        // uids get separate PendingIntents instead of one overwriting another's extra.
        int requestCode = DeviceAndGroupActivity
                .createRequestCode(DeviceAndGroupActivity.RequestCodeType.PUSH, uid);

        // Android 12 (API 31) and later require a mutability flag on a PendingIntent, so
        // FLAG_IMMUTABLE is set there. Older versions get no flags.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context,
                requestCode,
                notificationIntent,
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                        PendingIntent.FLAG_IMMUTABLE : 0));

        // Null text becomes the empty string, so the layouts and styles below always receive
        // non-null text.
        if (title == null) {
            title = "";
        }

        if (summary == null) {
            summary = "";
        }

        Notification.Builder builder = NotificationUtil.buildBasicNotification(context, title, summary, contentIntent,
                NotificationUtil.ChannelId.INFORMATION_CHANNEL_ID);
        // Tapping the notification removes it.
        builder.setAutoCancel(true);

        if (largeImage != null) {
            builder.setLargeIcon(largeImage);
        }

        // With an expanded image, custom collapsed and expanded layouts are used inside the system
        // decoration. Without one, the summary is shown as big text instead.
        if (bigImage != null) {

            RemoteViews smallView = new RemoteViews(context.getPackageName(), R.layout.push_notification_collapsed);
            smallView.setTextViewText(R.id.push_notification_title, title);
            smallView.setTextViewText(R.id.push_notification_summary, summary);

            RemoteViews bigView = new RemoteViews(context.getPackageName(), R.layout.push_notification_expanded);
            bigView.setImageViewBitmap(R.id.push_notification_image, bigImage);
            bigView.setTextViewText(R.id.push_notification_title, title);
            bigView.setTextViewText(R.id.push_notification_summary, summary);

            builder.setStyle(new Notification.DecoratedCustomViewStyle());
            builder.setCustomContentView(smallView);
            builder.setCustomBigContentView(bigView);
        } else {
            builder.setStyle(new Notification.BigTextStyle()
                    .setBigContentTitle(title)
                    .bigText(summary));
        }

        return builder.build();
    }

    private void showNotification(Notification notification) {
        // The system service is looked up from the application context. If it is unavailable, the
        // notification is dropped without any log.
        NotificationManager manager =
                (NotificationManager) SongPal.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // The id comes from NotificationUtil.generateNotificationId instead of the uid, so whether
        // notifications stack or replace each other depends on that generator.
        int id = NotificationUtil.generateNotificationId();
        manager.notify(id, notification);
    }
}
