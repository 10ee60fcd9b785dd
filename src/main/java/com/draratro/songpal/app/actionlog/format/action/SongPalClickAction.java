/*
 * A concrete action with two string keys and a public constructor. The constructor passes the
 * static restriction array to the superclass. Each setter writes one key and returns this, so the
 * action can be built and filled in one chained expression.
 */
package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class SongPalClickAction extends ActionLog.Action<SongPalClickAction> {
    /**
     * targetId is the only key here whose restriction is built with true; eventId uses false, as
     * every eventId restriction in this package does.
     */
    private static final CSXActionLogField.Restriction[] restrictions = {
            new CSXActionLogField.RestrictionString(Key.targetId, true, null, 1, 64),
            new CSXActionLogField.RestrictionString(Key.eventId, false, null, 1, 128)
    };

    public SongPalClickAction() {
        super(restrictions);
    }

    @Override
    public int getActionTypeId() {
        return 1013;
    }

    public SongPalClickAction setEventId(String eventId) {
        setString(Key.eventId, eventId);
        return this;
    }

    public SongPalClickAction setTargetId(String targetId) {
        setString(Key.targetId, targetId);
        // Returning this lets setTargetId and setEventId be chained in either order.
        return this;
    }

    private enum Key implements CSXActionLogField.Key {
        targetId,
        eventId;

        /**
         * Returns name(), so the constant names are the strings getKeyName() yields.
         */
        @Override
        public String getKeyName() {
            return name();
        }
    }
}
