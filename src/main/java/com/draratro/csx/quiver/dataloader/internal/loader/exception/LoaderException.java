package com.draratro.csx.quiver.dataloader.internal.loader.exception;

import com.draratro.csx.quiver.core.common.exception.CoreRuntimeException;

public abstract class LoaderException extends CoreRuntimeException {
    public LoaderException(String s) {
        super(s);
    }

    public LoaderException(String s, Throwable cause) {
        super(s, cause);
    }

    /**
     * Module code 5 is shared by every loader exception; each subclass supplies its own error
     * code, 0 to 4.
     */
    @Override
    protected int getModuleCode() {
        return 5;
    }
}
