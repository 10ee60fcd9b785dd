/*
 * Platform identifiers with the string codes written into logs; UNKNOWN is "0".
 */
package com.draratro.scalar.log.activitylog;

public enum PlatformID {
    UNKNOWN("0"), ANDROID_PHONE("1"), ANDROID_TABLET("2");

    private String code;

    private PlatformID(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }
}
