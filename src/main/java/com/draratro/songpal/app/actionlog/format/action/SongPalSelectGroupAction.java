package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class SongPalSelectGroupAction  extends ActionLog.Action<SongPalSelectGroupAction> {
    private enum Key implements CSXActionLogField.Key{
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
        // eventId is the only key, bounded 1 to 128.
        restrictions = new CSXActionLogField.Restriction[] {
                new CSXActionLogField.RestrictionString(Key.eventId, false, null, 1, 128),
        };
    }



    public SongPalSelectGroupAction() {
        super(restrictions);
    }

    /**
     * Returns 9022, as against 9012 for SongPalSelectAction.
     */
    @Override
    public int getActionTypeId() {
        return 9022;
    }

    public SongPalSelectGroupAction setEventId(final String val) {
        setString(Key.eventId, val);
        return this;
    }
}
