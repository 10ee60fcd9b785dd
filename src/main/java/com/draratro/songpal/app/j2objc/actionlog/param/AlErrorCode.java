/*
 * Pairs each action log error with a short code and a readable message; the single constant uses
 * unknown and Unknown.
 */
package com.draratro.songpal.app.j2objc.actionlog.param;

/**
 * Error codes for Action log.
 */
public enum AlErrorCode {
    UNKNOWN("unknown", "Unknown");

    /**
     * Fields are package-private, so classes in this package can read them directly as well as
     * through the getters.
     */
    final String code;
    final String message;

    AlErrorCode(final String code,
                final String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }
}
