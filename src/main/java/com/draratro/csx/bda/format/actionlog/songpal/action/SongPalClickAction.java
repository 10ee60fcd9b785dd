/*
 * Click action bean: it inherits the optional eventId from SongPalPlayerBase and adds a targetId
 * that its @Restriction marks required, bounded 1 to 64.
 */
package com.draratro.csx.bda.format.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class SongPalClickAction extends SongPalPlayerBase {
    private String targetId = null;

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    /**
     * @return null不可。
     */
    @Restriction(required = true, maxValue = 64, minValue = 1)
    public String getTargetId() {
        return targetId;
    }
}
