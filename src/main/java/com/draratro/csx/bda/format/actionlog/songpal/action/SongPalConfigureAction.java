/*
 * Configure action bean carrying the inherited optional protocol plus a required id bounded 1 to
 * 64; the id stays null until setId is called.
 */
package com.draratro.csx.bda.format.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class SongPalConfigureAction extends SongPalActionBase {
    private String id = null;

    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return null不可。
     */
    @Restriction(required = true, maxValue = 64, minValue = 1)
    public String getId() {
        return id;
    }
}
