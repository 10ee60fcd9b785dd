/*
 * Signals an analytics call made in the wrong state, such as a tag with no server URL; getCode
 * yields 11-0-3.
 */
package com.draratro.csx.quiver.analytics.exception;

public class AnalyticsIllegalStateException extends AnalyticsException {
    public AnalyticsIllegalStateException(String message) {
        super(message);
    }

    public AnalyticsIllegalStateException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    protected int getErrorCode() {
        return 3;
    }
}
