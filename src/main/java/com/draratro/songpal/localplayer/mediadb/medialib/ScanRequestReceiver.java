/*
 * Receiver that turns the scan-all broadcast action into a scheduled full media scan with
 * isPriority off. Every received action is logged, and any other action is ignored.
 */
package com.draratro.songpal.localplayer.mediadb.medialib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Keep;

import com.draratro.songpal.util.SpLog;

@Keep
public class ScanRequestReceiver extends BroadcastReceiver {
    private static final String TAG = ScanRequestReceiver.class.getSimpleName();
    private static final String ACTION_SCAN_ALL =
            "com.draratro.songpal.localplayer.mediadb.SCAN_ALL";

    @Override
    public void onReceive(Context context, Intent intent) {
        SpLog.error(TAG, "onReceive(" + intent.getAction() + ")");
        if (ACTION_SCAN_ALL.equals(intent.getAction())) {
            // The third flag is true only on Android 15 (API 35) and later.
            ScanUtil.scheduleScanAllJob(
                    context, false, Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }
}
