/*
 * Play action-log record: the action is a SongPalPlayAction, contents set through setContents are
 * ignored, and the record reports the SONGPAL_PLAY type ID.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalPlayAction;

public class SongPalPlayContent extends ActionLog<SongPalPlayAction, Contents<Content<?>>> {

    /**
     * The fully qualified Content names the same type as the import, so this still overrides; the
     * empty body drops the argument.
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
        return ActionTypeId.SONGPAL_PLAY.getValue();
    }

}
