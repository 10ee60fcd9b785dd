/*
 * File count bean: the inherited eventId plus an optional num whose declared bounds run from 0 to
 * Integer.MAX_VALUE, so negative counts fall outside them.
 */
package com.draratro.csx.bda.format.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class SongPalNumberOfFilesAction extends SongPalPlayerBase {
    private Integer num = null;

    public void setNum(Integer num) {
        this.num = num;
    }

    /**
     * @return null可。
     */
    @Restriction(maxValue = Integer.MAX_VALUE, minValue = 0)
    public Integer getNum() {
        return num;
    }
}
