/*
 * Holds three local-player settings in a private SharedPreferences file, opened on first access
 * and then cached: a restriction flag, a position to jump to and the last selected tab. The
 * getters fall back to false, -1 and 0 respectively when nothing is stored, and the setters
 * persist with apply().
 */
package com.draratro.songpal.app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.draratro.songpal.app.SongPal;

/**
 * This is a collection of global information for the Local Player function.
 */
public class LPPreference {

    private static SharedPreferences preferences;

    public static boolean isHiresRestricted() {
        return getPreferences().getBoolean(isHiresRestrictionKey, false);
    }

    public static int getDirectJump() {
        // -1 means no jump position has been stored; stored positions come back as given, with no
        // range check.
        return getPreferences().getInt(directJumpKey, -1);
    }

    public static int getLastSelectedTab() {
        // Defaults to the first tab, index 0.
        return getPreferences().getInt(lastSelectedTabKey, 0);
    }

    private static SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = SongPal.getContext().getSharedPreferences(dbFileName, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static void setHiresRestriction(boolean isRestricted) {
        getPreferences().edit().putBoolean(isHiresRestrictionKey, isRestricted).apply();
    }

    public static void setDirectJump(int position) {
        getPreferences().edit().putInt(directJumpKey, position).apply();
    }

    public static void setLastSelectedTab(int position) {
        getPreferences().edit().putInt(lastSelectedTabKey, position).apply();
    }

    private static final String dbFileName = "songpal-local-player-preferences";
    private static final String isHiresRestrictionKey = "hires_restriction";
    private static final String directJumpKey = "direct_jump";
    private static final String lastSelectedTabKey = "last_selected_tab";

}
