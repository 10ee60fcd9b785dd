/*
 * Gives named access to the X_GetState reply: each getter reads one entry from the inherited
 * arguments by its exact reply name and returns it as a raw string. Nothing is parsed or
 * converted, so numeric-looking values such as link speeds are left for the caller to convert.
 */
package com.draratro.songpal.upnp.client.group;

import com.draratro.songpal.upnp.client.SoapResponse;

public class X_GetStateResponse extends SoapResponse {

    public X_GetStateResponse(SoapResponse source) {
        super(source);
    }

    public String getWirelessState() {
        return arguments.get("WirelessState");
    }

    public String getDiscoverable() {
        return arguments.get("Discoverable");
    }

    public String getGroupMode() {
        return arguments.get("GroupMode");
    }

    public String getGroupName() {
        return arguments.get("GroupName");
    }

    public String getGroupSong() {
        return arguments.get("GroupSong");
    }

    public String getGroupState() {
        return arguments.get("GroupState");
    }

    public String getMasterSessionID() {
        return arguments.get("MasterSessionID");
    }

    public String getPlayingState() {
        return arguments.get("PlayingState");
    }

    public String getPowerState() {
        return arguments.get("PowerState");
    }

    /**
     * The method name differs from the key it reads, which is RSSIValue.
     */
    public String getRssiValue() {
        return arguments.get("RSSIValue");
    }

    /**
     * SessionID is a separate entry from the MasterSessionID returned by getMasterSessionID.
     */
    public String getSessionID() {
        return arguments.get("SessionID");
    }

    public String getSlaveList() {
        return arguments.get("SlaveList");
    }

    public String getWiredLinkSpeed() {
        return arguments.get("WiredLinkSpeed");
    }

    public String getWiredState() {
        return arguments.get("WiredState");
    }

    public String getWirelessLinkSpeed() {
        return arguments.get("WirelessLinkSpeed");
    }
}
