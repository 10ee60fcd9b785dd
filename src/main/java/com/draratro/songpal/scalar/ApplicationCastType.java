package com.draratro.songpal.scalar;

import androidx.annotation.Nullable;

/**
 * The cast technology of a service provider app in a device's application list (its "castType").
 */
public enum ApplicationCastType {
    CHROME_CAST("chromeCast"),
    ALEXA("alexa"),
    UNKNOWN("");

    private final String value;

    ApplicationCastType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The type whose value matches, ignoring case; UNKNOWN for anything else. */
    public static ApplicationCastType fromValue(@Nullable String value) {
        for (ApplicationCastType type : values()) {
            if (type != UNKNOWN && type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
