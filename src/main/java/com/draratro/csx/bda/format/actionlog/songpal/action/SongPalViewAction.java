/*
 * View action bean: the inherited eventId plus an optional previousViewingTime whose bounds cover
 * every long, so the annotation places no limit on its value and null is allowed.
 */
package com.draratro.csx.bda.format.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class SongPalViewAction extends SongPalPlayerBase {
    private Long previousViewingTime = null;

    public void setPreviousViewingTime(Long previousViewingTime) {
        this.previousViewingTime = previousViewingTime;
    }

    /**
     * @return null可。
     */
    @Restriction(maxValue = Long.MAX_VALUE, minValue = Long.MIN_VALUE)
    public Long getPreviousViewingTime() {
        return previousViewingTime;
    }
}
