/*
 * Defines the action log record for a voice search, pairing a SongPalVoiceSearchAction with an
 * untyped contents slot and reporting ActionTypeId.SONGPAL_VOICE_SEARCH. Its setContents override
 * is empty and deprecated, so contents given through it are discarded.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalVoiceSearchAction;

public class SongPalVoiceSearch extends ActionLog<SongPalVoiceSearchAction, Contents<Content<?>>> {

    /**
     * アクションタイプIDに紐付いたアクションタイプを返します。
     *
     * @return アクションタイプ
     */
    @Override
    public Integer getActionTypeId() {
        return ActionTypeId.SONGPAL_VOICE_SEARCH.getValue();
    }
    
    /**
     * このクラスでは何もしない。
     */
    @Deprecated
    @Override
    public void setContents(Contents<Content<?>> contents) {
    }
}
