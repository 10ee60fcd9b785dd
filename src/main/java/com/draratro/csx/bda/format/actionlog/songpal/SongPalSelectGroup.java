/*
 * Group-selection action-log record with neither action nor contents settable: both setters are
 * emptied, and the record carries only its SONGPAL_SELECT_GROUP type ID.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.Contents;

public class SongPalSelectGroup extends ActionLog<Object, Contents<Content<?>>> {

    /**
     * Empty body: the Object action slot gets no value here.
     */
    @Override
    @Deprecated
    public void setAction(Object ti) {
    }

    /**
     * Also empty, so contents passed in are dropped.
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
        return ActionTypeId.SONGPAL_SELECT_GROUP.getValue();
    }

}
