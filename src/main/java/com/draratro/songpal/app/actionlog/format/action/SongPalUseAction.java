package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class SongPalUseAction extends ActionLog.Action<SongPalUseAction> {
    private enum Key implements CSXActionLogField.Key{
        targetId,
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
        // targetId is flagged true while protocol and eventId are false; eventId's upper bound is
        // 128, the others' 64.
        restrictions = new CSXActionLogField.Restriction[] {
                new CSXActionLogField.RestrictionString(Key.targetId, true, null, 1, 64),
                new CSXActionLogField.RestrictionString(Key.protocol, false, null, 1, 64),
                new CSXActionLogField.RestrictionString(Key.eventId, false, null, 1, 128),
        };
    }



    public SongPalUseAction() {
        super(restrictions);
    }

    /**
     * Returns 9015.
     */
    @Override
    public int getActionTypeId() {
        return 9015;
    }

    /**
     * Setters return this for chaining.
     */
    public SongPalUseAction setEventId(String val) {
        setString(Key.eventId, val);
        return this;
    }

    public SongPalUseAction setProtocol(String val) {
        setString(Key.protocol, val);
        return this;
    }

    public SongPalUseAction setTargetId(String val) {
        setString(Key.targetId, val);
        return this;
    }
}
