/*
 * Signals a bad argument passed to the analytics library; it carries error code 2, so getCode
 * yields 11-0-2.
 */
package com.draratro.csx.quiver.analytics.exception;

public class AnalyticsIllegalArgumentException extends AnalyticsException {
    public AnalyticsIllegalArgumentException(String message) {
        super(message);
    }

    public AnalyticsIllegalArgumentException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    protected int getErrorCode() {
        return 2;
    }
}
