/*
 * Voice search bean with no base class: target is required and targetId optional, both bounded 1
 * to 64; it is the action part of SongPalVoiceSearch.
 */
package com.draratro.csx.bda.format.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class SongPalVoiceSearchAction {
    private String target = null;
    private String targetId = null;

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    /**
     * @return null不可。
     */
    @Restriction(required = true, maxValue = 64, minValue = 1)
    public String getTarget() {
        return target;
    }

    /**
     * @return null可。
     */
    @Restriction(maxValue = 64, minValue = 1)
    public String getTargetId() {
        return targetId;
    }
}
