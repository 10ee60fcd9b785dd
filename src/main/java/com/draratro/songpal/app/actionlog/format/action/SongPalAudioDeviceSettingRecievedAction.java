package com.draratro.songpal.app.actionlog.format.action;

/**
 * Differs from its siblings only in g0, which returns 8003.
 */
public class SongPalAudioDeviceSettingRecievedAction extends SongPalAudioDeviceSettingActionBase<SongPalAudioDeviceSettingRecievedAction> {
    @Override
    public int g0() {
        return 8003;
    }
}
