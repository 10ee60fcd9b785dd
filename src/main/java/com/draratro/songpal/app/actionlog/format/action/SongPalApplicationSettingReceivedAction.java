package com.draratro.songpal.app.actionlog.format.action;

/**
 * Differs from its siblings only in g0, which returns 8009.
 */
public class SongPalApplicationSettingReceivedAction extends SongPalApplicationSettingActionBase<SongPalApplicationSettingReceivedAction> {
    @Override
    public int g0() {
        return 8009;
    }
}
