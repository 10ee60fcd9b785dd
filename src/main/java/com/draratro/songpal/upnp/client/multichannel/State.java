package com.draratro.songpal.upnp.client.multichannel;

/** The group state. */
public enum State {

    /** Means that state is Idle. */
    IDLE("IDLE"),

    /** The state is Idle Limited. */
    IDLE_LIMITED("IDLE_LIMITED"),

    /** State is Active. */
    ACTIVE("ACTIVE"),

    /** Means that state is Inactive. */
    INACTIVE("INACTIVE"),

    /** This state means device is busy. */
    BUSY("BUSY"),

    /** Means that device state is sleep. */
    SLEEP("SLEEP"),

    /** The state is Start Transition. */
    START_TRANSITION("START_TRANSITION"),

    /** Indicates that the state is Abort Transition. */
    ABORT_TRANSITION("ABORT_TRANSITION"),

    /** The state is Calibration. */
    CALIBRATION("CALIBRATION");

    private final String label;

    /**
     * Every label equals its constant's name, so fromString accepts exactly those names.
     */
    State(String label) {
        this.label = label;
    }

    /**
     * Returns State object that correspond with a string format.
     *
     * @param str Status in string format.
     * @return Returns State object, IDLE if nothing matches.
     */
    public static State fromString(String str) {
        // The match is exact and case-sensitive. A null or unrecognised string falls through to
        // IDLE, so IDLE also stands for unknown.
        for (State state : State.values()) {
            if (state.label.equals(str)) {
                return state;
            }
        }
        return IDLE;
    }
}
