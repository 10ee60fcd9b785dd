/*
 * Logger singleton created when the class loads; the private constructor makes getInstance() the
 * only way to reach it.
 */
package com.draratro.csx.quiver.dataloader;

import com.draratro.csx.quiver.core.common.logging.BaseLogger;

public class DataLoaderLogger extends BaseLogger {
    private static final DataLoaderLogger INSTANCE = new DataLoaderLogger();

    private DataLoaderLogger() {
    }

    public static DataLoaderLogger getInstance() {
        return INSTANCE;
    }
}
