package com.draratro.songpal.app.actionlog.format.action;

/**
 * Differs from its siblings only in g0, which returns 8010.
 */
public class SongPalApplicationSettingObtainedAction extends SongPalApplicationSettingActionBase<SongPalApplicationSettingObtainedAction> {
    @Override
    public int g0() {
        return 8010;
    }
}
