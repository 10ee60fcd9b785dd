/*
 * Enumerates playback modes, each tied to its wire string, with a lookup from that string back to
 * the mode.
 */
package com.draratro.songpal.upnp.client.avt.model;

public enum PlayMode {

    NORMAL("NORMAL"),
    RANDOM("RANDOM"),
    SHUFFLE("SHUFFLE"),
    SHUFFLE_REPEAT("SHUFFLE_REPEAT"),
    REPEAT_ONE("REPEAT_ONE"),
    REPEAT_ALL("REPEAT_ALL");

    private String value;

    PlayMode(String value) {
        this.value = value;
    }

    /**
     * Does an exact, case-sensitive scan; any unknown string, or null, yields NORMAL rather than
     * an error.
     */
    public static PlayMode fromValue(final String pValue) {
        for (PlayMode b : PlayMode.values()) {
            if (b.value.equals(pValue)) {
                return b;
            }
        }
        return NORMAL;
    }

    public String getValue() {
        return value;
    }
}
