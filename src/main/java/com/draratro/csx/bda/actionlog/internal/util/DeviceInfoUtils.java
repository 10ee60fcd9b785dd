package com.draratro.csx.bda.actionlog.internal.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Utility class for getting device information.
 *
 */
public class DeviceInfoUtils {
    /**
     * Gets device type.
     * 
     * @param context
     * @return The device type.
     */
    public static String getDeviceType(final Context context) {
        // Null is returned when the device has neither a touchscreen nor TV UI mode, so callers
        // must handle a missing type.
        String deviceType = null;
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        PackageManager packageManager = context.getPackageManager();
        // The touchscreen check comes first, so a touchscreen device in TV mode is still reported
        // as Phone or Tablet.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)) {
            if (isLargeScreen(context)) {
                deviceType = "Tablet";
            } else {
                deviceType = "Phone";
            }
        } else if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            deviceType = "TV";
        }
        return deviceType;
    }

    /**
     * Gets screen resolution.
     * 
     * @param context
     * @return The screen resolution.
     */
    public static String getScreenResolution(final Context context) {
        // Pixel counts come from the current display metrics, so the result reads width then
        // height, e.g. "1080x1920".
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        return width + "x" + height;
    }

    /**
     * Returns whether current screen is large.
     * 
     * @param context
     * @return Whether current screen is large.
     */
    public static boolean isLargeScreen(final Context context) {
        // The smallest width does not change with rotation, so a device stays Tablet or Phone in
        // either orientation.
        final int MIN_LARGE_SCREEN_WIDTH_DP = 600;
        return context.getResources().getConfiguration().smallestScreenWidthDp >= MIN_LARGE_SCREEN_WIDTH_DP;
    }
}
