package com.draratro.songpal.app.actionlog.format.action;

/**
 * Differs from its siblings only in g0, which returns 8005.
 */
public class SongPalAudioDeviceSettingChangingAction extends SongPalAudioDeviceSettingActionBase<SongPalAudioDeviceSettingChangingAction> {
    @Override
    public int g0() {
        return 8005;
    }
}
