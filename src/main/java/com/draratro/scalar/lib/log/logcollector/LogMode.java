/*
 * Pairs the on and off logging states with the integer codes 0 and 1; fromCode looks a code back
 * up and rejects any other value with an exception.
 */
package com.draratro.scalar.lib.log.logcollector;

/**
 * LogMode describes whether logging is on or off.
 */
public enum LogMode {
    ON(0),
    OFF(1);
    static LogMode fromCode(int id) {
        for (LogMode type : LogMode.values()) {
            if (type.getCode() == id) {
                return type;
            }
        }
        throw new IllegalArgumentException("Illegal Log ID");
    }

    private int code;

    private LogMode(int code) {
        this.code = code;
    }

    int getCode() {
        return code;
    }
}
