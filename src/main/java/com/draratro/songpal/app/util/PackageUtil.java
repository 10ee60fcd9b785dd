/*
 * Wraps the application context's PackageManager for package lookups: the app's name and own
 * version, whether a package or activity exists, and which activities answer launcher or
 * media-play-from-search intents. Lookups by name return null on NameNotFoundException, and the
 * isXxx checks turn that null into false. Version code and name are read from the app's own
 * package info once and then kept in static fields for the life of the process. Every method needs
 * SongPal.getContext() to return a usable context.
 */
package com.draratro.songpal.app.util;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;

import java.util.List;

public class PackageUtil {

    /**
     * A negative value means "not read yet"; the first getVersionCode call replaces it with the
     * real, non-negative code.
     */
    private static int versionCodeCache = -1;
    /**
     * Null means "not read yet". If the package has no version name the lookup yields null again,
     * so it repeats on every call.
     */
    private static String versionNameCache;

    public static String getAppName() {
        return SongPal.getContext().getResources().getString(R.string.app_name);
    }

    /**
     * Flags 0 ask for no component lists. A missing package gives null instead of an exception.
     */
    public static PackageInfo getPackageInfo(String packageName) {
        PackageManager manager = SongPal.getContext().getPackageManager();

        try {
            return manager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Resolves one activity by package plus class name; null when either is not found.
     */
    public static ActivityInfo getActivityInfo(String packageName, String activityName) {
        PackageManager manager = SongPal.getContext().getPackageManager();
        ComponentName componentName = new ComponentName(packageName, activityName);

        try {
            return manager.getActivityInfo(componentName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode() {
        if (versionCodeCache < 0) {
            try {
                // The app's own package must exist, so a lookup failure is turned into an
                // IllegalStateException rather than a null. GET_ACTIVITIES also fills the activity
                // list, which is not used here.
                versionCodeCache = SongPal.getContext().getPackageManager()
                        .getPackageInfo(SongPal.getContext().getPackageName(), PackageManager.GET_ACTIVITIES)
                        .versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                // It should never happen
                throw new IllegalStateException(e);
            }
        }
        return versionCodeCache;
    }

    public static String getVersionName() {
        if (versionNameCache == null) {
            try {
                versionNameCache = SongPal.getContext().getPackageManager()
                        .getPackageInfo(SongPal.getContext().getPackageName(), PackageManager.GET_ACTIVITIES)
                        .versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // It should never happen
                throw new IllegalStateException(e);
            }
        }
        return versionNameCache;
    }

    public static boolean isPackageInstalled(String packageName) {
        return getPackageInfo(packageName) != null;
    }

    public static boolean isActivityAvailable(String packageName, String activityName) {
        return getActivityInfo(packageName, activityName) != null;
    }

    /**
     * True when the Spotify app (package com.spotify.music) is installed.
     */
    public static boolean isSpotifyInstalled() {
        return isPackageInstalled("com.spotify.music");
    }

    public static boolean isCompanionAppInstalled() {
        // The companion package name comes from a string resource, so it can differ per build or
        // locale resources.
        return getPackageInfo(SongPal.getContext().getString(R.string.companion_app_package_name)) != null;
    }

    /**
     * MAIN plus LAUNCHER limited to one package yields that package's launcher-visible activities;
     * the list is empty when there are none.
     */
    public static List<ResolveInfo> queryLauncherActivitiesForPackage(String packageName) {
        PackageManager manager = SongPal.getContext().getPackageManager();
        Intent intent = new Intent();
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setPackage(packageName);
        return manager.queryIntentActivities(intent, 0);
    }

    /**
     * Same query without a package filter, so it covers every launcher activity visible to this
     * app.
     */
    public static List<ResolveInfo> queryLauncherActivities() {
        PackageManager manager = SongPal.getContext().getPackageManager();
        Intent intent = new Intent();
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        return manager.queryIntentActivities(intent, 0);
    }

    /**
     * Matches activities that accept the play-from-search intent, that is, apps able to start
     * playback from a search query.
     */
    public static List<ResolveInfo> queryMediaPlayActivities() {
        PackageManager manager = SongPal.getContext().getPackageManager();
        Intent intent = new Intent();
        intent.setAction(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
        return manager.queryIntentActivities(intent, 0);
    }

}
