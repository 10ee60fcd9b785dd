/*
 * Terminate action-log record typed with SongPalTerminateAction; setContents does nothing, and
 * getActionTypeId returns the TERMINATE value for every instance.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalTerminateAction;

public class SongPalTerminate extends ActionLog<SongPalTerminateAction, Contents<Content<?>>> {

    /**
     * Qualified Content matches the imported one, so this overrides; the empty body drops the
     * argument.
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
        return ActionTypeId.TERMINATE.getValue();
    }
}
