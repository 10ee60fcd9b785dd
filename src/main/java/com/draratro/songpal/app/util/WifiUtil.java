/*
 * Reads the phone's Wi-Fi and network state through system services reached from
 * SongPal.getContext(). The current network's security type comes from scan results matched by
 * SSID, with the capabilities string parsed. When there are no scan results, on Android P and
 * below it falls back to the configured network marked CURRENT. Connectivity checks read the
 * active network's type. enableWifi either switches Wi-Fi on directly or opens a system screen,
 * depending on SDK level.
 */
package com.draratro.songpal.app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.util.TextUtils;

import java.util.List;

public final class WifiUtil {
    /**
     * Unknown means the type could not be read, for example with no permission, no SSID or no
     * matching network. None means an open network.
     */
    public enum SecurityType {
        /**
         * Open
         */
        None,
        /**
         * WEP
         */
        Wep,
        /**
         * WPA-AES
         */
        WpaAes,
        /**
         * WPA-TKIP
         */
        WpaTkip,
        /**
         * WPA2-AES
         */
        Wpa2Aes,
        /**
         * WPA2-TKIP
         */
        Wpa2Tkip,
        /**
         * Not determined
         */
        Unknown
    }

    // Parse SSID description and return the security type
    static private SecurityType parseSecurityType(String capabilities) {
        // Checks run in order and the first match wins. A string mentioning WEP is Wep whatever
        // else it lists, a WPA2 string is Wpa2, and a WPA string without TKIP counts as AES.
        if (capabilities.contains("WEP")) {
            return SecurityType.Wep;
        }
        else if (capabilities.contains("WPA") && !capabilities.contains("WPA2-")) {
            if (capabilities.contains("TKIP")) {
                return SecurityType.WpaTkip;
            }
            else
                return SecurityType.WpaAes;
        }
        else if (capabilities.contains("WPA2-")) {
            if (capabilities.contains("TKIP")) {
                return SecurityType.Wpa2Tkip;
            }
            else
                return SecurityType.Wpa2Aes;
        }
        else {
            return SecurityType.None;
        }
    }

    // Return the security type of the wifi configuration
    static private SecurityType configSecurityType(WifiConfiguration wifiConfiguration) {
        // Bit 1 of the auth algorithms is tested first, so such a configuration is Wep whatever
        // protocols it allows.
        if (wifiConfiguration.allowedAuthAlgorithms.get(1)) {
            return SecurityType.Wep;
        }
        else if (wifiConfiguration.allowedProtocols.get(1)) {
            // RSN : WPA2
            if (wifiConfiguration.allowedPairwiseCiphers.get(2)) {
                // Cipher bit 2 is tested before bit 1, so allowing both gives Wpa2Aes. Allowing
                // neither also defaults to Wpa2Aes.
                return SecurityType.Wpa2Aes;
            }
            else if (wifiConfiguration.allowedPairwiseCiphers.get(1)) {
                return SecurityType.Wpa2Tkip;
            }
            else {
                return SecurityType.Wpa2Aes;
            }
        }
        else if (wifiConfiguration.allowedProtocols.get(0)) {
            // WPA
            if (wifiConfiguration.allowedPairwiseCiphers.get(1)) {
                // Only cipher bit 1 is tested here. Any other cipher set counts as WpaAes.
                return SecurityType.WpaTkip;
            }
            else {
                return SecurityType.WpaAes;
            }
        }
        else {
            // Neither the auth bit nor a protocol bit is set, so the configuration is treated as
            // open.
            return SecurityType.None;
        }
    }


    public static String getCurrentSsid() {
        WifiManager wifiManager = (WifiManager)SongPal.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        // A network id of -1 means no network is associated, so no SSID is reported.
        if (wifiInfo == null
                || wifiInfo.getNetworkId() == -1) {
            return null;
        }
        String ssid = wifiInfo.getSSID();
        if (ssid == null) {
            return null;
        }
        // Strips every double quote, so "\"Home\"" becomes Home, the form compared against scan
        // result SSIDs.
        return ssid.replace("\"", "");
    }

    @NonNull
    public static SecurityType getCurrentSecurityType() {
        WifiManager wifiManager = (WifiManager)SongPal.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return SecurityType.Unknown;
        }

        // Without fine location permission, Unknown is returned before any scan or configuration
        // is read.
        if (ContextCompat.checkSelfPermission(SongPal.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return SecurityType.Unknown;
        }

        List<ScanResult> results = wifiManager.getScanResults();
        if (results == null
                || results.isEmpty()) {
            // Try to get information from the connected SSID via WifiConfiguration
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                List<WifiConfiguration> wifiConfigurationList = wifiManager.getConfiguredNetworks();
                if (wifiConfigurationList == null) {
                    return SecurityType.Unknown;
                }
                // The first configuration whose status is CURRENT decides the result.
                for (WifiConfiguration wifiConfiguration : wifiConfigurationList) {
                    // Find the connected wifi
                    if (wifiConfiguration.status == WifiConfiguration.Status.CURRENT) {
                        return configSecurityType(wifiConfiguration);
                    }
                }
            }
            return SecurityType.Unknown;
        }
        String currentSssid = getCurrentSsid();
        if (currentSssid == null) {
            return SecurityType.Unknown;
        }

        // The first scan result with the same SSID wins, even if several access points share that
        // name.
        for (ScanResult scanResult : results) {
            if (TextUtils.equals(scanResult.SSID, currentSssid)) {
                return parseSecurityType(scanResult.capabilities);
            }
        }
        return SecurityType.Unknown;
    }

    public static boolean isEthernetConnected() {
        ConnectivityManager conMgr =  (ConnectivityManager)SongPal.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        // Only the network type is checked here, unlike isWifiConnected, which also requires
        // isConnected.
        return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET;
    }

    /**
     * True while the phone's active network is a connected Wi-Fi network (read as
     * isEthernetConnected reads Ethernet).
     */
    public static boolean isWifiConnected() {
        ConnectivityManager conMgr = (ConnectivityManager) SongPal.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiEnabled() {
        WifiManager wifiManager = (WifiManager)SongPal.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public static boolean isNetworkAvailable() {
        // True when the Wi-Fi radio is on even if no network is joined.
        return isWifiEnabled() || isEthernetConnected();
    }

    public static void enableWifi(@NonNull Activity activity, int requestCode) {
        WifiManager wifiManager = (WifiManager)SongPal.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return;
        }

        // Nothing happens while Wi-Fi is already on or enabling, so repeated calls launch nothing
        // twice.
        if (!wifiManager.isWifiEnabled()
                && wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLING) {
            // Below Q Wi-Fi is switched on directly. Q to S opens the Wi-Fi settings panel, and
            // later versions open the network picker. Both screens report back to the activity
            // under requestCode.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                wifiManager.setWifiEnabled(true);
            }
            else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
                activity.startActivityForResult(new Intent(Settings.Panel.ACTION_WIFI), requestCode);
            }
            else {
                activity.startActivityForResult(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK), requestCode);
            }
        }
    }
}
