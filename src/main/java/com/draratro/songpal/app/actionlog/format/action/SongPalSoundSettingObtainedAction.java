package com.draratro.songpal.app.actionlog.format.action;

public class SongPalSoundSettingObtainedAction extends SongPalSoundSettingActionBase<SongPalSoundSettingObtainedAction> {
    /**
     * Uses the base's keys; only the returned number 9033 differs.
     */
    @Override
    public int getActionTypeId() {
        return 9033;
    }
}
