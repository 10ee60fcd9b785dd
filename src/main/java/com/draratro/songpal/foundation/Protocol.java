/*
 * Lists the protocols a device may be reached by, each with a wire name used to map it to and from
 * text. The constants are also grouped into fixed, read-only IP and Bluetooth sets.
 */
package com.draratro.songpal.foundation;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public enum Protocol {
    TANDEM_BT("tandem_bt"),
    TANDEM_IP("tandem_ip"),
    SCALAR("scalar"),
    UPNP(""),
    SP_BLE(""),
    NONE("none"),
    UNKNOWN("unknown");

    public static final Set<Protocol> ipProtocols = Collections.unmodifiableSet(new HashSet<Protocol>() {{
        add(TANDEM_IP);
        add(SCALAR);
        add(UPNP);
    }});

    public static final Set<Protocol> btProtocols = Collections.unmodifiableSet(new HashSet<Protocol>() {{
        add(TANDEM_BT);
    }});

    private final String wireName;


    Protocol(String wireName) {
        this.wireName = wireName;
    }

    public String getWireName() {
        return wireName;
    }

    /**
     * Scans the constants in declaration order and returns the first match. A null or unmatched
     * name yields UNKNOWN rather than an exception.
     */
    public static Protocol fromWireName(String wireName) {
        for (Protocol p : values()) {
            if (p.wireName.equals(wireName)) {
                return p;
            }
        }

        return UNKNOWN;
    }
}
