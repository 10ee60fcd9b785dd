/*
 * Reaction sound choices with their labels; UNKNOWN carries an empty label rather than its own
 * name.
 */
package com.draratro.songpal.upnp.client.multichannel;

public enum ReactionSound {
    LEFT("LEFT"),
    RIGHT("RIGHT"),
    TONE("TONE"),
    UNKNOWN("");

    private final String label;

    ReactionSound(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
