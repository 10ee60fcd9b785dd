/*
 * Content whose type id is the value of ContentTypeId.EVENT, with the info type given by the type
 * parameter.
 */
package com.draratro.csx.bda.format.actionlog.content;

import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.ContentTypeId;

public class EventContent<INFO_CLASS> extends Content<INFO_CLASS> {

    @Override
    public Integer getTypeId() {
        return ContentTypeId.EVENT.getValue();
    }
}
