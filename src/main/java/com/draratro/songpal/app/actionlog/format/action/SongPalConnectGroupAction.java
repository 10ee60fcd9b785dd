/*
 * A concrete action with two string keys filled through chained setters. The public constructor
 * passes the static restriction array to the superclass. Both restrictions are built with false,
 * unlike the connected action, whose protocol uses true.
 */
package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

/**
 * The same protocol key as SongPalConnectAction plus an eventId; getActionTypeId returns 9023.
 */
public class SongPalConnectGroupAction extends ActionLog.Action<SongPalConnectGroupAction> {
    /**
     * The array lists protocol before eventId, the same order as the Key constants.
     */
    private static final CSXActionLogField.Restriction[] restrictions = {
            new CSXActionLogField.RestrictionString(Key.protocol, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(Key.eventId, false, null, 1, 128)
    };

    public SongPalConnectGroupAction() {
        super(restrictions);
    }

    @Override
    public int getActionTypeId() {
        return 9023;
    }

    public SongPalConnectGroupAction setEventId(String eventId) {
        setString(Key.eventId, eventId);
        // Returns this so setEventId and setProtocol can be chained in either order.
        return this;
    }

    public SongPalConnectGroupAction setProtocol(String protocol) {
        setString(Key.protocol, protocol);
        return this;
    }

    private enum Key implements CSXActionLogField.Key {
        protocol,
        eventId;

        @Override
        public String getKeyName() {
            // Returns the constant name, so the stored keys are protocol and eventId.
            return name();
        }
    }
}
