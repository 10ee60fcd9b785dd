/*
 * Reads the current battery charge as a whole percentage from the sticky battery-changed
 * broadcast.
 */
package com.draratro.songpal.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.draratro.songpal.util.SpLog;

public final class BatteryUtil {
    private final static String logTag = BatteryUtil.class.getSimpleName();

    public static int getBatteryRemainPercent(Context context) {
        // Registering a null receiver only returns the last sticky ACTION_BATTERY_CHANGED intent
        // and leaves nothing registered.
        Intent batteryInfo = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int batteryPercentageLevel;
        if (batteryInfo != null) {
            int level = batteryInfo.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = batteryInfo.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Integer arithmetic with the multiply done first. Level 57 of scale 100 gives 57;
            // level 2 of scale 3 gives 200 / 3 = 66.
            batteryPercentageLevel = 100 * level / scale;
        } else {
            // Without the broadcast, 0 is reported.
            batteryPercentageLevel = 0;
        }
        SpLog.debug(logTag, "getBatteryRemain : " + batteryPercentageLevel);
        return batteryPercentageLevel;
    }
}
