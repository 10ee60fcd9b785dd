package com.draratro.csx.quiver.dataloader.exception;

import com.draratro.csx.quiver.core.common.exception.BaseRuntimeException;

/**
 * Base exception thrown from the framework api.<br>
 * The individual exceptions are defined in inherited classes from this class.
 */
public abstract class DataLoaderException extends BaseRuntimeException {
    public DataLoaderException(String message) {
        super(message);
    }

    public DataLoaderException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Module code 12 is the same for every exception of this module; subclasses add the category
     * and detail codes.
     */
    @Override
    protected int getModuleCode() {
        return 12;
    }
}
