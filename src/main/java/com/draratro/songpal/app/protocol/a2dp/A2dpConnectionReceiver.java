/*
 * Handles A2DP broadcasts exactly like the base class, with an extra debug log line for each
 * broadcast received.
 */
package com.draratro.songpal.app.protocol.a2dp;

import android.content.Context;
import android.content.Intent;

import com.draratro.songpal.util.SpLog;

public class A2dpConnectionReceiver extends A2dpConnectionReceiverBase {
    private static final String logTag = A2dpConnectionReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        SpLog.debug(logTag, "onReceive");
        super.onReceive(context, intent);
    }
}
