/*
 * Launch action-log record that reports the LAUNCH type ID and overrides both setAction and
 * setContents with empty bodies, so neither an action nor contents can be stored through them.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.Contents;

public class SongPalLaunch extends ActionLog<Object, Contents<Content<?>>> {

    /**
     * Empty body: the argument is dropped, so the Object action slot gets no value through this
     * method.
     */
    @Override
    @Deprecated
    public void setAction(Object ti) {
    }

    /**
     * Also empty, so contents passed here are discarded.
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
        return ActionTypeId.LAUNCH.getValue();
    }

}
