/*
 * Reports whether the device declares Bluetooth LE support, asking PackageManager once and caching
 * the answer in a static Boolean, where null means not yet asked.
 */
package com.draratro.songpal.app.util;

import android.content.pm.PackageManager;

import com.draratro.songpal.app.SongPal;

public class SystemFeature {

    private static Boolean isBleSupported;

    private static boolean hasBleFeature() {
        return SongPal.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isBleSupported() {
        if (isBleSupported == null) {
            isBleSupported = hasBleFeature();
        }
        return isBleSupported;
    }
}
