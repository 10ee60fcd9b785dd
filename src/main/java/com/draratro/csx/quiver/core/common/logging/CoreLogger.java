package com.draratro.csx.quiver.core.common.logging;

/**
 * The logger of the Quiver core library.
 */
public class CoreLogger extends BaseLogger {
    private static final CoreLogger INSTANCE = new CoreLogger();

    private CoreLogger() {
    }

    public static CoreLogger getInstance() {
        return INSTANCE;
    }
}
