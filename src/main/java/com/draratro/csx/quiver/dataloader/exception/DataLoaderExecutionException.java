package com.draratro.csx.quiver.dataloader.exception;

/**
 * Exception thrown when a download execution fails.
 */
public class DataLoaderExecutionException extends DataLoaderCommonException {
    public DataLoaderExecutionException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Detail code 2, distinct among the common-error subclasses.
     */
    @Override
    protected int getErrorCode() {
        return 2;
    }
}
