package com.draratro.scalar.lib.log.logcollector;

import org.json.JSONObject;

/**
 * The callback listener for log status
 */
public interface LogStatusNotification {
    /**
     * status notification
     * @param timestamp
     * @param type
     * @param result
     * @param value
     */
    void onStatusChanged(long timestamp, LogCollector.LogProcess type, LogCollector.LogResult result, JSONObject value);

}
