package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;

public class SongPalStartAction extends ActionLog.Action<SongPalStartAction> {
    /**
     * Passes null instead of a restrictions array; this class declares no keys.
     */
    public SongPalStartAction() {
        super(null);
    }

    @Override
    public int getActionTypeId() {
        return 9004;
    }
}
