/*
 * A concrete action with two string keys, id and eventId, filled through chained setters. The
 * public constructor passes the static restriction array to the superclass. Each setter stores its
 * string under its Key and returns this.
 */
package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

/**
 * getActionTypeId returns 9007.
 */
public class SongPalDiscoverAction extends ActionLog.Action<SongPalDiscoverAction> {
    /**
     * id's restriction is built with true and eventId's with false.
     */
    private static final CSXActionLogField.Restriction[] restrictions = {
            new CSXActionLogField.RestrictionString(Key.id, true, null, 1, 64),
            new CSXActionLogField.RestrictionString(Key.eventId, false, null, 1, 128)
    };

    public SongPalDiscoverAction() {
        super(restrictions);
    }

    @Override
    public int getActionTypeId() {
        return 9007;
    }

    public SongPalDiscoverAction setEventId(String eventId) {
        setString(Key.eventId, eventId);
        return this;
    }

    public SongPalDiscoverAction setId(String id) {
        setString(Key.id, id);
        // Returning this lets setId and setEventId be chained in either order.
        return this;
    }

    private enum Key implements CSXActionLogField.Key {
        id,
        eventId;

        @Override
        public String getKeyName() {
            // The key strings are the constant names, id and eventId.
            return name();
        }
    }
}
