/*
 * Sound-setting-obtained action-log record typed with SongPalSoundSettingObtainedAction; it
 * ignores contents passed to setContents and reports the SOUND_SETTING_OBTAINED type ID for every
 * instance.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalSoundSettingObtainedAction;

public class SongPalSoundSettingObtained
        extends ActionLog<SongPalSoundSettingObtainedAction, Contents<Content<?>>> {

    /**
     * Qualified Content is the imported type, so this still overrides; the argument is discarded.
     */
    @Override
    @Deprecated
    public void setContents(Contents<com.draratro.csx.bda.format.actionlog.Content<?>> ct) {
    }

    /**
     * アクションのタイプIDを返します。
     * 
     * @return アクションタイプID
     */
    @Override
    public Integer getActionTypeId() {
        return ActionTypeId.SOUND_SETTING_OBTAINED.getValue();
    }

}
