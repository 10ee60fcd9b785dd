/*
 * Gzip error that wraps an underlying cause and reports error code 1.
 */
package com.draratro.csx.quiver.core.gzip.exception;

public class GzipIOException extends GzipException {
    public GzipIOException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    protected int getErrorCode() {
        return 1;
    }
}
