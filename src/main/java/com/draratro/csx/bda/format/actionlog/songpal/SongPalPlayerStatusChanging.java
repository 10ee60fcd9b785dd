/*
 * Player-status-changing action-log record: the action is a SongPalPlayerStatusChangingAction,
 * setContents is emptied, and getActionTypeId reports PLAYER_STATUS_CHANGING for every instance.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalPlayerStatusChangingAction;

public class SongPalPlayerStatusChanging
        extends ActionLog<SongPalPlayerStatusChangingAction, Contents<Content<?>>> {

    /**
     * Empty override, so contents passed in never reach the record.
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
        return ActionTypeId.PLAYER_STATUS_CHANGING.getValue();
    }

}
