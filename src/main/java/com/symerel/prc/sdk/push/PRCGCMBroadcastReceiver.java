package com.symerel.prc.sdk.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.symerel.prc.sdk.PRCPreference;

/**
 * Used by the PRC infrastructure to handle incoming GCM messages.
 */

public class PRCGCMBroadcastReceiver extends WakefulBroadcastReceiver {

    /**
     * Called upon receiving a new GCM message. Forwards the message to the configured
     * component while holding a wake lock.
     *
     * @param   context The context in which the receiver is running.
     * @param   intent The intent being received.
     */

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Without an application context nothing is forwarded and no wake lock is taken.
        final Context ctx = context.getApplicationContext();
        if (ctx != null) {
            final String receiver = PRCPreference.getReceiverClassName(ctx);
            // An empty class name means no handler is configured, so the message is dropped and
            // the result code is left unchanged.
            if (receiver.length() > 0) {
                final ComponentName comp =
                        new ComponentName(context.getPackageName(), receiver);
                // The wake lock taken here stays held until the service calls
                // completeWakefulIntent with this same intent.
                startWakefulService(context, (intent.setComponent(comp)));
                setResultCode(Activity.RESULT_OK);
            }
        }
    }
}
