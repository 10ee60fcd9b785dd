package com.draratro.csx.quiver.core.common.util;

import android.os.Build;

/**
 * The operating system and device this runs on.
 */
public final class SystemInfo {
    private SystemInfo() {
    }

    public static String getOsName() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
