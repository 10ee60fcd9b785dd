/*
 * Signals a failed analytics operation, such as a refused upload or token fetch; getCode yields
 * 11-0-1.
 */
package com.draratro.csx.quiver.analytics.exception;

public class AnalyticsExecutionException extends AnalyticsException {
    public AnalyticsExecutionException(String message) {
        super(message);
    }

    public AnalyticsExecutionException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    protected int getErrorCode() {
        return 1;
    }
}
