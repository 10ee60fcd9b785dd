/*
 * Roots the analytics exceptions in the coded base: every subclass reports module 11 and category
 * 0 and adds only its error code, so getCode reads like 11-0-1.
 */
package com.draratro.csx.quiver.analytics.exception;

import com.draratro.csx.quiver.core.common.exception.BaseRuntimeException;

/**
 * Base of the analytics library's exceptions (module 11).
 */
public abstract class AnalyticsException extends BaseRuntimeException {
    public AnalyticsException(String message) {
        super(message);
    }

    public AnalyticsException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    protected int getModuleCode() {
        return 11;
    }

    @Override
    protected int getCategoryCode() {
        return 0;
    }
}
