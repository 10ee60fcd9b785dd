package com.draratro.csx.quiver.analytics;

import java.util.List;

/**
 * Changes or removes the stored logs of a group, oldest first.
 */
public interface AnalyticsQueuedLogModifier {
    void modifyQueuedLogs(List<AnalyticsQueuedLog> queuedLogs);
}
