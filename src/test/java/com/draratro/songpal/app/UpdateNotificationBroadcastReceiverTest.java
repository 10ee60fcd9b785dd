/*
 * Checks which broadcasts make the update receiver post its notification. The notification is
 * looked up by the update id in the shadow notification manager. Its PendingIntent is opened up to
 * see which screen it starts and with which extra. A broadcast for some other package's
 * replacement is handed to onReceive directly and must post nothing.
 */
package com.draratro.songpal.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.draratro.songpal.R;
import com.draratro.songpal.app.util.NotificationUtil;
import com.draratro.songpal.app.view.overview.DeviceAndGroupActivity;
import com.draratro.songpal.start.StartFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * After the app was updated, Android tells it so (the receiver is registered for it in the
 * manifest): the app shows one notification of the update, which opens the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateNotificationBroadcastReceiverTest {

    /**
     * Returns null when nothing was posted under the update id.
     */
    private static Notification updateNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(NotificationUtil.NotificationId.UPDATE.getId());
    }

    @Test
    public void anUpdateOfTheAppIsShownAsANotificationThatOpensTheMainScreen() {
        Context app = RuntimeEnvironment.getApplication();

        // Sent through the system, so the manifest's filter decides that the receiver gets it.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        StartFlow.idle();

        Notification notification = updateNotification(app);
        assertNotNull(notification);
        assertEquals(app.getString(R.string.update_notification_title),
                notification.extras.getString(Notification.EXTRA_TITLE));
        // Takes back the intent the PendingIntent wraps, so its target and extras can be checked.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DeviceAndGroupActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("com.draratro.songpal.internal.intent.extra.by_update_notification", false));
    }

    @Test
    public void otherBroadcastsShowNothing() {
        Context app = RuntimeEnvironment.getApplication();

        // Calling onReceive directly skips the manifest filter, so only the receiver's own check
        // of the action keeps this one out.
        new UpdateNotificationBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED));

        // Null means no notification was posted under the update id.
        assertNull(updateNotification(app));
    }
}
