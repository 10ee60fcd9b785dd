/*
 * Persists one boolean under the is_meter key in its own private SharedPreferences file; reads
 * default to true until setMeter has written a value.
 */
package com.draratro.songpal.app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.draratro.songpal.app.SongPal;

/**
* This is a collection of global information for the multi channel.
*/
public class MultiChannelPreference {

    private static boolean defaultIsMeter = true;

    private static SharedPreferences preferences;

    public static boolean isMeter() {
        return getPreferences().getBoolean(isMeterKey, defaultIsMeter);
    }

    private static SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = SongPal.getContext().getSharedPreferences(dbFileName, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static void setMeter(boolean isMeter) {
        // commit() writes to disk synchronously and blocks the calling thread until done, unlike
        // apply(); its boolean result is not checked.
        getPreferences().edit().putBoolean(isMeterKey, isMeter).commit();
    }

    private static final String dbFileName = "songpal-mc-preferences";
    private static final String isMeterKey = "is_meter";
}
