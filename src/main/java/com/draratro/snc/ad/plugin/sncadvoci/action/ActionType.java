/*
 * Enumerates the action kinds, each carrying a fixed label string that differs from its constant
 * name.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action;

public enum ActionType {
    OPEN_URL("OpenURL"),
    CLOSE("Close"),
    NEXT("Next"),
    PREV("Prev"),
    STATE("State"),
    VISIBILITY("Visibility"),
    CHECK("Check"),
    LATER("Later"),
    NEVER_DISPLAYED("NeverDisplayed"),
    UPLOAD("Upload"),
    COMPLETE("Complete"),
    READ("Read"),
    ABORT("Abort");

    private final String label;

    ActionType(String label) {
        this.label = label;
    }

    /**
     * Returns the label fixed at construction; for example OPEN_URL yields "OpenURL".
     */
    public final String getLabel() {
        return this.label;
    }
}
