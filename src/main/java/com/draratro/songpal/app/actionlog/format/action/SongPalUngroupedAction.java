package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class SongPalUngroupedAction extends ActionLog.Action<SongPalUngroupedAction> {
    private enum Key implements CSXActionLogField.Key{
        protocol,
        eventId,
        ;

        /**
         * The recorded key is the constant's name, so renaming a constant changes it.
         */
        @Override
        public String getKeyName() {
            return name();
        }
    }

    private static final CSXActionLogField.Restriction[] restrictions;
    static {
        // protocol is bounded 1 to 64, eventId 1 to 128.
        restrictions = new CSXActionLogField.Restriction[] {
                new CSXActionLogField.RestrictionString(Key.protocol, false, null, 1, 64),
                new CSXActionLogField.RestrictionString(Key.eventId, false, null, 1, 128),
        };
    }

    public SongPalUngroupedAction() {
        super(restrictions);
    }

    /**
     * Returns 9020; SongPalUngroupAction has the same keys and returns 9019.
     */
    @Override
    public int getActionTypeId() {
        return 9020;
    }

    public SongPalUngroupedAction setEventId(String val) {
        setString(Key.eventId, val);
        return this;
    }

    public SongPalUngroupedAction setProtocol(String val) {
        setString(Key.protocol, val);
        return this;
    }
}
