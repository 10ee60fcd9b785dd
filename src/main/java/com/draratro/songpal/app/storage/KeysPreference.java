/*
 * Keeps two id strings in a dedicated private SharedPreferences file, which is opened on first use
 * and cached in a static field. Both getters return null, not an empty string, while the matching
 * setter has never been called, so callers must handle null.
 */
package com.draratro.songpal.app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.draratro.songpal.app.SongPal;

/**
 * A collection of global information for the application.
 */
public class KeysPreference {

    private static SharedPreferences preferences;

    private static SharedPreferences getPreferences() {
        if ( preferences == null ){
            preferences = SongPal.getContext().getSharedPreferences(dbFileName, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static void setAdId( String id ){
        getPreferences().edit().putString(adIdKey, id).apply();
    }

    @Nullable
    public static String getAdId(){
        // Null means no id has been stored yet.
        return getPreferences().getString(adIdKey, null);
    }

    public static void setGnUserId( String id ){
        getPreferences().edit().putString(gnUserIdKey, id).apply();
    }

    @Nullable
    public static String getGnUserId() {
        return getPreferences().getString(gnUserIdKey, null);
    }

    private static final String dbFileName = "songpal-keys-preferences";
    private static final String adIdKey = "ad_id";
    private static final String gnUserIdKey = "gn_user_id";

}
