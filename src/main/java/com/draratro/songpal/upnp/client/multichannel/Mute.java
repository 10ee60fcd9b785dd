/*
 * Mute modes for a multi-channel group; each constant carries the exact text label that getLabel
 * returns.
 */
package com.draratro.songpal.upnp.client.multichannel;

public enum Mute {
    ALL_MUTE("ALL_MUTE"),
    REAR_MUTE("REAR_MUTE"),
    UNMUTE("UNMUTE");

    private final String label;

    Mute(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
