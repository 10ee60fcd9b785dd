package com.draratro.songpal.app.actionlog.format.action;

public class SongPalSoundSettingReceivedAction extends SongPalSoundSettingActionBase<SongPalSoundSettingReceivedAction> {
    /**
     * Uses the base's keys; only the returned number 9032 differs.
     */
    @Override
    public int getActionTypeId() {
        return 9032;
    }
}
