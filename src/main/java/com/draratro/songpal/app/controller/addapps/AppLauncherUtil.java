/*
 * Starts activities in other apps by explicit package and class name, and reports the outcome as a
 * boolean instead of throwing. The two external launchers start from the application context.
 * Because that context is not an activity, they always add FLAG_ACTIVITY_NEW_TASK. The plugin
 * launcher uses the caller's context and adds the task flags only when asked.
 */
package com.draratro.songpal.app.controller.addapps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.model.device.PluginType;
import com.draratro.songpal.app.util.AddAppsUtil;
import com.draratro.songpal.util.SpLog;

public final class AppLauncherUtil {
    private static final String LOG_TAG = AppLauncherUtil.class.getSimpleName();

    /**
     * Launches the non plugin app
     *
     * @return If it succeeds in launching the app, return {@code true}, otherwise {@code false}.
     */
    public static boolean launchExternalApp(final String packageName, final String className) {
        SpLog.debug(LOG_TAG, "launchExternalApp: " + packageName);

        try {
            // The one-argument Intent constructor takes its string as the action, not as a
            // category. setAction on the next line replaces it, so the intent ends up with
            // ACTION_MAIN.
            final Intent intent = new Intent(Intent.CATEGORY_DEFAULT);
            intent.setAction(Intent.ACTION_MAIN);
            // Starting an activity from a non-activity context needs NEW_TASK; without it
            // startActivity throws, and this method would return false.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            intent.setClassName(packageName, className);
            SongPal.getAppContext().startActivity(intent);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Launches the cast app with the DEVICE tab
     *
     * @return If it succeeds in launching the app, return {@code true}, otherwise {@code false}.
     */
    public static boolean launchCastAppWithDeviceTab() {
        SpLog.debug(LOG_TAG, "launchCastAppWithDeviceTab");

        try {
            final Intent intent = new Intent(Intent.CATEGORY_DEFAULT);
            // The action comes from AddAppsUtil instead of ACTION_MAIN, and again replaces the
            // string given to the constructor.
            intent.setAction(AddAppsUtil.thirdPartyAppName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // CLEAR_TOP makes the target activity come forward with anything above it in its task
            // finished, if it is already running.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.setClassName(AddAppsUtil.firstPartyAppName,
                    AddAppsUtil.secondPartyAppName);
            SongPal.getAppContext().startActivity(intent);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Only ActivityNotFoundException is caught and logged; other exceptions, such as a
     * SecurityException from startActivity, reach the caller. Pass startNewTask as true when the
     * context is not an activity.
     */
    public static boolean launchPluginApp(Context context, PluginType pluginType, boolean startNewTask) {
        SpLog.debug(LOG_TAG, "launchPluginApp: " + pluginType.getPackageName());

        try {
            Intent intent = new Intent();
            // Here CATEGORY_DEFAULT really is added as a category, unlike in the two methods
            // above.
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setAction(Intent.ACTION_MAIN);

            if (startNewTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            }

            intent.setClassName(pluginType.getPackageName(), pluginType.getActivityClassName());
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            SpLog.error(LOG_TAG, "Can't launch plugin app.", e);
        }

        return false;
    }
}
