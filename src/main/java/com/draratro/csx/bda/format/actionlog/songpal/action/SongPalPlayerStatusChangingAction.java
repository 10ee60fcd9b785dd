/*
 * Player status change bean: the inherited optional eventId plus an optional request string
 * bounded 1 to 32.
 */
package com.draratro.csx.bda.format.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class SongPalPlayerStatusChangingAction extends SongPalPlayerBase {
    private String request = null;

    public void setRequest(String request) {
        this.request = request;
    }

    /**
     * @return null可。
     */
    @Restriction(maxValue = 32, minValue = 1)
    public String getRequest() {
        return request;
    }
}
