/*
 * Stores two launch flags, one for Google Cast and one for Spotify, in a private SharedPreferences
 * file. A flag reads true until its disable method writes false. No method here sets a flag back
 * to true.
 */
package com.draratro.songpal.app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.draratro.songpal.app.SongPal;

/**
 * For add apps launch preference.
 *
 */
public class AddAppsLaunchPreference {

    private static SharedPreferences preferences;
    /**
     * The value returned for flags never written. Because it is true, both launches are on until
     * disabled.
     */
    private static boolean defaultLaunch = true;

    private static SharedPreferences getPreferences() {
        if (preferences == null) {
            Context context = SongPal.getContext();
            preferences = context.getSharedPreferences("add-app-preferences",
                    Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Check Google Cast launch preference.
     *
     * @return
     */
    public static boolean isGoogleCastLaunchEnabled() {
        return getPreferences().getBoolean("google_cast_launch_pref", defaultLaunch);
    }

    /**
     * Check Spotify launch preference.
     *
     * @return
     */
    public static boolean isSpotifyLaunchEnabled() {
        return getPreferences().getBoolean("spotify_launch_pref", defaultLaunch);
    }

    /**
     * Disable Google Cast launch.
     */
    public static void disableGoogleCastLaunch() {
        // commit writes synchronously, and its boolean result is discarded.
        getPreferences().edit().putBoolean("google_cast_launch_pref", false).commit();
    }

    /**
     * Disable Spotify launch.
     */
    public static void disableSpotifyLaunch() {
        getPreferences().edit().putBoolean("spotify_launch_pref", false).commit();
    }
}
