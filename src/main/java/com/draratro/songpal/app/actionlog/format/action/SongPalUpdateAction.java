package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class SongPalUpdateAction extends ActionLog.Action<SongPalUpdateAction> {
    private enum Key implements CSXActionLogField.Key{
        id,
        beginIndex,
        endIndex,
        totalNumber,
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
        // Only id has its second argument true; the three integer keys each run from 0 to
        // Integer.MAX_VALUE.
        restrictions = new CSXActionLogField.Restriction[] {
                new CSXActionLogField.RestrictionString(Key.id, true, null, 1, 64),
                new CSXActionLogField.RestrictionInteger(Key.beginIndex, false, 0, Integer.MAX_VALUE),
                new CSXActionLogField.RestrictionInteger(Key.endIndex, false, 0, Integer.MAX_VALUE),
                new CSXActionLogField.RestrictionInteger(Key.totalNumber, false, 0, Integer.MAX_VALUE),
        };
    }



    public SongPalUpdateAction() {
        super(restrictions);
    }

    /**
     * Returns 9027.
     */
    @Override
    public int getActionTypeId() {
        return 9027;
    }

    /**
     * Each index is bounded on its own; nothing here checks beginIndex, endIndex and totalNumber
     * against each other.
     */
    public SongPalUpdateAction setBeginIndex(Integer val) {
        setInteger(Key.beginIndex, val);
        return this;
    }

    public SongPalUpdateAction setEndIndex(Integer val) {
        setInteger(Key.endIndex, val);
        return this;
    }

    public SongPalUpdateAction setId(String val) {
        setString(Key.id, val);
        return this;
    }

    public SongPalUpdateAction setTotalNumber(Integer val) {
        setInteger(Key.totalNumber, val);
        return this;
    }
}
