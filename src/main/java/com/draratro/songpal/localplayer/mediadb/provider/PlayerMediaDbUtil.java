/*
 * Tracks in private shared preferences whether a media database update is still pending, together
 * with how many attempts were made. The update counts as required until it is marked done or three
 * attempts are recorded.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.Context;
import android.content.SharedPreferences;

public class PlayerMediaDbUtil {
    private static final String TAG = PlayerMediaDbUtil.class.getName();
    private static final String  PREFS_NAME = TAG;
    private static final int DB_UPDATE_TRY_MAX = 3;

    /**
     * Marking an update as required resets the attempt count to zero. Clearing it keeps the count.
     */
    static void setDbUpdateRequired(Context context, boolean required) {
        SharedPreferences spref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = spref.edit();

        editor.putBoolean("key_required_db_update", required);
        if (required) {
            editor.putInt("key_db_update_try_count", 0);
        }
        editor.apply();
    }

    /**
     * Reads and writes the count in two steps without locking, so concurrent calls can lose an
     * increment.
     */
    static void incrementDbUpdateTryCount(Context context) {
        SharedPreferences spref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        int tryCount = spref.getInt("key_db_update_try_count", 0);

        SharedPreferences.Editor editor = spref.edit();
        editor.putInt("key_db_update_try_count", tryCount + 1);
        editor.apply();
    }

    public static boolean isDbUpdateRequired(Context context) {
        SharedPreferences spref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        int tryCount = spref.getInt("key_db_update_try_count", 0);
        boolean required = spref.getBoolean("key_required_db_update", true);

        // The flag defaults to true, so an update is required until cleared. With a count of 3, 3
        // > 3 is false.
        return required && DB_UPDATE_TRY_MAX > tryCount;
    }
}
