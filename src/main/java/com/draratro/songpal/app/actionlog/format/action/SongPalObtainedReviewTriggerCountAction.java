package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

/**
 * Name: SongPalObtainedReviewTriggerCount
 * <p>
 * Function: Reviewダイアログ表示トリガーを受信時のイベント
 * </p>
 */
public class SongPalObtainedReviewTriggerCountAction extends ActionLog.Action<SongPalObtainedReviewTriggerCountAction> {
    /**
     * Both counters accept 0 to 2147483647, so a negative count falls outside the range. eventId
     * is 1 to 128 characters.
     */
    private static final CSXActionLogField.Restriction[] restrictions = {
            //  eventid
            new CSXActionLogField.RestrictionString(Key.eventId, false, null, 1, 128),
            // this_mobile_count
            new CSXActionLogField.RestrictionInteger(Key.thisMobileCount, false, 0, Integer.MAX_VALUE),
            //   dashboard_count
            new CSXActionLogField.RestrictionInteger(Key.dashboardCount, false, 0, Integer.MAX_VALUE),
    };

    /** Action Parameter */
    private static enum Key implements CSXActionLogField.Key {
        //  それぞれの名前の通りの数値
        eventId,
        /**
         * The comment above covers this constant and dashboardCount. The trailing comma before ";"
         * is legal Java.
         */
        thisMobileCount,
        dashboardCount,
        ;

        @Override
        public String getKeyName() {
            return this.name();
        }

    }

    public SongPalObtainedReviewTriggerCountAction() {
        super(restrictions);
    }

    /** 8027 */
    @Override
    public int getActionTypeId() {
        // Fixed action number for this class; no other action in this package returns 8027.
        return 8027;
    }



    /**
     * Eventを識別するための一意なID。
     *
     * @param eventId Max Length:128 , Default Value: null, Can not be null.
     * @return this
     */
    public SongPalObtainedReviewTriggerCountAction setEventId(String eventId) {
        setString(Key.eventId, eventId);
        return this;
    }


    /**
     * Range:0~2147483647
     *
     * @param thisMobileCount 同一ユーザが使用しているモバイル端末のReviewダイアログ表示回数 Default Value: null, Can not be null.
     * @return this
     */
    public SongPalObtainedReviewTriggerCountAction setThisMobileCount(Integer thisMobileCount) {
        setInteger(Key.thisMobileCount, thisMobileCount);
        return this;
    }


    /**
     * Range:0~2147483647
     *
     * @param dashboardCount 同一ユーザが使用しているDashboardの表示回数
     * @return this
     */
    public SongPalObtainedReviewTriggerCountAction setDashboardCount(Integer dashboardCount) {
        // Restricted exactly like thisMobileCount: false flag, range 0 to Integer.MAX_VALUE.
        setInteger(Key.dashboardCount, dashboardCount);
        return this;
    }
}
