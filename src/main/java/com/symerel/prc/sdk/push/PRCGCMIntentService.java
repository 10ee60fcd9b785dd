package com.symerel.prc.sdk.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.symerel.prc.sdk.PRCPreference;

/**
 * <p>
 * Should be subclassed to manage incoming GCM messages. The subclass must implement the
 * {@link #onMessageReceived(android.os.Bundle)} method, which is called in a worker thread
 * whenever a GCM message is received and push is enabled. The extras contain the custom
 * payload of the push notification.
 * </p>
 * <p>
 * The wake lock held by {@link com.symerel.prc.sdk.push.PRCGCMBroadcastReceiver} is released
 * once the intent has been handled.
 * </p>
 */

public abstract class PRCGCMIntentService extends IntentService {

    /**
     * Constructs a new {@link com.symerel.prc.sdk.push.PRCGCMIntentService} object.
     */

    public PRCGCMIntentService() {
        super("PRCGCMIntentService");
    }

    /**
     * Handles a received push message.
     *
     * @param   extras The custom payload of the push notification.
     */

    public abstract void onMessageReceived(Bundle extras);

    /**
     * This is the code that will run in a worker thread to handle incoming intents.
     *
     * @param   intent The intent object to be used.
     */

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Every path falls through to the wake lock release at the end, so an early return here
        // would leave the lock held.
        final Bundle extras = intent.getExtras();
        final String type = GoogleCloudMessaging.getInstance(this).getMessageType(intent);
        // Only regular messages with a non-empty payload reach the subclass; other GCM types are
        // skipped but still release the lock.
        if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(type)) {
            final Context ctx = getApplicationContext();
            if (ctx != null) {
                // The stored value is parsed as text, so anything other than "true", ignoring
                // case, counts as disabled.
                if (Boolean.valueOf(PRCPreference.getPushEnabled(ctx))) {
                    onMessageReceived(extras);
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        PRCGCMBroadcastReceiver.completeWakefulIntent(intent);
    }
}
