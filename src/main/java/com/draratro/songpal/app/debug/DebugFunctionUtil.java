/*
 * Helpers for the debug screens. They find the app's external files directory as a canonical path,
 * name log files after the current time, and tell whether any of four debug fragments is visible
 * by looking each one up by its class-name tag.
 */
package com.draratro.songpal.app.debug;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DebugFunctionUtil {

    @Nullable
    public static String getExternalLogDirectory(Context context) {
        String extLogDirPath = null;
        // getExternalFilesDir returns null when shared storage is unavailable; that case and a
        // failed canonical-path lookup both make the method return null.
        File extLogDir = context.getExternalFilesDir(null);
        if (extLogDir != null) {
            try {
                extLogDirPath = extLogDir.getCanonicalPath();
            } catch (IOException ignored) {
            }
        }
        return extLogDirPath;
    }

    public static String createLogFileName() {
        // A new formatter is made on each call; the pattern gives 17 digits with one underscore,
        // to the millisecond, followed by ".log".
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.JAPAN);
        Date now = new Date(System.currentTimeMillis());
        return fmt.format(now) + ".log";
    }

    public static boolean isDebugFragmentShown(FragmentActivity activity) {
        return isFragmentShown(activity, DebugMenuFragment.class.getName()) ||
                isFragmentShown(activity, AssertionLogFragment.class.getName()) ||
                isFragmentShown(activity, TandemCapabilityFragment.class.getName()) ||
                isFragmentShown(activity, TandemCommunicationLogListFragment.class.getName());
    }

    private static boolean isFragmentShown(FragmentActivity activity, String name) {
        // The tags match the class names used as transaction tags in DebugMenuFragment, and
        // isVisible is false for a fragment that is hidden or has no attached view.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(name);
        return fragment != null && fragment.isVisible();
    }
}
