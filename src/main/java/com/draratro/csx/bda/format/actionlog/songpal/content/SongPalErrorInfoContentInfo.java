/*
 * Holds a SongPal error's protocol string, null until setProtocol is called; the getter carries
 * the 1-to-64 Restriction.
 */
package com.draratro.csx.bda.format.actionlog.songpal.content;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class SongPalErrorInfoContentInfo {

    private String protocol = null;

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    @Restriction(maxValue = 64, minValue = 1)
    public String getProtocol() {
        return protocol;
    }
}
