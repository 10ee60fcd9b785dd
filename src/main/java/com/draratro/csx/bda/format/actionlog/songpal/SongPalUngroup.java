/*
 * Ungroup action-log record typed with SongPalUngroupAction; it reports the SONGPAL_UNGROUP type
 * ID and refuses contents, so only the action carries data in.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalUngroupAction;

public class SongPalUngroup extends ActionLog<SongPalUngroupAction, Contents<Content<?>>> {
    /**
     * Empty body, so any contents argument is dropped.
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
        return ActionTypeId.SONGPAL_UNGROUP.getValue();
    }

}
