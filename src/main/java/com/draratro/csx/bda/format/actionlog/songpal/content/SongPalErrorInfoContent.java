package com.draratro.csx.bda.format.actionlog.songpal.content;

import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.ContentTypeId;

/**
 * Content for SongPalErrorInfo events.
 * 
 * @param <INFO_CLASS>
 *            the information keeper.
 */
public class SongPalErrorInfoContent<INFO_CLASS> extends Content<INFO_CLASS> {

    /**
     * Every SongPalErrorInfoContent reports SONGPAL_ERROR_INFO, whatever INFO_CLASS is.
     */
    @Override
    public Integer getTypeId() {
        return ContentTypeId.SONGPAL_ERROR_INFO.getValue();
    }
}
