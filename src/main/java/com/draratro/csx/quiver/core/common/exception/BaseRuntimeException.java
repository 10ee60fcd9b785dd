package com.draratro.csx.quiver.core.common.exception;

/**
 * Base of the Quiver exceptions. Each carries a module, a category and an error code; getCode
 * joins them as module-category-error.
 */
public abstract class BaseRuntimeException extends RuntimeException {
    public BaseRuntimeException(String message) {
        super(message);
    }

    public BaseRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    protected abstract int getModuleCode();

    protected abstract int getCategoryCode();

    protected abstract int getErrorCode();

    public String getCode() {
        return String.format("%d-%d-%d", getModuleCode(), getCategoryCode(), getErrorCode());
    }

    @Override
    public String toString() {
        return super.toString() + " [" + getCode() + "]";
    }
}
