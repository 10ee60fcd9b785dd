/*
 * Sound-setting-received action-log record: the action is a SongPalSoundSettingReceivedAction,
 * contents are refused by an empty setter, and the record reports SOUND_SETTING_RECEIVED.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalSoundSettingReceivedAction;

public class SongPalSoundSettingReceived
        extends ActionLog<SongPalSoundSettingReceivedAction, Contents<Content<?>>> {

    /**
     * Empty override, so contents passed here are never stored.
     */
    @Override
    @Deprecated
    public void setContents(Contents<Content<?>> ct) {
    }

    /**
     * アクションのタイプIDを返します。
     * 
     * @return アクションタイプID
     */
    @Override
    public Integer getActionTypeId() {
        return ActionTypeId.SOUND_SETTING_RECEIVED.getValue();
    }
}
