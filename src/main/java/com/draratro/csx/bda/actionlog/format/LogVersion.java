package com.draratro.csx.bda.actionlog.format;

/**
 * The version of the log format we want serialize ActionLogs in.
 */
public enum LogVersion {
    LATEST,

    V1_4,
    V1_5;

    /**
     * Returns the latest log version.
     *
     * @return the latest log version.
     */
    public static LogVersion latest() {
        // Returns the last declared constant, V1_5, not LATEST. A newer version must be declared
        // last to be returned here.
        LogVersion[] versions = values();
        return versions[versions.length - 1];
    }
}
