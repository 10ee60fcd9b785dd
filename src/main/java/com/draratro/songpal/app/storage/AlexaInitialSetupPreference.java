/*
 * Persists one boolean that says whether the Alexa setup card notification is shown. It reads
 * false until it is set, and it is written asynchronously with apply.
 */
package com.draratro.songpal.app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.draratro.songpal.app.SongPal;

/**
 * For Alexa setup preference.
 */
public class AlexaInitialSetupPreference {

    private static SharedPreferences preferences;

    private static SharedPreferences getPreferences() {
        if (preferences == null) {
            Context context = SongPal.getContext();
            preferences = context.getSharedPreferences("songpal-alexa-preference",
                    Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Check Alexa Setup Card display preference.
     * @return
     */
    public static boolean isNotificationDisplayEnabled() {
        return getPreferences().getBoolean("check_box_status_display_notification", false);
    }

    /**
     * Set Alexa Setup Card display preference.
     * @param isEnabled
     */
    public static void setNotificationDisplayEnabled(boolean isEnabled) {
        getPreferences().edit().putBoolean("check_box_status_display_notification", isEnabled).apply();
    }
}
