/*
 * A concrete action with three string keys filled through chained setters. The public constructor
 * passes the static three-entry restriction array to the superclass. Each setter stores one string
 * under its Key and returns this, so setProtocol(p).setFeature(f).setEventId(e) fills the whole
 * action.
 */
package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

/**
 * getActionTypeId returns 9024. It extends the connected action's keys with eventId, and all three flags are
 * false.
 */
public class SongPalConnectedGroupAction extends ActionLog.Action<SongPalConnectedGroupAction> {
    /**
     * feature keeps the 32 ending it has in the connected action, and eventId takes the same
     * false, 1, 128 arguments as every eventId restriction in this package.
     */
    private static final CSXActionLogField.Restriction[] restrictions = {
            new CSXActionLogField.RestrictionString(Key.protocol, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(Key.feature, false, null, 1, 32),
            new CSXActionLogField.RestrictionString(Key.eventId, false, null, 1, 128)
    };

    public SongPalConnectedGroupAction() {
        super(restrictions);
    }

    @Override
    public int getActionTypeId() {
        return 9024;
    }

    public SongPalConnectedGroupAction setEventId(String eventId) {
        setString(Key.eventId, eventId);
        // Returning this lets the three setters be chained in any order.
        return this;
    }

    public SongPalConnectedGroupAction setFeature(String feature) {
        setString(Key.feature, feature);
        return this;
    }

    public SongPalConnectedGroupAction setProtocol(String protocol) {
        setString(Key.protocol, protocol);
        return this;
    }

    private enum Key implements CSXActionLogField.Key {
        protocol,
        feature,
        eventId;

        @Override
        public String getKeyName() {
            // The key strings are the constant names, protocol, feature and eventId.
            return name();
        }
    }
}
