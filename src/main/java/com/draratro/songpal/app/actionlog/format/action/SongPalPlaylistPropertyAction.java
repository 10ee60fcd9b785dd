package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

/**
 * Setters return this so calls can be chained.
 */
public class SongPalPlaylistPropertyAction extends ActionLog.Action<SongPalPlaylistPropertyAction> {
    private enum Key implements CSXActionLogField.Key{
        created,
        eventId,
        id,
        name,
        num,
        type,
        updated;

        /**
         * The recorded key is the constant's name, so renaming a constant changes the key string.
         */
        @Override
        public String getKeyName() {
            return name();
        }
    }

    private static final CSXActionLogField.Restriction[] restrictions;
    static {
        // One restriction per key, in enum order; each setter's parameter type (Long, Integer or
        // String) matches its key's restriction type.
        restrictions = new CSXActionLogField.Restriction[] {
                new CSXActionLogField.RestrictionLong(Key.created, false, 0, Long.MAX_VALUE),
                new CSXActionLogField.RestrictionString(Key.eventId, false, null, 1, 128),
                new CSXActionLogField.RestrictionLong(Key.id, false, 0, Long.MAX_VALUE),
                new CSXActionLogField.RestrictionString(Key.name, false, null, 1, 256),
                new CSXActionLogField.RestrictionInteger(Key.num, false, 0, Integer.MAX_VALUE),
                new CSXActionLogField.RestrictionString(Key.type, false, null, 1, 128),
                new CSXActionLogField.RestrictionLong(Key.updated, false, 0, Long.MAX_VALUE),
        };
    }

    public SongPalPlaylistPropertyAction() {
        super(restrictions);
    }

    /**
     * Returns 8000, a number no other action class here returns.
     */
    @Override
    public int getActionTypeId() {
        return 8000;
    }

    public SongPalPlaylistPropertyAction setCreated(Long val) {
        setLong(Key.created, val);
        return this;
    }

    public SongPalPlaylistPropertyAction setEventId(String val) {
        setString(Key.eventId, val);
        return this;
    }

    public SongPalPlaylistPropertyAction setId(Long val) {
        setLong(Key.id, val);
        return this;
    }

    public SongPalPlaylistPropertyAction setName(String val) {
        setString(Key.name, val);
        return this;
    }

    public SongPalPlaylistPropertyAction setNum(Integer val) {
        setInteger(Key.num, val);
        return this;
    }

    public SongPalPlaylistPropertyAction setType(String val) {
        setString(Key.type, val);
        return this;
    }

    public SongPalPlaylistPropertyAction setUpdated(Long val) {
        setLong(Key.updated, val);
        return this;
    }
}
