/*
 * Returns the device manufacturer and model as reported by android.os.Build.
 */
package com.draratro.csx.bda.actionlog.tool.creator;

import android.os.Build;

public class AndroidDevice {

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
