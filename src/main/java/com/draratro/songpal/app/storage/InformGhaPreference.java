/*
 * Keeps two "never show again" flags in a private SharedPreferences file; each reads false until
 * it has been set.
 */
package com.draratro.songpal.app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.draratro.songpal.app.SongPal;

public class InformGhaPreference {

    /**
     * Cached after first use, so every call after the first reuses the same instance.
     */
    private static SharedPreferences preferences;

    public static void setInformGhaNeverShow(boolean neverShow) {
        // apply updates the in-memory value at once and writes to disk in the background.
        getPreferences().edit().putBoolean("NEVER_SHOW_INFORM_GHA", neverShow).apply();
    }

    public static boolean isInformGhaNeverShow() {
        return getPreferences().getBoolean("NEVER_SHOW_INFORM_GHA", false);
    }

    public static void setConnectNetworkNeverShow(boolean neverShow) {
        getPreferences().edit().putBoolean("NEVER_SHOW_CONNECT_NETWORK", neverShow).apply();
    }

    public static boolean isConnectNetworkNeverShow() {
        return getPreferences().getBoolean("NEVER_SHOW_CONNECT_NETWORK", false);
    }

    /**
     * Needs the SongPal application instance to exist on the first call.
     */
    private static SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = SongPal.getInstance().getSharedPreferences("songpal-gha-preference", Context.MODE_PRIVATE);
        }
        return preferences;
    }
}
