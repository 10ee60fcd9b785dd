package com.draratro.scalar.lib.log.logcollector;

/**
 * The mode that decides when logs should be transmitted to Server.
 */
public enum LogUploadMode {
    /**
     * Upload by size.
     */
    UPLOADBYSIZE(2);

    private int code;

    private LogUploadMode(int code) {
        this.code = code;
    }

    /**
     * Inverse of getCode. Only 2 (UPLOADBYSIZE) is accepted; any other id throws
     * IllegalArgumentException.
     */
    static LogUploadMode fromCode(int id) {
        for (LogUploadMode type : LogUploadMode.values()) {
            if (id == type.getCode()) {
                return type;
            }
        }
        throw new IllegalArgumentException("Not match any LogUploadMode ID");
    }

    /**
     * Returns the code of the LogUploadMode
     * @return code
     */
    int getCode() {
        return code;
    }

}
