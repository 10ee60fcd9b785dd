/*
 * Gives the analytics code one shared logger, created eagerly when the class loads; the private
 * constructor keeps it the only instance.
 */
package com.draratro.csx.quiver.analytics;

import com.draratro.csx.quiver.core.common.logging.BaseLogger;

/**
 * The logger of the Quiver analytics library.
 */
public class AnalyticsLogger extends BaseLogger {
    private static final AnalyticsLogger INSTANCE = new AnalyticsLogger();

    private AnalyticsLogger() {
    }

    public static AnalyticsLogger getInstance() {
        return INSTANCE;
    }
}
