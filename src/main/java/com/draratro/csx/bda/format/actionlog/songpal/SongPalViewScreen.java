/*
 * Defines the action log record for a screen view, pairing a SongPalViewAction with an untyped
 * contents slot. Contents passed to setContents are dropped by its empty override.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalViewAction;

public class SongPalViewScreen extends ActionLog<SongPalViewAction, Contents<Content<?>>> {

    /**
     * アクションタイプIDに紐付いたアクションタイプを返します。
     *
     * @return アクションタイプ
     */
    @Override
    public Integer getActionTypeId() {
        // Uses the VIEW_SCREEN constant rather than a SONGPAL_ one, so this record shares its type
        // ID with any other log class returning that constant.
        return ActionTypeId.VIEW_SCREEN.getValue();
    }
    
    /**
     * このクラスでは何もしない。
     */
    @Deprecated
    @Override
    public void setContents(Contents<Content<?>> contents) {
    }
}
