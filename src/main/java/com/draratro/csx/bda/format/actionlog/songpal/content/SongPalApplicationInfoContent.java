/*
 * Content subtype that tags its generic info object with the SongPal application-info type id,
 * taken from the shared ContentTypeId enum rather than a literal.
 */
package com.draratro.csx.bda.format.actionlog.songpal.content;

import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.ContentTypeId;

/**
 * Content for SongPalApplicationInfo events.
 * 
 * @param <INFO_CLASS>
 *            the information keeper.
 */
public class SongPalApplicationInfoContent<INFO_CLASS> extends Content<INFO_CLASS> {

    @Override
    public Integer getTypeId() {
        return ContentTypeId.SONGPAL_APPLICATION_INFO.getValue();
    }
}
