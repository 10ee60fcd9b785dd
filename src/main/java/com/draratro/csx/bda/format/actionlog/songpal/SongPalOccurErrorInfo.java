/*
 * Error-occurrence action-log record whose contents are typed as SongPalErrorInfoContent of
 * SongPalErrorInfoContentInfo; it overrides only the type ID, leaving the inherited setters for
 * action and contents in force.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalOccurAction;
import com.draratro.csx.bda.format.actionlog.songpal.content.SongPalErrorInfoContent;
import com.draratro.csx.bda.format.actionlog.songpal.content.SongPalErrorInfoContentInfo;

public class SongPalOccurErrorInfo 
	extends ActionLog<SongPalOccurAction, Contents<SongPalErrorInfoContent<SongPalErrorInfoContentInfo>>> {

    /**
     * Yields the OCCUR value for every instance.
     */
    @Override
    public Integer getActionTypeId() {
        return ActionTypeId.OCCUR.getValue();
    }
}
