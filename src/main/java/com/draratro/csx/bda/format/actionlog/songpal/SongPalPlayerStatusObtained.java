/*
 * Player-status-obtained action-log record typed with SongPalPlayerStatusObtainedAction; contents
 * given to setContents are discarded and the record reports the PLAYER_STATUS_OBTAINED type ID.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalPlayerStatusObtainedAction;

public class SongPalPlayerStatusObtained
        extends ActionLog<SongPalPlayerStatusObtainedAction, Contents<Content<?>>> {

    /**
     * Empty body, so any contents argument is dropped.
     */
    @Override
    @Deprecated
    public void setContents(Contents<Content<?>> ct) {
    }

    /**
     * @inheritDoc
     */
    @Override
    public Integer getActionTypeId() {
        // Constant per class: every instance reports the same PLAYER_STATUS_OBTAINED value.
        return ActionTypeId.PLAYER_STATUS_OBTAINED.getValue();
    }

}
