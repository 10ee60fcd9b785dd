package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

/**
 * Name: SongPalNumberOfFiles
 * <p>
 * Function: Failed
 *            The number of album art for upload
 *          Success
 *            The number of files transmitted by acquiring files.
 * </p>
 */
public class SongPalNumberOfFilesAction extends ActionLog.Action<SongPalNumberOfFilesAction> {
    /**
     * num accepts 0 to Integer.MAX_VALUE (2147483647), so a negative count falls outside the
     * range. eventId is 1 to 128 characters.
     */
    private static final CSXActionLogField.Restriction[] restrictions = {
            //  event_id
            new CSXActionLogField.RestrictionString(Key.eventId, false, null, 1, 128),
            //  num
            new CSXActionLogField.RestrictionInteger(Key.num, false, 0, Integer.MAX_VALUE)
    };

    /** Action Parameter */
    private enum Key implements CSXActionLogField.Key {
        //  Eventを識別のため、必須。
        eventId,
        //  num
        num
        ;

        /**
         * Nested enums are implicitly static, so leaving out static here changes nothing compared
         * with the sibling classes.
         */
        @Override
        public String getKeyName() {
            return this.name();
        }

    }

    public SongPalNumberOfFilesAction() {
        super(restrictions);
    }

    /** 9035  */
    @Override
    public int getActionTypeId() {
        // Fixed action number for this class; no other action in this package returns 9035.
        return 9035;
    }

    /**
     * A unique ID used to identify either Result
     * To show the number and event execution result of the number of Albumarts.
     *
     * @param eventId Max Length:128 , Default Value: null, Can not be null.
     * @return this
     */
    public SongPalNumberOfFilesAction setEventId(String eventId) {
        setString(Key.eventId, eventId);
        return this;
    }

    /**
     * num
     *
     * @param num Range:0~2147483647 , Default Value: null, Can not be null.
     * @return this
     */
    public SongPalNumberOfFilesAction setNum(Integer num) {
        setInteger(Key.num, num);
        return this;
    }
}
