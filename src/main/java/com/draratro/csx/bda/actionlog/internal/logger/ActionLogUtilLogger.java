/*
 * Exposes one shared ActionLogUtilLogger, created once in a static initializer; the private
 * constructor means getInstance is the only way to reach it.
 */
package com.draratro.csx.bda.actionlog.internal.logger;

import com.draratro.csx.bda.actionlog.tool.consolelogger.AndroidLog;

public class ActionLogUtilLogger extends AndroidLog {
    private static final ActionLogUtilLogger INSTANCE;

    private ActionLogUtilLogger() {
    }

    static {
        INSTANCE = new ActionLogUtilLogger();
    }

    public static ActionLogUtilLogger getInstance() {
        return INSTANCE;
    }
}
