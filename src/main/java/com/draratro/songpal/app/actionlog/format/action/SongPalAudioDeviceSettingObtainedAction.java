package com.draratro.songpal.app.actionlog.format.action;

/**
 * Differs from its siblings only in g0, which returns 8004.
 */
public class SongPalAudioDeviceSettingObtainedAction extends SongPalAudioDeviceSettingActionBase<SongPalAudioDeviceSettingObtainedAction> {
    @Override
    public int g0() {
        return 8004;
    }
}
