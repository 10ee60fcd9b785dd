/*
 * Reports corrupted downloaded data as a common data loader error that carries the underlying
 * loader failure as its cause.
 */
package com.draratro.csx.quiver.dataloader.exception;

/**
 * Exception thrown when downloaded data got corrupted.
 */
public class DataLoaderDataCorruptException extends DataLoaderCommonException {
    public DataLoaderDataCorruptException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    protected int getErrorCode() {
        // Error code within the common category; the sibling common exceptions use codes 0 through
        // 3.
        return 4;
    }
}
