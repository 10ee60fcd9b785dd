/*
 * Player-status-received action-log record: its action is a SongPalPlayerStatusReceivedAction, its
 * setContents does nothing, and getActionTypeId returns the PLAYER_STATUS_RECEIVED value.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalPlayerStatusReceivedAction;

public class SongPalPlayerStatusReceived extends ActionLog<SongPalPlayerStatusReceivedAction, Contents<Content<?>>> {

    /**
     * Empty override; contents passed here are discarded rather than stored.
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
        return ActionTypeId.PLAYER_STATUS_RECEIVED.getValue();
    }
}
