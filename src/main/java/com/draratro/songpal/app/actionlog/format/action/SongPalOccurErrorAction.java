package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

/**
 * Name: SongPalOccurError
 * <p>
 * Function: Error
 *           エラーが発生したときに起動の処理。
 * Function：どのフーチャーで発生したのか
 * </p>
 */
public class SongPalOccurErrorAction extends ActionLog.Action<SongPalOccurErrorAction> {
    /**
     * function alone has the true flag, matching its doc without "Can not be null". errorMessage
     * allows up to 256 characters, twice the limit of the other two fields.
     */
    private static final CSXActionLogField.Restriction[] restrictions = {
            //  function
            new CSXActionLogField.RestrictionString(Key.function, true, null, 1, 128),
            //  error_code
            new CSXActionLogField.RestrictionString(Key.errorCode, false, null, 1, 128),
            //  error_message
            new CSXActionLogField.RestrictionString(Key.errorMessage, false, null, 1, 256),
    };

    /** Action Parameter */
    private static enum Key implements CSXActionLogField.Key {
        //  function
        function,
        //  エラーコードをStringで渡す。
        errorCode,
        errorMessage
        ;

        @Override
        public String getKeyName() {
            return this.name();
        }

    }

    public SongPalOccurErrorAction() {
        super(restrictions);
    }

    /** 1007 */
    @Override
    public int getActionTypeId() {
        // Fixed action number for this class; no other action in this package returns 1007.
        return 1007;
    }


    /**
     * エラーが発生した機能。
     *
     * @param function Max Length:128 , Default Value: null.
     * @return this
     */
    public SongPalOccurErrorAction setFunction(String function) {
        setString(Key.function, function);
        return this;
    }


    /**
     * エラーの定義を文字列で、"errorCode"として送る。
     *
     * @param errorCode Max Length:128 , Default Value: null, Can not be null.
     * @return this
     */
    public SongPalOccurErrorAction setErrorCode(String errorCode) {
        // errorCode is a String, so a numeric code has to be turned into text before it is set,
        // and the text stays within 128 characters.
        setString(Key.errorCode, errorCode);
        return this;
    }


    /**
     * Error Message
     *
     * @param errorMessage Max Length:256 , Default Value: null, Can not be null.
     * @return this
     */
    public SongPalOccurErrorAction setErrorMessage(String errorMessage) {
        // Messages longer than 256 characters fall outside the restriction above.
        setString(Key.errorMessage, errorMessage);
        return this;
    }

}
