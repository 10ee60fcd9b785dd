/*
 * Builds a content record holding a single string field, protocol, tagged with content type 9006,
 * an id distinct from those of the other content classes beside it. The constructor gives the
 * superclass its one-entry restriction table, and setProtocol stores the value under Key.protocol.
 */
package com.draratro.songpal.app.actionlog.format.content;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class SongPalErrorInfoContentInfo extends ActionLog.ContentInfo<SongPalErrorInfoContentInfo> {
    private static final CSXActionLogField.Restriction[] RESTRICTIONS = {
            new CSXActionLogField.RestrictionString(Key.protocol, false, null, 1, 64),
    };

    public SongPalErrorInfoContentInfo() {
        super(RESTRICTIONS);
    }

    @Override
    public int getContentTypeId() {
        return 9006;
    }

    /**
     * Returns this, so the call can chain onto the constructor expression.
     */
    public SongPalErrorInfoContentInfo setProtocol(String protocol) {
        setString(Key.protocol, protocol);
        return this;
    }

    private enum Key implements CSXActionLogField.Key {
        protocol,
        ;
        /**
         * getKeyName() returns the constant's name, so renaming protocol changes the key string.
         */
        @Override
        public String getKeyName() {
            return name();
        }
    }
}
