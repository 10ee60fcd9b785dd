/*
 * Stores two values in a private SharedPreferences file: the no_need_for_sync flag, which defaults
 * to false, and an agreement time as a long, which defaults to 0 when never set.
 */
package com.draratro.songpal.app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.draratro.songpal.app.SongPal;

public class OptingManagerPreference {

    private static final String dbFileName = "songpal-opting-manager-preference";
    /**
     * The stored key string is no_need_for_sync, not the constant's name; it must stay unchanged
     * for existing data to be read.
     */
    private static final String sendingPolicyAcceptationKey = "no_need_for_sync";
    private static final String agreementTimeKey = "initialized_agreement_time";

    private static SharedPreferences preferences;

    private static SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = SongPal.getContext().getSharedPreferences(dbFileName, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static void setNoNeedForSync(boolean isNoNeedForSync){
        getPreferences().edit().putBoolean(sendingPolicyAcceptationKey, isNoNeedForSync).apply();
    };

    public static boolean isNoNeedForSync(){
        return getPreferences().getBoolean(sendingPolicyAcceptationKey, false);
    }

    public static void setInitializedAgreementTime(long initializedAgreementTime){
        getPreferences().edit().putLong(agreementTimeKey, initializedAgreementTime).apply();
    };

    public static long getInitializedAgreementTime(){
        // 0 means no time has been set; the value keeps whatever unit the caller passed in.
        return getPreferences().getLong(agreementTimeKey, 0);
    }
}
