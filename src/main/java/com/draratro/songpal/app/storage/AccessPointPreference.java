/*
 * Keeps Wi-Fi passwords per SSID in a private SharedPreferences file. Each SSID has a
 * "<ssid>_password" key and a "<ssid>_timestamp" key holding the time of its last save. When a new
 * SSID arrives and five passwords are already stored, the entry with the oldest timestamp is
 * removed in the same edit.
 */
package com.draratro.songpal.app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.draratro.songpal.app.SongPal;

import java.util.Map;

/**
 * For Access Point preference.
 */
public class AccessPointPreference {

    /**
     * Created on first use from the application context, then reused.
     */
    private static SharedPreferences preferences;

    /**
     * Get password for the ssid.
     *
     * @param ssid
     * @return
     */
    public static String getPassword(String ssid) {
        // Returns null when no password has been saved for the SSID.
        return getPreferences().getString(ssid + "_password", null);
    }

    private static SharedPreferences getPreferences() {
        if (preferences == null) {
            Context context = SongPal.getContext();
            preferences = context.getSharedPreferences("songpal-access-point-preferences",
                    Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Check the ssid has saved password or not.
     *
     * @param ssid
     * @return
     */
    public static boolean hasPassword(String ssid) {
        return getPassword(ssid) != null;
    }

    private static boolean isAccessPointLimitReached() {
        int count = 0;

        // Only keys ending in _password are counted, so each saved SSID counts once even though it
        // also has a timestamp key.
        for (String key : getPreferences().getAll().keySet()) {
            if (key.endsWith("_password")) {
                count++;
            }
        }
        return count == 5;
    }

    private static void evictOldest(SharedPreferences.Editor editor) {
        Map<String, ?> all = getPreferences().getAll();

        String oldestKey = null;
        long oldestTimestamp = -1;

        // Picks the smallest stored timestamp, with -1 meaning none has been seen yet. Example:
        // timestamps 100 and 50 select the key holding 50.
        for (String key : all.keySet()) {
            if (key.endsWith("_timestamp")) {
                // Every _timestamp value must have been written with putLong, as savePassword
                // does. A value of another type would throw ClassCastException here.
                long timestamp = (Long) all.get(key);
                if (oldestTimestamp == -1 || oldestTimestamp > timestamp) {
                    oldestKey = key;
                    oldestTimestamp = timestamp;
                }
            }
        }

        // With no timestamp keys there is nothing to evict.
        if (oldestKey == null) {
            return;
        }

        editor.remove(oldestKey);

        // The password key is built from the timestamp key, so both entries for the evicted SSID
        // go together.
        String passwordKey = oldestKey.replace("_timestamp", "_password");
        editor.remove(passwordKey);
    }

    /**
     * Save password for the ssid.
     *
     * @param ssid
     * @param password
     */
    public static void savePassword(String ssid, String password) {
        SharedPreferences.Editor editor = getPreferences().edit();

        String key = ssid + "_password";

        // Only a new SSID can trigger eviction. Saving a known SSID again overwrites its password
        // and refreshes its timestamp.
        if (!getPreferences().contains(key)) {
            // Save 5 access points up
            if (isAccessPointLimitReached()) {
                // The removals and the new puts go on one editor, so they take effect together
                // when apply runs.
                evictOldest(editor);
            }
        }
        editor.putString(key, password);

        // Save timestamp
        String timestampKey = ssid + "_timestamp";
        long timestamp = System.currentTimeMillis();
        editor.putLong(timestampKey, timestamp);

        // apply writes to disk in the background. Reads through this SharedPreferences see the
        // change at once.
        editor.apply();
    }
}
