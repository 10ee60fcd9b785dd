/*
 * Builds a content record carrying two string fields, eventId and messageId, under content type
 * 1009. The constructor passes the shared restriction table to ActionLog.ContentInfo. Each setter
 * writes one field through setString and returns this for chaining.
 */
package com.draratro.songpal.app.actionlog.format.content;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class SongPalEventContentInfo extends ActionLog.ContentInfo<SongPalEventContentInfo> {
    /**
     * Both entries take the same arguments, so the two fields are held to identical limits, and
     * the array is static and shared by every instance.
     */
    private static final CSXActionLogField.Restriction[] RESTRICTIONS = {
            new CSXActionLogField.RestrictionString(Key.eventId, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(Key.messageId, false, null, 1, 64),
    };

    public SongPalEventContentInfo() {
        super(RESTRICTIONS);
    }

    @Override
    public int getContentTypeId() {
        return 1009;
    }

    public SongPalEventContentInfo setEventId(String eventId) {
        setString(Key.eventId, eventId);
        return this;
    }

    public SongPalEventContentInfo setMessageId(String messageId) {
        setString(Key.messageId, messageId);
        return this;
    }

    private enum Key implements CSXActionLogField.Key {
        eventId,
        messageId,
        ;
        /**
         * The key strings come from name(). Renaming eventId or messageId changes the strings getKeyName()
         * returns.
         */
        @Override
        public String getKeyName() {
            return name();
        }
    }
}
