/*
 * Implements AddAppsSetupper for a DSappli client: isSupported returns false, and setup returns
 * false for any app name without contacting the client.
 */
package com.draratro.songpal.app.controller.addapps;

import com.draratro.songpal.dsappli.DSappli;

public final class DSappliAddAppsSetupper implements AddAppsSetupper {
    private static final String TAG = DSappliAddAppsSetupper.class.getSimpleName();

    private final DSappli dsappli;

    /**
     * Package-private, so only code in this package can create the setupper.
     */
    DSappliAddAppsSetupper(final DSappli client) {
        dsappli = client;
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
