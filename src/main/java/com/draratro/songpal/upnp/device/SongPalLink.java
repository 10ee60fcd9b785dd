/*
 * Reads a decimal flag value; isEnabled tests its lowest bit, so "3" is enabled and "2" is not.
 */
package com.draratro.songpal.upnp.device;

import com.draratro.songpal.util.SpLog;

public class SongPalLink {
    private final static String TAG = "SongPalLink";

    private int flags;

    public SongPalLink(String flags) {
        try {
            this.flags = Integer.parseInt(flags);
        } catch (NumberFormatException e) {
            // Non-numeric or null text is logged and treated as zero, which reads as disabled.
            this.flags = 0;
            SpLog.logException(TAG, e);
        }
    }

    public boolean isEnabled() {
        return (flags & 1) != 0;
    }
}
