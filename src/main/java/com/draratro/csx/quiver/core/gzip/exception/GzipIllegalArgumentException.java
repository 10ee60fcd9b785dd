/*
 * Gzip error for rejected arguments, carrying only a message, with error code 0.
 */
package com.draratro.csx.quiver.core.gzip.exception;

public class GzipIllegalArgumentException extends GzipException {
    public GzipIllegalArgumentException(String message) {
        super(message);
    }

    @Override
    protected int getErrorCode() {
        return 0;
    }
}
