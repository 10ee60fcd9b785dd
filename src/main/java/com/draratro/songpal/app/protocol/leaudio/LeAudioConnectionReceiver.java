/*
 * Receives broadcasts, logs each one at debug level, then hands the intent unchanged to the LE
 * Audio base receiver, which filters and handles it.
 */
package com.draratro.songpal.app.protocol.leaudio;

import android.content.Context;
import android.content.Intent;

import com.draratro.songpal.util.SpLog;

public class LeAudioConnectionReceiver extends LeAudioConnectionReceiverBase {

    private static final String logTag = LeAudioConnectionReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        SpLog.debug(logTag, "onReceive");

        super.onReceive(context, intent);
    }
}
