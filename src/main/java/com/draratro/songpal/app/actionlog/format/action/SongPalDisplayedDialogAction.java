/*
 * A concrete action with two string keys, eventId and targetId, filled through chained setters.
 * The public constructor passes the static restriction array to the superclass. Each setter stores
 * its string under its Key and returns this.
 */
package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

/**
 * Same keys as SongPalClickAction, listed in the other order; getActionTypeId returns 8002.
 */
public class SongPalDisplayedDialogAction extends ActionLog.Action<SongPalDisplayedDialogAction> {
    /**
     * targetId is built with true and eventId with false, the same flags the click action gives
     * these keys.
     */
    private static final CSXActionLogField.Restriction[] restrictions = {
            new CSXActionLogField.RestrictionString(Key.eventId, false, null, 1, 128),
            new CSXActionLogField.RestrictionString(Key.targetId, true, null, 1, 64)
    };

    public SongPalDisplayedDialogAction() {
        super(restrictions);
    }

    @Override
    public int getActionTypeId() {
        return 8002;
    }

    public SongPalDisplayedDialogAction setEventId(String eventId) {
        setString(Key.eventId, eventId);
        return this;
    }

    public SongPalDisplayedDialogAction setTargetId(String targetId) {
        setString(Key.targetId, targetId);
        // Returning this lets setEventId and setTargetId be chained in either order.
        return this;
    }

    private enum Key implements CSXActionLogField.Key {
        eventId,
        targetId;

        @Override
        public String getKeyName() {
            // The key strings are the constant names, eventId and targetId.
            return name();
        }
    }
}
