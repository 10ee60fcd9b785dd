/*
 * Checked exception carrying only an integer error code, returned as is by getErrorCode.
 */
package com.draratro.songpal.scalar;

public class ScalarException extends Exception {
    private final int errorCode;

    public ScalarException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
