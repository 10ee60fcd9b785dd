package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;
import com.draratro.songpal.app.actionlog.format.serviceinfo.dictionary.InformationHolderDictionary;

/**
 * Name: SongPalObtainedInformation
 * <p>
 * Function: テンプレートカードからRichTextを取得したときに、テンプレート情報を送信するための処理を定義。
 * </p>
 */
public class SongPalObtainedInformationAction extends ActionLog.Action<SongPalObtainedInformationAction> {
    /**
     * information uses a dictionary restriction with the false flag, matching "Can not be null".
     * It has no length bounds like the string fields.
     */
    private static final CSXActionLogField.Restriction[] restrictions = {
            //  eventid
            new CSXActionLogField.RestrictionString(Key.eventId, false, null, 1, 128),
            //  information
            new CSXActionLogField.RestrictionDictionary(Key.information, false)
    };

    /** Action Parameter */
    private static enum Key implements CSXActionLogField.Key {
        //  必須。Eventの識別と、一連の動作の識別するために使用するID。
        eventId,
        //  必須。
        //  テンプレート形式の情報。
        information
        ;

        @Override
        public String getKeyName() {
            return this.name();
        }

    }

    public SongPalObtainedInformationAction() {
        super(restrictions);
    }

    /** 8025 */
    @Override
    public int getActionTypeId() {
        // Fixed action number for this class; no other action in this package returns 8025.
        return 8025;
    }


    /**
     * Required.
     * A unique ID used to differentiate start and end of the specified operation.
     *
     * @param eventId Max Length:128 , Default Value: null, Can not be null.
     * @return this
     */
    public SongPalObtainedInformationAction setEventId(String eventId) {
        // Returns K's result directly rather than this, unlike the other setters in this package.
        return setString(Key.eventId, eventId);
    }

    /**
     * Required.
     *Dictionary parameter of Template information.
     *
     * @param information dictionary. Can not be null.
     * @return this
     */
    public SongPalObtainedInformationAction setInformation(InformationHolderDictionary information) {
        // Passes the key enum constant itself.
        return setDictionary(Key.information, information);
    }
}
