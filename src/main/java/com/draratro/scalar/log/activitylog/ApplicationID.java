/*
 * Application identifiers, each mapped to a string code from "0" to "4" that getCode returns.
 */
package com.draratro.scalar.log.activitylog;

public enum ApplicationID {
    UNKNOWN("0"), OTHER("1"), WALKMAN("2"), SPOTIFY("3"), DJ_PLUGIN("4");

    private String code;

    ApplicationID(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
