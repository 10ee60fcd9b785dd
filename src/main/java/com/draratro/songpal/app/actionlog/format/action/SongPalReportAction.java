package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class SongPalReportAction extends ActionLog.Action<SongPalReportAction> {
    private enum Key implements CSXActionLogField.Key{
        id,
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
        // id is a string bounded 1 to 128, unlike the long id in the playlist action.
        restrictions = new CSXActionLogField.Restriction[] {
                new CSXActionLogField.RestrictionString(Key.id, false, null, 1, 128),
        };
    }



    public SongPalReportAction() {
        super(restrictions);
    }

    /**
     * 1009 is the only number here outside the 8000 and 9000 ranges.
     */
    @Override
    public int getActionTypeId() {
        return 1009;
    }

    public SongPalReportAction setId(String val) {
        setString(Key.id, val);
        return this;
    }
}
