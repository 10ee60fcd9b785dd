/*
 * Reports invalid arguments as a common data loader error with error code 0, with or without an
 * underlying cause.
 */
package com.draratro.csx.quiver.dataloader.exception;

/**
 * Exception thrown when the arguments are invalid.
 */
public class DataLoaderIllegalArgumentException extends DataLoaderCommonException {
    /**
     * For validation failures detected directly, where no underlying exception exists.
     */
    public DataLoaderIllegalArgumentException(String message) {
        super(message);
    }

    public DataLoaderIllegalArgumentException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    protected int getErrorCode() {
        return 0;
    }
}
