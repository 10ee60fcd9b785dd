package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.CSXActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

/**
 * Extends CSXActionLog.ScreenView and passes its restrictions through setRestrictions in the constructor rather
 * than super.
 */
public class SongPalViewScreenAction extends CSXActionLog.ScreenView {
    private static final CSXActionLogField.Restriction[] restrictions;
    static {
        // Key here is the private enum at the end of this class; a Java member type can be used
        // before its declaration.
        restrictions = new CSXActionLogField.Restriction[] {
                new CSXActionLogField.RestrictionLong(Key.previousViewingTime, false, Long.MIN_VALUE, Long.MAX_VALUE),
                new CSXActionLogField.RestrictionString(Key.eventId, false, null, 1, 128),
        };
    }

    public SongPalViewScreenAction() {
        setRestrictions(restrictions);
    }

    public SongPalViewScreenAction setEventId(String val) {
        setString(Key.eventId, val);
        return this;
    }

    /**
     * previousViewingTime spans the whole long range, negatives included.
     */
    public SongPalViewScreenAction setPreviousViewingTime(Long val) {
        setLong(Key.previousViewingTime, val);
        return this;
    }

    private enum Key implements CSXActionLogField.Key {
        previousViewingTime,
        eventId,
        ;

        @Override
        public String getKeyName() {
            return name();
        }
    }
}
