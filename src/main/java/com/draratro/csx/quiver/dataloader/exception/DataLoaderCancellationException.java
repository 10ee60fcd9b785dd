package com.draratro.csx.quiver.dataloader.exception;

/**
 * Exception thrown when the request got cancelled.
 */
public class DataLoaderCancellationException extends DataLoaderCommonException {
    public DataLoaderCancellationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Detail code 3; keep it distinct from the other common-error subclasses.
     */
    @Override
    protected int getErrorCode() {
        return 3;
    }
}
