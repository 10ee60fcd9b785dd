/*
 * Discover action bean with no base class, so it has no protocol or eventId; its single id is
 * required, bounded 1 to 64.
 */
package com.draratro.csx.bda.format.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class SongPalDiscoverAction {
    private String id = null;

    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return null不可。
     */
    @Restriction(required = true, maxValue = 64, minValue = 1)
    public String getId() {
        return id;
    }
}
