/*
 * Number-of-files action-log record: it takes a SongPalNumberOfFilesAction through the inherited
 * action setter, reports the NUMBER_OF_FILES type ID, and ignores any contents.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalNumberOfFilesAction;

public class SongPalNumberOfFiles extends ActionLog<SongPalNumberOfFilesAction, Contents<Content<?>>> {

    /**
     * Empty body, so a contents argument is dropped rather than stored on the record.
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
        return ActionTypeId.NUMBER_OF_FILES.getValue();
    }

}
