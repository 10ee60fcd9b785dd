/*
 * Stop action bean with no base class and one required Long duration; its bounds span the whole
 * long range, so only a missing value falls outside what the annotation declares.
 */
package com.draratro.csx.bda.format.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class SongPalStopAction {
    private Long duration = null;

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    /**
     * @return null不可。
     */
    @Restriction(required = true, maxValue = Long.MAX_VALUE, minValue = Long.MIN_VALUE)
    public Long getDuration() {
        return duration;
    }
}
