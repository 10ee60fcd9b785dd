/*
 * Ungrouped action-log record typed with SongPalUngroupedAction; setContents is a no-op and
 * getActionTypeId returns the SONGPAL_UNGROUPED value for every instance.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalUngroupedAction;

public class SongPalUngrouped extends ActionLog<SongPalUngroupedAction, Contents<Content<?>>> {
    /**
     * Qualified Content is the imported type, so this overrides; the argument is discarded.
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
        return ActionTypeId.SONGPAL_UNGROUPED.getValue();
    }

}
