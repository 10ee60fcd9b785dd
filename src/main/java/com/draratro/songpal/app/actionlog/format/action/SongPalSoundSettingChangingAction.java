package com.draratro.songpal.app.actionlog.format.action;

public class SongPalSoundSettingChangingAction extends SongPalSoundSettingActionBase<SongPalSoundSettingChangingAction> {
    /**
     * Uses the base's keys; only the returned number 9034 differs.
     */
    @Override
    public int getActionTypeId() {
        return 9034;
    }
}
