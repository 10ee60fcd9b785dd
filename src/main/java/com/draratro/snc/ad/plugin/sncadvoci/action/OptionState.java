/*
 * Enumerates option states in opposing pairs, such as checked and unchecked or minimum and
 * maximum, each with a label.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action;

public enum OptionState {
    CHECKED("Checked"),
    UNCHECKED("Unchecked"),
    MINIMUM("Minimum"),
    MAXIMUM("Maximum"),
    SELECT("Select"),
    UNSELECT("Unselect"),
    MARKED("Marked"),
    UNMARKED("Unmarked");

    private final String label;

    OptionState(String label) {
        this.label = label;
    }

    /**
     * Returns the stored label; for example MINIMUM gives "Minimum".
     */
    public final String getLabel() {
        return this.label;
    }
}
