package com.draratro.songpal.app.actionlog.format.action;

/**
 * Differs from its siblings only in getActionTypeId, which returns 8003.
 */
public class SongPalAudioDeviceSettingRecievedAction extends SongPalAudioDeviceSettingActionBase<SongPalAudioDeviceSettingRecievedAction> {
    @Override
    public int getActionTypeId() {
        return 8003;
    }
}
