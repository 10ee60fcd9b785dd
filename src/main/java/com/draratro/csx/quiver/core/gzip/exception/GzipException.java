/*
 * Abstract base for gzip errors: every subclass shares category code 1 and supplies its own error
 * code, with or without a wrapped cause.
 */
package com.draratro.csx.quiver.core.gzip.exception;

import com.draratro.csx.quiver.core.common.exception.CoreRuntimeException;

public abstract class GzipException extends CoreRuntimeException {
    public GzipException(String message) {
        super(message);
    }

    public GzipException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    protected int getCategoryCode() {
        return 1;
    }
}
