/*
 * Content subtype that marks its generic info object with the SongPal music-metadata type id from
 * ContentTypeId.
 */
package com.draratro.csx.bda.format.actionlog.songpal.content;

import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.ContentTypeId;

public class SongPalMusicMetaContent<INFO_CLASS> extends Content<INFO_CLASS> {

    @Override
    public Integer getTypeId() {
        return ContentTypeId.SONGPAL_MUSIC_META.getValue();
    }
}
