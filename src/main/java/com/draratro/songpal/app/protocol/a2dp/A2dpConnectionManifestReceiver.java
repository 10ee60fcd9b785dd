/*
 * Handles A2DP connection-state broadcasts with the base logic, except when the running SongPal
 * application exists and reports hasA2dp(). In that case the broadcast is only logged.
 */
package com.draratro.songpal.app.protocol.a2dp;

import android.content.Context;
import android.content.Intent;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.util.SpLog;

public class A2dpConnectionManifestReceiver extends A2dpConnectionReceiverBase {

    private static final String logTag = A2dpConnectionManifestReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        SpLog.debug(logTag, "onReceive");
        SongPal songPal = (SongPal)SongPal.getContext();
        // Either a null application context or hasA2dp() returning false lets the broadcast
        // through.
        if(songPal != null && songPal.hasA2dp()) {
            SpLog.debug(logTag, "ignore onReceive");
            return;
        }

        super.onReceive(context, intent);
    }

}
