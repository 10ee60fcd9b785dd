/*
 * Derives a client ID from the Wi-Fi MAC address. A MAC stored in default shared preferences under
 * KEY_STORED_MAC wins; otherwise the current Wi-Fi connection info is asked, and nothing is stored
 * back. A found MAC has its colons turned into hyphens, gets a fixed prefix, and is hashed to
 * lowercase hex by LogStringConverter.hmacSha1Hex.
 */
package com.draratro.scalar.log.activitylog.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public final class ClientIdCreator {
    public static String createClientId(Context context) {
        WifiInfo info;
        String storedMacAddress = PreferenceManager.getDefaultSharedPreferences(context).getString("KEY_STORED_MAC", "");
        if (TextUtils.isEmpty(storedMacAddress)) {
            info = ((WifiManager) context.getSystemService("wifi")).getConnectionInfo();
            if (info != null) {
                storedMacAddress = info.getMacAddress();
            }
        }
        if (!TextUtils.isEmpty(storedMacAddress)) {
            storedMacAddress = "SongPal:" + storedMacAddress.replace(':', '-');
        } else {
            storedMacAddress = "";
        }
        return LogStringConverter.hmacSha1Hex(storedMacAddress);
    }
}
