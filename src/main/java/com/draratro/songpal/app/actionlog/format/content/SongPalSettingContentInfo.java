/*
 * Builds a content record with two string fields, id and result, under content type 1004. The
 * constructor gives ActionLog.ContentInfo the shared two-entry restriction table. setId and
 * setResult write the values through setString and return this, so the calls chain.
 */
package com.draratro.songpal.app.actionlog.format.content;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class SongPalSettingContentInfo extends ActionLog.ContentInfo<SongPalSettingContentInfo> {
    /**
     * result's entry carries 256 where id's carries 128; both entries pass false and a null third
     * argument.
     */
    private static final CSXActionLogField.Restriction[] RESTRICTIONS = {
            new CSXActionLogField.RestrictionString(Key.id, false, null, 1, 128),
            new CSXActionLogField.RestrictionString(Key.result, false, null, 1, 256),
    };

    public SongPalSettingContentInfo() {
        super(RESTRICTIONS);
    }

    @Override
    public int getContentTypeId() {
        return 1004;
    }

    public SongPalSettingContentInfo setId(String id) {
        setString(Key.id, id);
        return this;
    }

    public SongPalSettingContentInfo setResult(String result) {
        setString(Key.result, result);
        return this;
    }

    private enum Key implements CSXActionLogField.Key {
        id,
        result,
        ;
        /**
         * getKeyName() returns name(), so id and result are reported under exactly those spellings, and
         * renaming either constant changes the key.
         */
        @Override
        public String getKeyName() {
            return name();
        }
    }
}
