package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class SongPalRequestReviewAction extends ActionLog.Action<SongPalRequestReviewAction> {
    private enum Key implements CSXActionLogField.Key{
        eventId,
        trigger,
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
        // trigger has the tightest upper bound among these classes, 32; eventId keeps the usual
        // 128.
        restrictions = new CSXActionLogField.Restriction[] {
                new CSXActionLogField.RestrictionString(Key.eventId, false, null, 1, 128),
                new CSXActionLogField.RestrictionString(Key.trigger, false, null, 1, 32),
        };
    }



    public SongPalRequestReviewAction() {
        super(restrictions);
    }

    /**
     * Returns 8026.
     */
    @Override
    public int getActionTypeId() {
        return 8026;
    }

    /**
     * Setters return this for chaining.
     */
    public SongPalRequestReviewAction setEventId(String val) {
        setString(Key.eventId, val);
        return this;
    }

    public SongPalRequestReviewAction setTrigger(String val) {
        setString(Key.trigger, val);
        return this;
    }
}
