/*
 * Reports the operating system as the fixed name "Android" plus its release version string.
 */
package com.draratro.csx.bda.actionlog.tool.creator;

import android.os.Build;

public class AndroidOs {

    public static String getOsName() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
