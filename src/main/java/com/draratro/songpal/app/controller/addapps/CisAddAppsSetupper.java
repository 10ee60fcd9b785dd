/*
 * Implements AddAppsSetupper for a CIS IP client and zone: isSupported returns false, and setup
 * returns false for any app name without using the client or zone.
 */
package com.draratro.songpal.app.controller.addapps;

import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.cisip.CisIpClient;

public final class CisAddAppsSetupper implements AddAppsSetupper {
    private static final String TAG = CisAddAppsSetupper.class.getSimpleName();

    private final CisIpClient cisIpClient;
    private final Zone zone;

    /**
     * Package-private, so only code in this package can create the setupper.
     */
    CisAddAppsSetupper(final CisIpClient client, final Zone zone) {
        cisIpClient = client;
        this.zone = zone;
    }

    @Override
    public boolean setup(final String appName) {
        return false;
    }

    @Override
    public boolean isSupported() {
        return false;
    }
}
