/*
 * Lists the protocols a device can offer, each with a lower-case wire name used to convert to and
 * from text, plus fixed read-only groups of them.
 */
package com.draratro.songpal.foundation.j2objc;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public enum Protocol {
    TANDEM_BT("tandem_bt"),
    TANDEM_BLE("tandem_ble"),
    TANDEM_IP("tandem_ip"),
    MC_BT("mc_bt"),
    MC_BLE("mc_ble"),
    SCALAR("scalar"),
    UPNP("upnp"),
    SP_BLE("sp_ble"),
    NONE("none"),
    UNKNOWN("unknown");

    /**
     * Each group is an anonymous HashSet filled in an instance initializer and wrapped read-only;
     * adding to or removing from one throws UnsupportedOperationException. NONE and UNKNOWN belong
     * to no group.
     */
    public static final Set<Protocol> ipProtocols = Collections.unmodifiableSet(new HashSet<Protocol>() {{
        add(TANDEM_IP);
        add(SCALAR);
        add(UPNP);
    }});

    public static final Set<Protocol> tandemOrMcProtocols = Collections.unmodifiableSet(new HashSet<Protocol>() {{
        add(TANDEM_BT);
        add(TANDEM_BLE);
        add(MC_BT);
        add(MC_BLE);
    }});
    public static final Set<Protocol> btProtocols = Collections.unmodifiableSet(new HashSet<Protocol>() {{
        add(TANDEM_BT);
        add(MC_BT);
    }});
    public static final Set<Protocol> bleProtocols = Collections.unmodifiableSet(new HashSet<Protocol>() {{
        add(TANDEM_BLE);
        add(Protocol.MC_BLE);
    }});
    /**
     * The two protocols of bleProtocols plus SP_BLE.
     */
    public static final Set<Protocol> spAndBleProtocols = Collections.unmodifiableSet(new HashSet<Protocol>() {{
        add(SP_BLE);
        add(MC_BLE);
        add(TANDEM_BLE);
    }});

    private final String wireName;

    Protocol(String wireName) {
        this.wireName = wireName;
    }

    /**
     * Creates a {@link Protocol} from its wire name
     *
     * @return the corresponding protocol; {@link #UNKNOWN} if [wireName] does not match any known protocol wire name
     */
    public static Protocol fromWireName(String wireName) {
        // Linear, case-sensitive scan of all constants: "mc_ble" gives MC_BLE, while "MC_BLE" or
        // null matches nothing and gives UNKNOWN.
        for (Protocol protocol : Protocol.values()) {
            if (protocol.wireName.equals(wireName)) {
                return protocol;
            }
        }
        return UNKNOWN;
    }

    public String getWireName() {
        return this.wireName;
    }
}
