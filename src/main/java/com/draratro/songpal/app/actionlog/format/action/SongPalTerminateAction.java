package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.CSXActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

/**
 * Extends CSXActionLog.Terminate, passes its restrictions through setRestrictions rather than super, and has no
 * getActionTypeId override.
 */
public class SongPalTerminateAction extends CSXActionLog.Terminate {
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
        // Same duration restriction as SongPalStopAction: the full long range, flagged true.
        restrictions = new CSXActionLogField.Restriction[] {
                new CSXActionLogField.RestrictionLong(Key.duration, true, Long.MIN_VALUE, Long.MAX_VALUE),
        };
    }

    public SongPalTerminateAction() {
        setRestrictions(restrictions);
    }

    public SongPalTerminateAction setDuration(Long val) {
        setLong(Key.duration, val);
        return this;
    }
}
