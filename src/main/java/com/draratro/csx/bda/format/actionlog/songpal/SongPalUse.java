/*
 * Defines the action log record for a use action, pairing a SongPalUseAction with an untyped
 * contents slot and reporting ActionTypeId.SONGPAL_USE. Its setContents override has an empty
 * body, so contents passed through it are discarded, and the deprecation makes callers see a
 * compiler warning.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalUseAction;

public class SongPalUse extends ActionLog<SongPalUseAction, Contents<Content<?>>> {

    /**
     * アクションタイプIDに紐付いたアクションタイプを返します。
     *
     * @return アクションタイプ
     */
    @Override
    public Integer getActionTypeId() {
        return ActionTypeId.SONGPAL_USE.getValue();
    }
    
    /**
     * このクラスでは何もしない。
     */
    @Deprecated
    @Override
    public void setContents(Contents<Content<?>> contents) {
    }
}
