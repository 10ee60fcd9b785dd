package com.draratro.csx.bda.actionlog.internal.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * Utilities for user application information such as app name, versionName, installed date.
 *
 */
public class UserApplicationInfoUtils {
    /**
     * Returned whenever the package lookup fails or gives an empty value.
     */
    private static final String UNKNOWN = "<unknown>";
 
    /**
     * Gets the information of app name.
     * 
     * @param context
     * @return The info of app name.
     */
    public static String getAppLabel(final Context context) {
        // The fallback stays in place if the lookup throws.
        String appName = UNKNOWN;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            appName = info.loadLabel(context.getPackageManager()).toString();
            // An empty label is replaced, so callers never get an empty name.
            if (StringUtils.isEmpty(appName)) {
                appName = UNKNOWN;
            }
        } catch (NameNotFoundException e) {
            //Just return "unknown" as app name for now.
        }
        return appName;
    }

    /**
     * Gets the information of first date when app is installed.
     * 
     * @param context
     * @return The info of first date when app is installed.
     */
    public static Long getFirstInstallTime(final Context context) {
        // Zero means the install time could not be read; real values are milliseconds since the
        // epoch.
        Long value = 0L;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            value = info.firstInstallTime;
        } catch (NameNotFoundException e) {
            //Just return "0" no matter what happens.
        }
        return value;
    }

    /**
     * Gets the information of last date when app is updated.
     * 
     * @param context
     * @return The info of last date when app is updated.
     */
    public static Long getLastUpdateTime(final Context context) {
        // Zero means the update time could not be read; real values are milliseconds since the
        // epoch.
        Long value = 0L;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            value = info.lastUpdateTime;
        } catch (NameNotFoundException e) {
            //Just return "0" no matter what happens.
        }
        return value;
    }
    
    /**
     * Gets the information of app version.
     * 
     * @param context
     * @return The info of app version.
     */
    public static String getVersionName(final Context context) {
        String versionName = UNKNOWN;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // The manifest may give no version name, in which case this is null and is replaced
            // below.
            versionName = info.versionName;
            if (StringUtils.isEmpty(versionName)) {
                versionName = UNKNOWN;
            }
        } catch (NameNotFoundException e) {
            //Just return "unknown" as app version for now.
        }
        return versionName;
    }
}
