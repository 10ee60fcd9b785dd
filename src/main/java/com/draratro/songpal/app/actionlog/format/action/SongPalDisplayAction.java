/*
 * A concrete action with two string keys, deviceFunctionId and eventId, filled through chained
 * setters. The public constructor passes the static restriction array to the superclass. Each
 * setter stores its string under its Key and returns this.
 */
package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

/**
 * getActionTypeId returns 9006.
 */
public class SongPalDisplayAction extends ActionLog.Action<SongPalDisplayAction> {
    /**
     * Both restrictions are built with false; deviceFunctionId ends in 64 and eventId in 128.
     */
    private static final CSXActionLogField.Restriction[] restrictions = {
            new CSXActionLogField.RestrictionString(Key.deviceFunctionId, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(Key.eventId, false, null, 1, 128)
    };

    public SongPalDisplayAction() {
        super(restrictions);
    }

    @Override
    public int getActionTypeId() {
        return 9006;
    }

    public SongPalDisplayAction setDeviceFunctionId(String deviceFunctionId) {
        setString(Key.deviceFunctionId, deviceFunctionId);
        // Returning this lets setDeviceFunctionId and setEventId be chained in either order.
        return this;
    }

    public SongPalDisplayAction setEventId(String eventId) {
        setString(Key.eventId, eventId);
        return this;
    }

    private enum Key implements CSXActionLogField.Key {
        deviceFunctionId,
        eventId;

        @Override
        public String getKeyName() {
            // The key strings are the constant names, deviceFunctionId and eventId.
            return name();
        }
    }
}
