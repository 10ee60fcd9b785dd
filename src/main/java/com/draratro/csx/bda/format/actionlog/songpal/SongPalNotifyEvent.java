/*
 * Notify action-log record whose contents are typed as event content holding
 * SongPalEventContentInfo; only getActionTypeId is overridden, so both action and contents keep
 * their inherited handling.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.content.EventContent;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalNotifyAction;
import com.draratro.csx.bda.format.actionlog.songpal.content.SongPalEventContentInfo;

public class SongPalNotifyEvent
        extends ActionLog<SongPalNotifyAction, Contents<EventContent<SongPalEventContentInfo>>> {

    /**
     * アクションのタイプIDを返します。
     *
     * @return アクションタイプID
     */
    @Override
    public Integer getActionTypeId() {
        // Yields the NOTIFY value, the same for every instance.
        return ActionTypeId.NOTIFY.getValue();
    }

}
