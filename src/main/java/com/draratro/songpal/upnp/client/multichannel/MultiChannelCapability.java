/*
 * Holds a device's multi-channel capabilities: the group capabilities and pair id copied from a
 * capability response, plus a connection type. EMPTY is a placeholder with no capabilities, an
 * empty pair id and a wired connection.
 */
package com.draratro.songpal.upnp.client.multichannel;

import java.util.Collections;
import java.util.List;

/** Multi-channel capabilities of a device. */
public class MultiChannelCapability {
    /** Represents an empty capabilities. */
    public static final MultiChannelCapability EMPTY = new MultiChannelCapability(Collections.<GroupCapability>emptyList(), "", ConnectionType.WIRED);

    /** The supported group capabilities. */
    public final List<GroupCapability> groupCapabilities;

    /** Identifier of paired devices. */
    public final String pairId;

    /**
     * This field is not final, and the response constructor does not set it. An instance built
     * from a response therefore stays WIRED until a caller assigns another value.
     */
    public ConnectionType connectionType = ConnectionType.WIRED;

    private MultiChannelCapability(List<GroupCapability> groupCapabilities, String pairId, ConnectionType connectionType) {
        this.groupCapabilities = groupCapabilities;
        this.pairId = pairId;
        this.connectionType = connectionType;
    }

    public MultiChannelCapability(X_GetCapabilityResponse response) {
        this.groupCapabilities = Collections.unmodifiableList(response.getGroupCapabilities());
        this.pairId = response.getPairId();
    }

}
