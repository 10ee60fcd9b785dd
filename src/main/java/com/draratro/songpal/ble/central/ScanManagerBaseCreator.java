package com.draratro.songpal.ble.central;

import android.content.Context;
import android.os.Build;

/**
 * Creates the scan manager that fits the platform: ScanManagerLollipop from API level 21,
 * ScanManagerJBMR2 below. The app has one: every ScanManager built from create() works on the same
 * scan and listeners (the BLE observer listens, the screens start and stop the scan).
 */
public final class ScanManagerBaseCreator {

    private static final ScanManagerBaseCreator INSTANCE = new ScanManagerBaseCreator();

    /** The app's scan manager, made for the application context {@link #baseContext}. */
    private ScanManagerBase base;
    private Context baseContext;

    private ScanManagerBaseCreator() {
    }

    public static ScanManagerBaseCreator getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null when the platform has no BLE (API level below 18), which ScanManager accepts.
     */
    public synchronized ScanManagerBase create(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (base == null || baseContext != appContext) {
            base = createFor(appContext);
            baseContext = appContext;
        }
        return base;
    }

    private static ScanManagerBase createFor(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new ScanManagerLollipop(context);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return new ScanManagerJBMR2(context);
        }
        return null;
    }
}
