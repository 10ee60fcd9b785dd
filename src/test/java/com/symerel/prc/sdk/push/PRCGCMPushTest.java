/*
 * Drives the PRC push SDK's GCM path under Robolectric: a RECEIVE broadcast reaches the SDK's
 * receiver, which starts the service named in the PRC_PREFERENCE settings, and that service's
 * onHandleIntent passes the extras to onMessageReceived. prefs writes the handler's class name and
 * the push flag before each broadcast. The subclass MessageService records what reaches it in a
 * static list that setUp clears. The second test calls onHandleIntent directly to show which
 * settings and message types get dropped.
 */
package com.symerel.prc.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A GCM message arrives at the PRC receiver (registered in the manifest), is handed on to the
 * configured intent service, and reaches its handler when push is enabled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PRCGCMPushTest {

    /**
     * The GCM receive action carried by both the broadcasts and the forwarded service intent.
     */
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /** The app's handler of PRC messages, as an app would subclass the SDK's service. */
    public static class MessageService extends PRCGCMIntentService {
        /**
         * Static so it collects messages across the service instances Robolectric builds; setUp
         * clears it before each test.
         */
        static final List<Bundle> received = new ArrayList<>();

        @Override
        public void onMessageReceived(Bundle extras) {
            received.add(extras);
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MessageService.received.clear();
    }

    /**
     * Both values are strings; commit writes synchronously, so the settings are in place before
     * the next broadcast or onHandleIntent reads them.
     */
    private void prefs(String receiver, String enabled) {
        app.getSharedPreferences("PRC_PREFERENCE", Context.MODE_PRIVATE).edit()
                .putString("receiver_class_name", receiver).putString("push_enabled", enabled).commit();
    }

    private static Intent message(String type) {
        // Setting the package limits delivery to this app's receivers.
        Intent intent = new Intent(RECEIVE).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra("title", "New firmware");
        // A null type leaves out message_type, and the handler takes such a message as a plain
        // one.
        if (type != null) {
            intent.putExtra("message_type", type);
        }
        return intent;
    }

    /** Services that threads of earlier tests start in the same run are passed over. */
    private Intent nextStartedMessageService() {
        // Takes started services off the shadow's queue, skipping any without a component or of
        // another class; it returns null once the queue is empty.
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && (started.getComponent() == null
                || !MessageService.class.getName().equals(started.getComponent().getClassName())));
        return started;
    }

    @Test
    public void gcmMessageIsForwardedToServiceAndReachesHandler() {
        prefs(MessageService.class.getName(), "true");
        app.sendOrderedBroadcast(message(null), null);
        // Idling the main looper lets the ordered broadcast reach the receiver.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = nextStartedMessageService();
        assertNotNull(started);
        assertEquals(RECEIVE, started.getAction());
        // the wake lock is held until the service has handled the message
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The service is built with the forwarded intent, and onHandleIntent is called directly on
        // the test thread, so the handler has run before the asserts.
        MessageService service = Robolectric.buildService(MessageService.class, started).create().get();
        service.onHandleIntent(started);
        assertEquals(1, MessageService.received.size());
        assertEquals("New firmware", MessageService.received.get(0).getString("title"));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void messagesAreDroppedWithoutHandlerWhenDisabledOrNotPlain() {
        // no handler configured: nothing is started
        prefs("", "true");
        app.sendOrderedBroadcast(message(null), null);
        shadowOf(Looper.getMainLooper()).idle();
        // With an empty class name, the receiver starts no MessageService.
        assertNull(nextStartedMessageService());

        MessageService service = Robolectric.buildService(MessageService.class).create().get();
        // Each of the next three messages is dropped: push is disabled, then the type is
        // deleted_messages, then the intent has no extras.
        prefs(MessageService.class.getName(), "false");
        service.onHandleIntent(message(null));
        // The flag matches regardless of case: with TRUE, the plain message at the end reaches the
        // handler.
        prefs(MessageService.class.getName(), "TRUE");
        service.onHandleIntent(message("deleted_messages"));
        service.onHandleIntent(new Intent(RECEIVE).putExtras(new Bundle()));
        assertTrue(MessageService.received.isEmpty());

        service.onHandleIntent(message(null));
        assertEquals(1, MessageService.received.size());
    }
}
