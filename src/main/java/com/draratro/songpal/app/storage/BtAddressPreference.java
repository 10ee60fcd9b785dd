package com.draratro.songpal.app.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

/**
 * Provides access to BT address over preferences.
 */
public class BtAddressPreference {
    private static final String tag = "BtAddressPreference";
    private static SharedPreferences preferences;

    private static SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = SongPal.getContext().getSharedPreferences(dbFileName, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Get if Mobile BT address was stored or not.
     */
    public static boolean hasMobileBtAddress() {
        // This goes through getMobileBtAddress, so checking may also query the system and store
        // the result.
        return !TextUtils.isEmpty(getMobileBtAddress());
    }

    /**
     * Stores Mobile BT address to preferences for later retrieval.
     * @param address Mobile BT address
     */
    public static void storeMobileBtAddress(String address) {
        // The address itself is written to the debug log.
        SpLog.debug(tag, "storeMobileBtAddress: " + address);
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(mobileBtAddress, address);
        editor.apply();
    }

    /**
     * Gets Mobile BT address from preferences, or from system and keeps it in preferences.
     */
    public static String getMobileBtAddress() {
        SpLog.debug(tag, "getMobileBtAddress");
        // First, check if it's already stored
        String btAddress = getPreferences().getString(mobileBtAddress, null);
        // A stored non-empty address always wins over the system value.
        if (!TextUtils.isEmpty(btAddress)) {
            return btAddress;
        }

        // Try to use System API
        btAddress = getBtAddressFromSystemApi();
        // Only a non-empty result is cached, so an empty lookup is retried on the next call.
        if (!TextUtils.isEmpty(btAddress)) {
            storeMobileBtAddress(btAddress);
        }

        // Can be null or empty when nothing is stored and the system lookup yields nothing.
        return btAddress;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    @Nullable
    private static String getBtAddressFromSystemApi() {
        SpLog.debug(tag, "getMobileBtAddressFromSystemApi");
        // Always null, so the address only comes from storeMobileBtAddress.
        return null;
    }

    private static final String dbFileName = "songpal-mobile-bt-address-preferences";
    private static final String mobileBtAddress = "mobile_bt_address";
}
