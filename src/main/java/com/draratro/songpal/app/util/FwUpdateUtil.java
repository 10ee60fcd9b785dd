package com.draratro.songpal.app.util;

import com.draratro.songpal.util.SpLog;

public class FwUpdateUtil {
    private static final String TAG = FwUpdateUtil.class.getSimpleName();

    /**
     * compare version name
     *
     * @param versionName string formatted "XX.XX.XX"
     * @param versionCode integer formatted "XXXXXX". Last 2 digits are not used
     * @return true:newer version is available. false:need not update(already newer version or differet format)
     */
    public static boolean needsAppUpdate(String versionName, int versionCode) {
        SpLog.debug(TAG, "needsUpdateApplication clientVersion: " + versionName + " versionCode: " + versionCode);
        // shrink versionCode to "XX.XX.XX"
        versionCode /= 100;
        // The split is on a literal dot, so "1.2" gives two parts and returns false.
        String[] stringVersions = versionName.split("\\.");
        // if different format
        if (stringVersions.length != 3) {
            SpLog.debug(TAG, "needsUpdateApplication format error: " + versionName + " not XX.XX.XX format");
            return false;
        }
        // convert "XX.XX.XX" to integer
        int intVersionName;
        try {
            intVersionName =
                Integer.parseInt(stringVersions[0])*10000
                        + Integer.parseInt(stringVersions[1])*100
                        + Integer.parseInt(stringVersions[2]);
        } catch (NumberFormatException e) {
            SpLog.debug(TAG, "needsUpdateApplication format error: " + versionName + " not XX.XX.XX format");
            return false;
        }
        return intVersionName > versionCode;
    }
}
