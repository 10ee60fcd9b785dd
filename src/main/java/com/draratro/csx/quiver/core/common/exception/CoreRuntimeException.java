package com.draratro.csx.quiver.core.common.exception;

/**
 * Base of the exceptions of the Quiver core utilities (module 0, category 0 unless a subclass
 * names its own).
 */
public abstract class CoreRuntimeException extends BaseRuntimeException {
    public CoreRuntimeException(String message) {
        super(message);
    }

    public CoreRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    protected int getModuleCode() {
        return 0;
    }

    @Override
    protected int getCategoryCode() {
        return 0;
    }
}
