package com.draratro.songpal.app.actionlog.format.action;

/**
 * Differs from its siblings only in getActionTypeId, which returns 8009.
 */
public class SongPalApplicationSettingReceivedAction extends SongPalApplicationSettingActionBase<SongPalApplicationSettingReceivedAction> {
    @Override
    public int getActionTypeId() {
        return 8009;
    }
}
