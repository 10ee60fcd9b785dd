/*
 * Switches an activity's window between drawing edge-to-edge behind a transparent navigation bar
 * and fitting inside black system bars. It also judges whether a navigation bar is really on
 * screen. Each switch uses window flags below Android 11 (R) and the insets APIs from R onward.
 * Presence needs two checks to agree: a system or key-based setting that says a bar should show,
 * and a measured bar height.
 */
package com.draratro.songpal.app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;

public enum NavigationBarUtils {

    /**
     * With no constants the enum has no instances, so only its static methods can be used.
     */
    ;

    /**
     * Does nothing for a null or finishing activity. After the per-version layout change, the
     * navigation bar colour is always set to transparent.
     */
    @SuppressLint("WrongConstant")
    public static void makeNavigationBarTranslucent(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            final WindowManager.LayoutParams winParams = activity.getWindow().getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            activity.getWindow().setAttributes(winParams);
        } else {
            WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
            activity.getWindow().getInsetsController()
                    .setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        }
        activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
    }

    /**
     * On R and later the height is the bottom minus the top of the navigation bar insets, even
     * when the bar is hidden. Earlier versions use the real display height minus the app display
     * height minus the visible frame's top. For example, 2400 - 2280 - 0 gives 120, which passes
     * the check.
     */
    private static boolean hasNavigationBarHeight(Activity activity) {
        final int realHeight;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Insets windowInsets = activity.getWindowManager().getCurrentWindowMetrics().getWindowInsets()
                    .getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars());
            realHeight = windowInsets.bottom - windowInsets.top;
        } else {
            final DisplayMetrics realMetrics = new DisplayMetrics();
            final DisplayMetrics defaultMetrics = new DisplayMetrics();
            final Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // A negative frame top is clamped to 0, so it can never increase the computed height.
            int y = Math.max(rect.top , 0 );
            final Display display = activity.getWindowManager().getDefaultDisplay();
            display.getRealMetrics(realMetrics);
            display.getMetrics(defaultMetrics);
            realHeight = realMetrics.heightPixels - defaultMetrics.heightPixels - y;
        }
            // A height of at least 5 pixels counts as a bar. This also calls
            // shouldShowNavigationBar, so isNavigationBarPresent evaluates that check twice.
            return realHeight - 5 >= 0 && shouldShowNavigationBar(activity);
    }

    public static boolean isNavigationBarPresent(Activity activity) {
        return shouldShowNavigationBar(activity) && hasNavigationBarHeight(activity);
    }

    /**
     * Reads the platform's config_showNavigationBar boolean when that resource id exists.
     * Otherwise it infers a software bar when the device lacks either a permanent menu key or a
     * back key.
     */
    private static boolean shouldShowNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return resources.getBoolean(id);
        } else {    // Check for keys
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            return !hasMenuKey || !hasBackKey;
        }
    }

    /**
     * Mirrors makeNavigationBarTranslucent: the same null and finishing guard, the no-limits flag
     * cleared below R, and a black navigation bar at the end.
     */
    @SuppressLint("WrongConstant")
    public static void restoreNavigationBar(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            final WindowManager.LayoutParams winParams = activity.getWindow().getAttributes();
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            activity.getWindow().setAttributes(winParams);
        } else {
            // On R and later both system bars are shown again before the decor goes back to
            // fitting system windows.
            activity.getWindow().getDecorView().getWindowInsetsController().show(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
            WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), true);
            activity.getWindow().getInsetsController()
                    .setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        }
        activity.getWindow().setNavigationBarColor(Color.BLACK);
    }
}
