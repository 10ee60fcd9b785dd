/*
 * Loader error for resource problems, reporting error code 1.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.exception;

public class ResourceLoaderException extends LoaderException {
    public ResourceLoaderException(String msg) {
        super(msg);
    }

    @Override
    protected int getErrorCode() {
        return 1;
    }
}
