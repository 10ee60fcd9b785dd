/*
 * Report bean with no base class and one optional id bounded 1 to 128, so a report without an id
 * still meets its annotation.
 */
package com.draratro.csx.bda.format.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class SongPalReportAction {
    private String id = null;

    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return null可。
     */
    @Restriction(maxValue = 128, minValue = 1)
    public String getId() {
        return id;
    }
}
