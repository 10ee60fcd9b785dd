package com.draratro.songpal.ble.central;

import android.content.Context;
import android.os.Build;

/**
 * Creates the scan manager that fits the platform: ScanManagerLollipop from API level 21,
 * ScanManagerJBMR2 below.
 */
public final class ScanManagerBaseCreator {

    private static final ScanManagerBaseCreator INSTANCE = new ScanManagerBaseCreator();

    private ScanManagerBaseCreator() {
    }

    public static ScanManagerBaseCreator getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null when the platform has no BLE (API level below 18), which ScanManager accepts.
     */
    public ScanManagerBase create(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new ScanManagerLollipop(context);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return new ScanManagerJBMR2(context);
        }
        return null;
    }
}
