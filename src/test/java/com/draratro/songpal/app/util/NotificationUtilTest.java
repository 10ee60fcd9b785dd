/*
 * Exercises NotificationUtil's parts of the auto-launch notification one at a time, without the
 * Bluetooth flow. setUp builds a notification on the ERROR channel and posts it under the
 * auto-launch id. Each test then drives TrampolineActivity, NotificationActionService or
 * createNotificationChannels and reads the result back from the shadow NotificationManager. In
 * these tests the trampoline acts on the overlay action only, and the service turns the setting
 * off for the auto-launch-off action; both cancel the notification. The action strings and the
 * extra key are written here as literals, so they must match the values NotificationUtil reads.
 */
package com.draratro.songpal.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.draratro.songpal.app.storage.AppSettingsPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's notifications: their channels, and the actions of the auto-launch notification, which
 * reach the app through the trampoline activity (Android 12 and later) or the action receiver's
 * service.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationUtilTest {
    /**
     * Written out by hand, not taken from NotificationUtil: if the action is renamed there, these
     * tests keep sending the old string.
     */
    private static final String ACTION_OVERLAY = "com.draratro.songpal.ACTION_SHOW_OVERLAY_PERMISSION";
    private static final String ACTION_AUTO_LAUNCH_OFF = "com.draratro.songpal.ACTION_AUTO_LAUNCH_SETTING_OFF";
    /**
     * The id the notification is posted under and the value passed as EXTRA_KEY_NOTIFICATION_ID,
     * so each cancel is checked against the same id.
     */
    private static final int AUTO_LAUNCH_ID = NotificationUtil.NotificationId.AUTO_LAUNCH.getId();

    private Application context;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted before each test so there is a notification to cancel or keep; the channel
        // argument is ERROR, which the channel test reads back as error_channel_mc.
        Notification notification = NotificationUtil.buildNotification(context, "Auto launch", "Allow the app to start",
                true, null, NotificationUtil.ChannelId.ERROR, true, null);
        notificationManager.notify(AUTO_LAUNCH_ID, notification);
    }

    @Test
    public void trampolineCancelsTheNotificationAndOpensTheOverlayPermissionSettings() {
        Intent intent = new Intent(context, NotificationUtil.TrampolineActivity.class)
                .setAction(ACTION_OVERLAY)
                .putExtra("EXTRA_KEY_NOTIFICATION_ID", AUTO_LAUNCH_ID);

        // Calling create() is enough, because the trampoline acts and finishes during onCreate.
        NotificationUtil.TrampolineActivity activity =
                Robolectric.buildActivity(NotificationUtil.TrampolineActivity.class, intent).create().get();

        assertNull(shadowOf(notificationManager).getNotification(AUTO_LAUNCH_ID));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started.getAction());
        assertEquals("package:" + context.getPackageName(), started.getDataString());
        // The settings intent carries FLAG_ACTIVITY_NEW_TASK; checked by masking the flags, so
        // other flags may also be set.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void trampolineWithAnyOtherActionOnlyFinishes() {
        // With the auto-launch-off action the trampoline still finishes, but it starts nothing and
        // leaves the notification posted; here, cancelling goes with the overlay action only.
        Intent intent = new Intent(context, NotificationUtil.TrampolineActivity.class)
                .setAction(ACTION_AUTO_LAUNCH_OFF)
                .putExtra("EXTRA_KEY_NOTIFICATION_ID", AUTO_LAUNCH_ID);

        NotificationUtil.TrampolineActivity activity =
                Robolectric.buildActivity(NotificationUtil.TrampolineActivity.class, intent).create().get();

        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(shadowOf(notificationManager).getNotification(AUTO_LAUNCH_ID));
    }

    @Test
    public void autoLaunchOffActionTurnsAutoLaunchOffAndCancelsTheNotification() {
        // Turned on first, so a false value afterwards can only come from the service.
        AppSettingsPreference.setAutoLaunchEnabled(true);
        NotificationUtil.NotificationActionService service =
                Robolectric.buildService(NotificationUtil.NotificationActionService.class).create().get();

        // onHandleWork is called directly with a plain action intent instead of being enqueued, so
        // the work runs at once on the test thread.
        service.onHandleWork(new Intent(ACTION_AUTO_LAUNCH_OFF).putExtra("EXTRA_KEY_NOTIFICATION_ID", AUTO_LAUNCH_ID));

        assertFalse(AppSettingsPreference.isAutoLaunchEnabled());
        assertNull(shadowOf(notificationManager).getNotification(AUTO_LAUNCH_ID));
    }

    @Test
    public void channelsAreCreatedWithTheirImportanceAndBadge() {
        // Creating the channels after setUp posted the notification does not move it: it still
        // reports error_channel_mc, which ties ChannelId.ERROR to that channel name.
        NotificationUtil.createNotificationChannels(context);

        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                notificationManager.getNotificationChannel("channel_mc").getImportance());
        assertTrue(notificationManager.getNotificationChannel("channel_mc").canShowBadge());
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                notificationManager.getNotificationChannel("error_channel_mc").getImportance());
        assertFalse(notificationManager.getNotificationChannel("error_channel_mc").canShowBadge());
        assertEquals(NotificationManager.IMPORTANCE_LOW,
                notificationManager.getNotificationChannel("common_channel_mc").getImportance());
        Notification posted = shadowOf(notificationManager).getNotification(AUTO_LAUNCH_ID);
        assertEquals("error_channel_mc", posted.getChannelId());
    }
}
