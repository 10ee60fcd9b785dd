/*
 * Classifies the device as PHONE or TABLET with a display label, asking the app's isPhone on the
 * first call and returning the cached answer afterwards.
 */
package com.draratro.songpal.app.actionlog;

import com.draratro.songpal.app.SongPal;

enum HardType {
    PHONE("Phone"),
    TABLET("Tablet");

    final String label;

    private static HardType cachedType;

    HardType(String label) {
        this.label = label;
    }

    static HardType currentType() {
        if (cachedType == null) {
            if (((SongPal) SongPal.getAppContext()).isPhone()) {
                cachedType = PHONE;
            } else {
                cachedType = TABLET;
            }
        }

        return cachedType;
    }
}
