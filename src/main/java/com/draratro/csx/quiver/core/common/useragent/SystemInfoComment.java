/*
 * Formats OS name, OS version and device model as one parenthesized comment. The NA substitution
 * happens once in the constructor, so toString only joins the fields.
 */
package com.draratro.csx.quiver.core.common.useragent;

import com.draratro.csx.quiver.core.common.util.StringUtil;

/**
 * Renders "(osName osVersion; deviceModel)"; a missing value becomes "NA".
 */
public class SystemInfoComment {
    private final String osName;
    private final String osVersion;
    private final String deviceModel;

    public SystemInfoComment(String osName, String osVersion, String deviceModel) {
        this.osName = orNA(osName);
        this.osVersion = orNA(osVersion);
        this.deviceModel = orNA(deviceModel);
    }

    private static String orNA(String s) {
        return StringUtil.isNullOrEmpty(s) ? "NA" : s;
    }

    @Override
    public String toString() {
        // Example: ("Android", "9", null) gives (Android 9; NA).
        return "(" + osName + " " + osVersion + "; " + deviceModel + ")";
    }
}
