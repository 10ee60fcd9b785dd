package com.draratro.csx.bda.format.actionlog.songpal.content;

import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.ContentTypeId;

/**
 * Content for SongPalMDC events.
 *
 * @param <INFO_CLASS>
 *            the information keeper.
 */
public class SongPalMDCContent<INFO_CLASS> extends Content<INFO_CLASS> {

    /**
     * Returns the value of SONGPAL_MDC for every instance, whatever INFO_CLASS is.
     */
    @Override
    public Integer getTypeId() {
        return ContentTypeId.SONGPAL_MDC.getValue();
    }
}
