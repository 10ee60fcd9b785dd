package com.draratro.scalar.lib.log.logcollector;

import com.draratro.scalar.lib.log.util.Validate;

import org.json.JSONObject;

/**
 * A single log entry.
 */
public class LogData {

    /**
     * The type of the log.
     */
    public enum LogType {
        /**
         * LogStorageManager.toLogData maps the first stored logType character (a, s, e) back to
         * these constants, so each label must start with a distinct letter.
         */
        Action("action"), //Action log
        Setting("setting"), //Setting log
        Error("error"); //Error log

        final String label;

        LogType(String label) {
            this.label = label;
        }

    }

    final LogType logType; 
    private JSONObject value; 

    private String key;
    private int timeId;
    private long time;

    /**
     * 
     * Construct a log data
     * 
     * @param logType : the log type of the log data
     */
    LogData(LogType logType) {
        // logType is required. value stays null until setKeyValue is called, and toString
        // dereferences it.
        Validate.checkNotNull(logType, "logType should NOT be null");
        this.logType = logType;
    }

    public JSONObject getValue() {
        return value;
    }

    public void setTimeId(int timeId) {
        this.timeId = timeId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setKeyValue(String key, JSONObject value) {
        Validate.checkNotNull(key, "key should not be null");
        Validate.checkNotNull(value, "value should not be null");

        this.key = key;
        this.value = value;
    }

    public int getTimeId() {
        return timeId;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return value.toString();
    }

}
