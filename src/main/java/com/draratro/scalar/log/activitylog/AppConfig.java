package com.draratro.scalar.log.activitylog;

import com.draratro.scalar.log.activitylog.util.DevLog;

class AppConfig {

    // Upload endpoint taken from the remote configuration.
    static String url;

    static {
        DevLog.setEnabled(false);
    }
}
