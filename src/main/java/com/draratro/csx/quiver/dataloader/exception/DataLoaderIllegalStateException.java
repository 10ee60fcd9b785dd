package com.draratro.csx.quiver.dataloader.exception;

/**
 * Exception thrown when a method was called at an illegal or inappropriate time.
 */
public class DataLoaderIllegalStateException extends DataLoaderCommonException {
    public DataLoaderIllegalStateException(String message) {
        super(message);
    }

    public DataLoaderIllegalStateException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Detail code 1; like the argument exception, it can be raised with or without a cause.
     */
    @Override
    protected int getErrorCode() {
        return 1;
    }
}
