/*
 * Sound-setting-changing action-log record: its action is a SongPalSoundSettingChangingAction,
 * setContents is emptied so contents are ignored, and getActionTypeId returns the
 * SOUND_SETTING_CHANGING value.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalSoundSettingChangingAction;

public class SongPalSoundSettingChanging
        extends ActionLog<SongPalSoundSettingChangingAction, Contents<Content<?>>> {

    /**
     * Qualified Content matches the import, so this overrides; the empty body drops any contents.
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
        return ActionTypeId.SOUND_SETTING_CHANGING.getValue();
    }

}
