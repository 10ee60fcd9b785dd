/*
 * Error occurrence bean with no base class: function is required and bounded 1 to 128, while
 * errorCode (1 to 128) and errorMessage (1 to 256) are optional.
 */
package com.draratro.csx.bda.format.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class SongPalOccurAction {
    /**
     * Only this field of the three is marked required, so a record naming the function with no
     * code or message still meets every annotation here.
     */
    private String function = null;
    private String errorCode = null;
    private String errorMessage = null;

    public void setFunction(String function) {
        this.function = function;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * @return null可。
     */
    @Restriction(maxValue = 128, minValue = 1)
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * @return null可。
     */
    @Restriction(maxValue = 256, minValue = 1)
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * @return null不可。
     */
    @Restriction(required = true, maxValue = 128, minValue = 1)
    public String getFunction() {
        return function;
    }
}
