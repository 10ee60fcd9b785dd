/*
 * Enumerates device power states, each with two protocol spellings, and looks a state up from
 * either spelling. fromWireName and fromAltWireName scan the constants in declaration order, skip
 * those whose chosen name is null, and return the first exact, case-sensitive match, or UNDEFINED
 * when none matches.
 */
package com.draratro.songpal.app.protocol.scalar.data;

public enum PowerStatus {
    OFF("off", null),
    ACTIVE("active", "active"),
    STANDBY("standby", "inactive"),
    SHUTTING_DOWN("shuttingDown", null),
    UNDEFINED(null, "");

    private final String wireName;
    private final String altWireName;

    PowerStatus(final String wireName, final String altWireName) {
        this.wireName = wireName;
        this.altWireName = altWireName;
    }

    public static PowerStatus fromAltWireName(final String altWireName) {
        for (PowerStatus status : values()) {
            // OFF and SHUTTING_DOWN have no alternate name, so this lookup never returns them;
            // "inactive" gives STANDBY here, while fromWireName("inactive") gives UNDEFINED.
            if (status.altWireName != null && status.altWireName.equals(altWireName)){
                return  status;
            }
        }
        return UNDEFINED;
    }

    public static PowerStatus fromWireName(final String wireName) {
        for (PowerStatus status : values()) {
            if (status.wireName != null && status.wireName.equals(wireName)){
                return  status;
            }
        }
        return UNDEFINED;
    }

    public String getWireName() {
        return wireName;
    }

    public String getAltWireName() {
        return altWireName;
    }
}
