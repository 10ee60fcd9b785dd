package com.draratro.songpal.app.actionlog.format.action;

/**
 * Differs from its siblings only in getActionTypeId, which returns 8010.
 */
public class SongPalApplicationSettingObtainedAction extends SongPalApplicationSettingActionBase<SongPalApplicationSettingObtainedAction> {
    @Override
    public int getActionTypeId() {
        return 8010;
    }
}
