/*
 * Loader error for unclassified failures, reporting error code 0.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.exception;

public class UnknownLoaderException extends LoaderException {
    public UnknownLoaderException(String message) {
        super(message);
    }

    @Override
    protected int getErrorCode() {
        return 0;
    }
}
