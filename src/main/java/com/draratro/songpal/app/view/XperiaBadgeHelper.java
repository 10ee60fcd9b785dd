/*
 * Sets a launcher badge count for the app on the main thread, by one of two routes chosen at call
 * time. If a content provider with the authority com.sonymobile.home.resourceprovider resolves, a
 * row holding the count, package name and launch activity is inserted asynchronously through a
 * shared AsyncQueryHandler. Otherwise the same data goes out as a permission-guarded broadcast.
 * Both routes take the launch activity from the package manager's launch intent for this package.
 */
package com.draratro.songpal.app.view;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.draratro.songpal.util.SpLog;

public class XperiaBadgeHelper {

    private static final String TAG = XperiaBadgeHelper.class.getSimpleName();

    /**
     * Target of the provider insert; its authority is the one isBadgeProviderAvailable resolves.
     */
    private static final Uri badgeUri = Uri
            .parse("content://com.sonymobile.home.resourceprovider/badge");
    /**
     * Created on the first provider insert and reused afterwards, built on the application
     * context's resolver rather than the caller's Context.
     */
    private static AsyncQueryHandler queryHandler;

    /**
     * SHOW_MESSAGE is true only for counts above zero, so 0 or a negative count hides the badge
     * while MESSAGE still carries the number as text, e.g. "0".
     */
    private static void sendBadgeBroadcast(Context context, int badgeCount) {
        Intent intent = new Intent();
        String appPackageName = context.getPackageName();
        String launcherClassName = getLaunchActivityName(context);

        intent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME",
                launcherClassName);
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE",
                badgeCount > 0);
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(badgeCount));
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME",
                appPackageName);
        // Only receivers holding this permission get the intent.
        context.sendBroadcast(intent, "com.sonyericsson.home.permission.BROADCAST_BADGE");
    }

    private static void insertBadgeToProvider(Context context, int badgeCount) {
        // Only the provider route drops negative counts; the broadcast route sends them with
        // SHOW_MESSAGE false.
        if (badgeCount < 0) {
            // if count is less than 0, nothing is inserted into the
            // database
            return;
        }

        String appPackageName = context.getPackageName();
        String launcherClassName = getLaunchActivityName(context);
        // The unsynchronized lazy creation is reached only from the runnable applyBadge posts to
        // the main looper.
        if (queryHandler == null) {
            queryHandler = new AsyncQueryHandler(context.getApplicationContext()
                    .getContentResolver()) {
            };
        }
        insertBadgeRecord(badgeCount, appPackageName, launcherClassName);
    }

    /*
     * Return the fully qualified name of the application's default Activity
     */
    private static String getLaunchActivityName(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Null Context is not allowed");
        }

        // Stays null when the package has no launch intent or the intent has no component, and
        // that null is then sent as the activity name.
        String className = null;
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(
                context.getPackageName());
        if ((launchIntent != null) && (launchIntent.getComponent() != null)) {
            className = launchIntent.getComponent().getClassName();
        }
        return className;
    }

    private static void insertBadgeRecord(int badgeCount, String appPackageName,
            String launcherClassName) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("badge_count", badgeCount);
        // Package name of the application, e.g: "com.example.badge"
        contentValues.put("package_name", appPackageName);
        // Name of launch activity, e.g "com.example.badge.BadgeActivity"
        contentValues.put("activity_name", launcherClassName);

        // Token 0 and a null cookie; the anonymous handler overrides no completion callback, so
        // the insert result is not observed.
        queryHandler.startInsert(0, null, badgeUri, contentValues);
    }

    /**
     * resolveContentProvider returns null when no installed provider claims the authority.
     */
    private static boolean isBadgeProviderAvailable(Context context) {
        return (context.getPackageManager().resolveContentProvider(
                "com.sonymobile.home.resourceprovider", 0) != null);
    }

    /**
     * Returns at once; the badge work always runs later on the main looper, even when called from
     * the main thread.
     */
    public static void applyBadge(final Context context, final int badgeCount) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                SpLog.debug(TAG, "applyBadge");
                if (isBadgeProviderAvailable(context)) {
                    SpLog.debug(TAG, "sonyBadgeContentProvider available");
                    insertBadgeToProvider(context, badgeCount);
                } else {
                    SpLog.debug(TAG, "sonyBadgeContentProvider not available");
                    sendBadgeBroadcast(context, badgeCount);
                }
            }
        });
    }
}
