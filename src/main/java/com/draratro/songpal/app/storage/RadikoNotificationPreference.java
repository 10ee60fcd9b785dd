/*
 * Records whether the radiko alert has been shown, as a boolean that only markRadikoAlertShown
 * sets, and only to true.
 */
package com.draratro.songpal.app.storage;

import android.content.SharedPreferences;

import com.draratro.songpal.app.SongPal;

public class RadikoNotificationPreference {
    private static final String KEY_SHOW_RADIKO_ALERT = "SHOW_RADIKO_ALERT";

    private static SharedPreferences preferences;

    private static SharedPreferences getPreferences() {
        if (preferences == null) {
            // Mode 0 equals Context.MODE_PRIVATE. The file is the one MyMusicPlayModePreference
            // also uses, and its keys start with PlayMode_, so the two sets of keys do not
            // collide.
            preferences = SongPal.getContext().getSharedPreferences("songpal-group-preset-preferences", 0);
        }
        return preferences;
    }


    public static boolean isRadikoAlertShown() {
        return getPreferences().getBoolean(KEY_SHOW_RADIKO_ALERT, false);
    }

    public static void markRadikoAlertShown() {
        getPreferences().edit().putBoolean(KEY_SHOW_RADIKO_ALERT, true).apply();
    }

}
