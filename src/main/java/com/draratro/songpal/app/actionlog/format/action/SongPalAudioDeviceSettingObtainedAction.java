package com.draratro.songpal.app.actionlog.format.action;

/**
 * Differs from its siblings only in getActionTypeId, which returns 8004.
 */
public class SongPalAudioDeviceSettingObtainedAction extends SongPalAudioDeviceSettingActionBase<SongPalAudioDeviceSettingObtainedAction> {
    @Override
    public int getActionTypeId() {
        return 8004;
    }
}
