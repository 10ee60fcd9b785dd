package com.draratro.songpal.upnp.client.multichannel;

/**
 * Unlike the other enums here, this carries no string value and has no fromValue lookup.
 */
public enum ConnectionType {
    /**
     * Connect the devices via LAN.
     */
    WIRED,

    /**
     * Connect the devices via Wi-Fi.
     */
    WIRELESS
}
