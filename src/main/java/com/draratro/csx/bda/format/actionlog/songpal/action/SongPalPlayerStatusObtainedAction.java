/*
 * Bean for an obtained player state: the inherited eventId plus an optional state bounded 1 to 32,
 * the same shape as the received variant.
 */
package com.draratro.csx.bda.format.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class SongPalPlayerStatusObtainedAction extends SongPalPlayerBase {
    private String state = null;

    public void setState(String state) {
        this.state = state;
    }

    /**
     * @return null可。
     */
    @Restriction(maxValue = 32, minValue = 1)
    public String getState() {
        return state;
    }
}
