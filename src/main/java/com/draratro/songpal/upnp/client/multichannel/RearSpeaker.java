/*
 * Rear speaker choices (left, right, both or unknown); each label matches its constant name
 * exactly.
 */
package com.draratro.songpal.upnp.client.multichannel;

public enum RearSpeaker {
    LEFT("LEFT"),
    RIGHT("RIGHT"),
    BOTH("BOTH"),
    UNKNOWN("UNKNOWN");

    private final String label;

    RearSpeaker(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
