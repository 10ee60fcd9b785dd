package com.draratro.songpal.app.actionlog.format.action;

/**
 * Differs from its siblings only in getActionTypeId, which returns 8005.
 */
public class SongPalAudioDeviceSettingChangingAction extends SongPalAudioDeviceSettingActionBase<SongPalAudioDeviceSettingChangingAction> {
    @Override
    public int getActionTypeId() {
        return 8005;
    }
}
