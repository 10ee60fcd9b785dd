/*
 * Sends all of this package's logging through the AndroidLog returned by
 * ActionLogUtilLogger.getInstance().
 */
package com.draratro.csx.bda.optingmanager;

import com.draratro.csx.bda.actionlog.internal.logger.ActionLogUtilLogger;
import com.draratro.csx.bda.actionlog.tool.consolelogger.AndroidLog;

class OptingManagerLogger {

    public static AndroidLog getLogger() {
        return ActionLogUtilLogger.getInstance();
    }
}
