/*
 * Remembers a play mode for each UPnP device, keyed by its UDN, in a private SharedPreferences
 * file. Each device gets its own key, PlayMode_ followed by the UDN's string. The mode is stored
 * as its string value and turned back into a PlayMode on read, with NORMAL as the default for a
 * device that has no stored mode.
 */
package com.draratro.songpal.app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.upnp.client.avt.model.PlayMode;

/**
 * A collection of information related to play modes
 */
public class MyMusicPlayModePreference {

    private static SharedPreferences preferences;

    @NonNull
    public static PlayMode getPlayMode(@NonNull UpnpUuid udn) {
        String modeString = getPreferences().getString(getPlayModeKey(udn), PlayMode.NORMAL.getValue());
        return PlayMode.fromValue(modeString);
    }

    private static SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = SongPal.getContext().getSharedPreferences(dbFileName, Context.MODE_PRIVATE);
        }
        return preferences;
    }


    @NonNull
    private static String getPlayModeKey(@NonNull UpnpUuid udn) {
        // Example: a UDN whose string is uuid-1 maps to the key PlayMode_uuid-1.
        return "PlayMode_" + udn.toString();
    }

    public static void setPlayMode(@NonNull UpnpUuid udn, @NonNull PlayMode mode) {
        getPreferences().edit().putString(getPlayModeKey(udn), mode.getValue()).apply();
    }


    private static final String dbFileName = "songpal-group-preset-preferences";

}
