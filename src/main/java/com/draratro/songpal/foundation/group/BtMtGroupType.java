/*
 * Three group kinds, each carrying a label equal to its constant name.
 */
package com.draratro.songpal.foundation.group;

public enum BtMtGroupType {
    DOUBLE("DOUBLE"),
    STEREO("STEREO"),
    NONE("NONE");

    private final String label;

    private BtMtGroupType(String label) {
        this.label = label;
    }
}
