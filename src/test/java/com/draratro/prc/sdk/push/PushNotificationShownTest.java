/*
 * Drives the app's messaging service as Firebase would, by calling onMessageReceived with built
 * messages, then reads what reached the notification manager through its Robolectric shadow.
 * message builds the data payload with an optional uid, and waitForNotifications pumps the main
 * looper until enough notifications appear or time runs out. One test checks the shown title,
 * text, channel and the intent it opens; the other checks that a message without uid, or a
 * repeated uid, adds nothing.
 */
package com.draratro.prc.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.draratro.songpal.app.controller.pushnotification.PushService;
import com.draratro.songpal.app.view.overview.DeviceAndGroupActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

/**
 * A push message that Firebase hands to the app's messaging service is shown as a notification
 * that opens the main screen with the message's id.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationShownTest {

    private PushService service;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is taken through its onCreate lifecycle step so it can receive messages
        // directly.
        service = Robolectric.buildService(PushService.class).create().get();
        // The shadow keeps every notification posted through the manager so tests can read them
        // back.
        notifications = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
    }

    private static RemoteMessage message(String uid, String title) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        // Leaving uid out models a message with no id.
        if (uid != null) {
            builder.addData("uid", uid);
        }
        return builder.addData("title", title).addData("summary", "Update your speaker").build();
    }

    /**
     * Notifications may be posted after onMessageReceived returns, so this polls the main looper
     * every 20 ms until count is reached or ten seconds pass, and returns whatever was posted so
     * callers still assert the count.
     */
    private List<Notification> waitForNotifications(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (notifications.getAllNotifications().size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return notifications.getAllNotifications();
    }

    @Test
    public void pushMessageIsShownAsNotificationThatOpensTheMainScreen() throws Exception {
        service.onMessageReceived(message("uid-1", "New firmware"));

        List<Notification> shown = waitForNotifications(1);
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("New firmware", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Update your speaker", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("channel_mc", notification.getChannelId());
        // The intent saved behind the content PendingIntent names the activity that opens and
        // carries the extras.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DeviceAndGroupActivity.class.getName(), open.getComponent().getClassName());
        // The message's uid is passed on under this extra key.
        assertEquals("uid-1", open.getStringExtra("com.draratro.songpal.internal.intent.extra.notifiation_msg_id"));
    }

    @Test
    public void messageWithoutUidOrAlreadyShownIsNotShownAgain() throws Exception {
        service.onMessageReceived(message(null, "No id"));
        service.onMessageReceived(message("uid-2", "Once"));
        service.onMessageReceived(message("uid-2", "Once"));
        // After the first notification appears, the extra sleep and idle give any later posting a
        // chance to arrive before the count is checked.
        waitForNotifications(1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> shown = notifications.getAllNotifications();
        // Only the first uid-2 message produced a notification.
        assertEquals(1, shown.size());
        assertEquals("Once", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The message without a uid was never posted.
        assertTrue(notifications.getAllNotifications().stream().noneMatch(
                n -> "No id".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))));
    }
}
