/*
 * Central place for the app's notification channels, fixed notification ids and notification
 * building, plus the components that handle notification taps. ChannelId and NotificationId
 * describe the channels and reserved ids. createNotification routes through buildNotification.
 * Notification actions arrive at NotificationActionReceiver, which hands them to
 * NotificationActionService for background work. TrampolineActivity offers an activity-based path
 * that opens the overlay-permission settings screen.
 */
package com.draratro.songpal.app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.util.SpLog;

import java.util.List;
import java.util.Random;

@SuppressWarnings("MissingPermission")
public class NotificationUtil {

    /**
     * Shared by every call to generateNotificationId.
     */
    private static final Random random = new Random();

    /**
     * The first value is used as the channel id string, the resource is the user-visible channel
     * name, and the last two are applied when the channel is created.
     */
    public enum ChannelId {
        INFORMATION_CHANNEL_ID("channel_mc", R.string.I1, true, NotificationManager.IMPORTANCE_HIGH),
        ERROR("error_channel_mc", R.string.G1, false, NotificationManager.IMPORTANCE_HIGH),
        COMMON_CHANNEL_ID("common_channel_mc", R.string.O1, false, NotificationManager.IMPORTANCE_LOW);

        private final String channelName;
        private final int nameResId;
        private final boolean showBadge;
        private final int importance;

        ChannelId(String channelName, int nameResId, boolean showBadge, int importance) {
            this.channelName = channelName;
            this.nameResId = nameResId;
            this.showBadge = showBadge;
            this.importance = importance;
        }

        public String getChannelName() {
            return channelName;
        }

        public int getNameResId() {
            return nameResId;
        }

        public int getImportance() {
            return importance;
        }

        public boolean shouldShowBadge() {
            return showBadge;
        }
    }

    /**
     * Reserved ids for the app's fixed notifications. UNKNOWN is the fallback that lookups and
     * missing intent extras resolve to.
     */
    public enum NotificationId {
        RUNNING(14236),
        UPDATE(14237),
        LOCAL_PLAYER(14238),
        BT_FW_UPDATE_REMOVABLE_INFO(14239),
        AUTO_LAUNCH(14240),
        AUTO_LAUNCH_EV(14241),
        UNKNOWN(99999);

        private final int notificationId;

        NotificationId(int id) {
            notificationId = id;
        }

        /**
         * Linear scan over all constants, including UNKNOWN, so 99999 counts as in use.
         */
        private static boolean containsId(int fetchId) {
            for (NotificationId e : NotificationId.values()) {
                if (e.notificationId == fetchId) {
                    return true;
                }
            }
            return false;
        }

        static boolean isIdInUse(int id) {
            return NotificationId.containsId(id);
        }

        // Returns NotificationId.UNKNOWN if not found. Be careful for not sending notification using
        // the UNKNOWN id.
        public static NotificationId fromId(int id) {
            for (NotificationId fetchId : NotificationId.values()) {
                if (fetchId.notificationId == id) {
                    return fetchId;
                }
            }
            // For example, fromId(14240) returns AUTO_LAUNCH, while fromId(1) returns UNKNOWN.
            return UNKNOWN;
        }

        public int getId() {
            return this.notificationId;
        }
    }

    /**
     * Cancels by the enum's numeric id, so an UNKNOWN id cancels whatever notification was posted
     * under 99999.
     */
    public static void cancelNotification(Context context, NotificationId id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id.getId());
    }

    /**
     * Resolves both string resources and then delegates, so it behaves exactly like
     * createNotification.
     */
    public static Notification createNotificationFromResources(Context context,
                                                               int titleStringResId,
                                                               int messageStringResId,
                                                               boolean shouldCreateButton,
                                                               PendingIntent pendingIntent,
                                                               ChannelId channelId,
                                                               boolean showNotificationIcon) {
        String title = context.getString(titleStringResId);
        String message = context.getString(messageStringResId);
        return NotificationUtil.createNotification(context,
                title,
                message,
                shouldCreateButton,
                pendingIntent,
                channelId,
                showNotificationIcon);
    }

    public static Notification createNotification(@NonNull Context context,
                                                  @NonNull String title,
                                                  @NonNull String message,
                                                  boolean shouldCreateButton,
                                                  PendingIntent pendingIntent,
                                                  ChannelId channelId,
                                                  boolean showNotificationIcon) {
        return buildNotification(context, title, message, shouldCreateButton,
                pendingIntent, channelId, showNotificationIcon, null);
    }

    /**
     * Uses the platform NotificationChannel class, which needs Android 8 (O) or later.
     */
    @SuppressLint({"NewApi", "WrongConstant"})
    private static NotificationChannel createChannel(@NonNull Context context, @NonNull ChannelId channelId) {
        NotificationChannel channel = new NotificationChannel(
                channelId.getChannelName(),
                context.getString(channelId.getNameResId()),
                channelId.getImportance());
        channel.setShowBadge(channelId.shouldShowBadge());
        return channel;
    }

    // Create notification channels
    public static void createNotificationChannels(@NonNull Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Registers every ChannelId value. Nothing is created if the system returns no
        // notification manager.
        if (notificationManager != null) {
            for (ChannelId channelId : ChannelId.values()) {
                notificationManager.createNotificationChannel(createChannel(context, channelId));
            }
        }
    }

    /**
     * Runs in the application's context and redirects the same intent, with its action and extras,
     * to the service as queued work.
     */
    public static class NotificationActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Hand the action over to NotificationActionService
            SongPal songPal = (SongPal) context.getApplicationContext();
            intent.setClass(songPal, NotificationActionService.class);
            NotificationActionService.enqueue(songPal, intent);
        }
    }

    /**
     * Work is processed off the main thread one intent at a time, and the action string selects
     * what to do.
     */
    public static class NotificationActionService extends JobIntentService {
        private static final String TAG = "NotificationActionService";

        public static void enqueue(Context context, Intent intent) {
            // Job id 11 is shared by all work queued for this service.
            enqueueWork(context, NotificationActionService.class, 11, intent);
        }

        @Override
        protected void onHandleWork(@NonNull Intent intent) {
            SpLog.debug(TAG, "onHandleIntent");

            final String action = intent.getAction();
            // A missing id extra becomes UNKNOWN's id, which fromId maps back to UNKNOWN.
            final int id = intent.getIntExtra("EXTRA_KEY_NOTIFICATION_ID", NotificationId.UNKNOWN.getId());

            SpLog.debug(TAG, "Received notification id: " + id + ", action: " + action);

            // Intents without an action are ignored, and so are actions other than the two below.
            if (action == null) {
                return;
            }
            // Turns off the auto-launch setting, then removes the notification the action came
            // from.
            if (action.equals("com.draratro.songpal.ACTION_AUTO_LAUNCH_SETTING_OFF")) {
                AppSettingsPreference.setAutoLaunchEnabled(false);
                NotificationUtil.cancelNotification(this, NotificationId.fromId(id));
            } else if (action.equals("com.draratro.songpal.ACTION_SHOW_OVERLAY_PERMISSION")) {
                NotificationUtil.cancelNotification(this, NotificationId.fromId(id));
                int SDK_INT = Build.VERSION.SDK_INT;
                // Open the overlay permission settings screen
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + this.getPackageName()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK));
                // On R and earlier, a broadcast also closes the notification shade so the settings
                // screen is visible.
                if (SDK_INT <= Build.VERSION_CODES.R) {
                    Intent closeNotificationShadeIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    sendBroadcast(closeNotificationShadeIntent);
                }
            }
        }
    }

    /**
     * Builds through NotificationCompat on the given channel. The button flag only controls
     * auto-cancel on tap, and the icon flag only controls whether the text is shown in expanded
     * big-text style.
     */
    public static Notification buildNotification(Context context,
                                                 String title,
                                                 String text,
                                                 boolean showNotificationButton,
                                                 PendingIntent intent,
                                                 ChannelId channelId,
                                                 boolean showNotificationIcon,
                                                 List<NotificationCompat.Action> extraActions) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId.getChannelName());
        builder.setContentTitle(title)
                .setContentText(text)
                .setColor(ContextCompat.getColor(context, R.color.k))
                .setContentIntent(intent)
                .setAutoCancel(showNotificationButton);

        if (showNotificationIcon) {
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(text);
            style.setBigContentTitle(title);
            builder.setStyle(style);
        }

        builder.setChannelId(channelId.getChannelName());

        builder.setSmallIcon(R.drawable.v4);
        // A null action list adds no actions. The list's order is the order in which the buttons
        // appear.
        if (extraActions != null) {
            for (NotificationCompat.Action action : extraActions) {
                builder.addAction(action);
            }
        }
        return builder.build();
    }

    /**
     * Draws random ints, which may be negative, until one does not match any reserved
     * NotificationId, including UNKNOWN's 99999.
     */
    public static int generateNotificationId() {
        int id = random.nextInt();
        while (NotificationId.isIdInUse(id)) {
            id = random.nextInt();
        }
        return id;
    }

    /**
     * Uses the platform builder with a channel id, which needs Android 8 (O) or later. The builder
     * is returned unbuilt, so callers can add more before calling build.
     */
    public static Notification.Builder buildBasicNotification(@NonNull Context context,
                                                              @NonNull String title,
                                                              @NonNull String message,
                                                              @NonNull PendingIntent intent,
                                                              @NonNull NotificationUtil.ChannelId channelId) {
        Notification.Builder modelKBuilder = new Notification.Builder(context, channelId.getChannelName());
        modelKBuilder.setContentTitle(title);
        modelKBuilder.setContentText(message);
        modelKBuilder.setContentIntent(intent);
        modelKBuilder.setSmallIcon(R.drawable.v4);
        return modelKBuilder;
    }

    /**
     * Does the same overlay-permission work as the service, but from an activity, and finishes at
     * once without showing anything.
     */
    public static class TrampolineActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Any intent whose action is not the overlay-permission action closes the activity
            // without side effects.
            if (getIntent() == null || !"com.draratro.songpal.ACTION_SHOW_OVERLAY_PERMISSION".equals(getIntent().getAction())) {
                finish();
                return;
            }

            final Context context = this;

            int notificationId = getIntent().getIntExtra("EXTRA_KEY_NOTIFICATION_ID", NotificationId.UNKNOWN.getId());

            // Cancels the notification that launched this screen before opening settings, so it
            // does not stay in the shade.
            NotificationUtil.cancelNotification(context, NotificationUtil.NotificationId.fromId(notificationId));

            // Open the overlay permission settings screen
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK));

            finish();
        }
    }
}
