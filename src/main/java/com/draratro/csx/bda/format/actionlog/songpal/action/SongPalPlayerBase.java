/*
 * Base bean for player-side actions, giving every subclass an optional eventId bounded 1 to 128
 * and no protocol.
 */
package com.draratro.csx.bda.format.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class SongPalPlayerBase {
    private String eventId = null;

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * @return null可。
     */
    @Restriction(maxValue = 128, minValue = 1)
    public String getEventId() {
        return eventId;
    }
}
