/*
 * Base for every loader error in this package. It fixes the module code at 5, and each subclass
 * supplies its own error code.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.exception;

import com.draratro.csx.quiver.core.common.exception.CoreRuntimeException;

public abstract class LoaderException extends CoreRuntimeException {
    public LoaderException(String message) {
        super(message);
    }

    public LoaderException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    protected int getModuleCode() {
        return 5;
    }
}
