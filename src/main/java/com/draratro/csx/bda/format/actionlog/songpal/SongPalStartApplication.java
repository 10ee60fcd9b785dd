/*
 * Application-start action-log record that accepts neither action nor contents: both setters are
 * emptied, leaving only the SONGPAL_START type ID.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.Contents;

public class SongPalStartApplication extends ActionLog<Object, Contents<Content<?>>> {

    /**
     * Empty body; contents passed in are dropped.
     */
    @Override
    @Deprecated
    public void setContents(Contents<com.draratro.csx.bda.format.actionlog.Content<?>> ct) {
    }

    /**
     * Also empty, so the Object action slot gets no value here.
     */
    @Override
    @Deprecated
    public void setAction(Object ti) {
    }

    /**
     * アクションのタイプIDを返します。
     * 
     * @return アクションタイプID
     */
    @Override
    public Integer getActionTypeId() {
        return ActionTypeId.SONGPAL_START.getValue();
    }

}
