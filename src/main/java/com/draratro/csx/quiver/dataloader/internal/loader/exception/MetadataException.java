/*
 * Loader error for bad or missing metadata; it can also wrap an unexpected cause.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.exception;

public class MetadataException extends LoaderException {
    public MetadataException(String msg) {
        super(msg);
    }

    @Override
    protected int getErrorCode() {
        return 2;
    }

    public MetadataException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
