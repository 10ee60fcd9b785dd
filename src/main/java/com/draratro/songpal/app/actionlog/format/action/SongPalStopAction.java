package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class SongPalStopAction extends ActionLog.Action<SongPalStopAction> {
    private enum Key implements CSXActionLogField.Key{
        duration,
        ;

        @Override
        public String getKeyName() {
            return name();
        }
    }

    private static final CSXActionLogField.Restriction[] restrictions;
    static {
        // duration spans the whole long range, negatives included, and its second argument is
        // true.
        restrictions = new CSXActionLogField.Restriction[] {
                new CSXActionLogField.RestrictionLong(Key.duration, true, Long.MIN_VALUE, Long.MAX_VALUE),
        };
    }

    public SongPalStopAction() {
        super(restrictions);
    }

    @Override
    public int getActionTypeId() {
        return 9005;
    }

    /**
     * Takes a boxed Long to match the long restriction on duration.
     */
    public SongPalStopAction setDuration(Long val) {
        setLong(Key.duration, val);
        return this;
    }
}
