/*
 * Reads a multi-channel group's state reply. It exposes the current group memory index, the group
 * name and type, the left and right player ids, their parsed player descriptions, and the group
 * state.
 */
package com.draratro.songpal.upnp.client.multichannel;

import com.draratro.songpal.upnp.client.SoapResponse;
import com.draratro.songpal.util.TextUtils;

public class X_GetStateResponse extends SoapResponse {
    X_GetStateResponse(SoapResponse response) {
        super(response);
    }

    /**
     * Equality and hashing both depend only on the arguments collection, so the two stay
     * consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof X_GetStateResponse)) return false;

        X_GetStateResponse that = (X_GetStateResponse) o;

        return arguments.equals(that.arguments);
    }

    @Override
    public int hashCode() {
        return arguments.hashCode();
    }

    public int getGroupMemoryCurrentIndex() {
        return TextUtils.parseInt(getArgument("GroupMemoryCurrentIndex"));
    }

    public String getGroupName() {
        // Reads arguments directly instead of going through getArgument as the other getters do.
        return arguments.get("GroupName");
    }

    public GroupType getGroupType() {
        return GroupType.fromValue(getArgument("GroupType"));
    }

    public String getLeftPlayer() {
        return getArgument("LeftPlayer");
    }

    public PlayerInfo getLeftPlayerInfo() {
        // Null when the XML lacks modelName or friendlyName.
        return PlayerInfo.parse(getArgument("LeftPlayerInfo"));
    }

    public String getRightPlayer() {
        return getArgument("RightPlayer");
    }

    public PlayerInfo getRightPlayerInfo() {
        return PlayerInfo.parse(getArgument("RightPlayerInfo"));
    }

    public State getState() {
        // Any text that matches no State label, including null, falls back to IDLE.
        return State.fromString(getArgument("State"));
    }
}
