/*
 * Action-log record for launching another application: the action is typed as
 * SongPalLaunchOtherApplicationAction and keeps the inherited setter, contents are refused, and
 * the record reports the LAUNCH_OTHER_APPLICATION type ID.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalLaunchOtherApplicationAction;

public class SongPalLaunchOtherApplication extends ActionLog<SongPalLaunchOtherApplicationAction, Contents<Content<?>>> {

    /**
     * Empty override, so any contents passed here are dropped rather than stored.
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
        return ActionTypeId.LAUNCH_OTHER_APPLICATION.getValue();
    }

}
