package com.draratro.csx.quiver.dataloader.exception;

/**
 * Base exception class for common errors which may occur during a load.
 */
public abstract class DataLoaderCommonException extends DataLoaderException {
    public DataLoaderCommonException(String message) {
        super(message);
    }

    public DataLoaderCommonException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Category 0 is shared by every common-error subclass; each subclass supplies only its own
     * detail code.
     */
    @Override
    protected int getCategoryCode() {
        return 0;
    }
}
