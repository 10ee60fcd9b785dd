/*
 * Command that runs one logging step against a supplied ActivityLogClient.
 */
package com.draratro.songpal.app.actionlog;

import com.draratro.scalar.log.activitylog.ActivityLogClient;

public interface ActivityLogTask {
    void execute(ActivityLogClient activityLogClient);
}
