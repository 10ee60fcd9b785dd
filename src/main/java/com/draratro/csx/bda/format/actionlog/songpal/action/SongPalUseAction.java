/*
 * Use action bean carrying the inherited protocol, a required targetId bounded 1 to 64 and its own
 * optional eventId bounded 1 to 128, the same bounds SongPalPlayerBase gives eventId, although
 * this class does not extend it.
 */
package com.draratro.csx.bda.format.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class SongPalUseAction extends SongPalActionBase {
    private String targetId = null;
    private String eventId = null;

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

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

    /**
     * @return null不可。
     */
    @Restriction(required = true, maxValue = 64, minValue = 1)
    public String getTargetId() {
        return targetId;
    }
}
