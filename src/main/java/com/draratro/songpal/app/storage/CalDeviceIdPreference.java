/*
 * Stores one device id string in its own private SharedPreferences file, which is opened lazily on
 * first access; the getter returns an empty string until setCalDeviceId has written a value.
 */
package com.draratro.songpal.app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.draratro.songpal.app.SongPal;

public class CalDeviceIdPreference {

    private static SharedPreferences preferences;

    @NonNull
    public static String getCalDeviceId() {
        return getPreferences().getString(calDeviceIdKey, "");
    }

    private static SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = SongPal.getContext().getSharedPreferences(dbFileName, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static void setCalDeviceId(String id) {
        // apply() updates memory at once and writes to disk in the background.
        getPreferences().edit().putString(calDeviceIdKey, id).apply();
    }

    private static final String dbFileName = "songpal-cal-device-id-preference";
    private static final String calDeviceIdKey = "cal_device_id";
}
