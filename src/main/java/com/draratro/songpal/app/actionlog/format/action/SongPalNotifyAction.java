package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

/**
 * Name: SongPalNotify
 * Function: この Actionは、通知から起動時のActionを推定するための処理として定義。
 */
public class SongPalNotifyAction extends ActionLog.Action<SongPalNotifyAction> {
    /**
     * The integer range is 0 to 1 inclusive, so notifyFrom takes exactly two values. The false
     * flag matches "Can not be null".
     */
    private static final CSXActionLogField.Restriction[] restrictions = {
            //  notify_from
            new CSXActionLogField.RestrictionInteger(Key.notifyFrom, false, 0, 1),
    };

    /** Action Parameter */
    private static enum Key implements CSXActionLogField.Key {
        //  通知の種類
        notifyFrom
        ;

        @Override
        public String getKeyName() {
            return this.name();
        }

    }

    public SongPalNotifyAction() {
        super(restrictions);
    }

    /** 1014 */
    @Override
    public int getActionTypeId() {
        return 1014;
    }

    /**
     * notify from.
     *
     * @param notifyFrom Range:0~1, Default Value: null, Can not be null.
     * @return this
     */
    public SongPalNotifyAction setNotifyFrom(Integer notifyFrom) {
        // The parameter is a boxed Integer, so null compiles here even though the documented rule
        // forbids it.
        setInteger(Key.notifyFrom, notifyFrom);
        return this;
    }
}
