/*
 * Maps group type strings to constants by exact match. fromValue falls back to NONE for anything
 * unmatched, including null, so NONE covers both the literal "NONE" and unrecognised input.
 * McClient sends getValue in start and invite.
 */
package com.draratro.songpal.upnp.client.multichannel;

public enum GroupType {
    SURROUND_DOUBLE_REAR("SURROUND_DOUBLE_REAR"),
    SURROUND_SINGLE_REAR("SURROUND_SINGLE_REAR"),
    STEREO("STEREO"),
    NONE("NONE");

    private final String value;

    GroupType(String value) {
        this.value = value;
    }

    public static GroupType fromValue(String groupTypeValue) {
        for (GroupType groupType : values()) {
            if (groupType.value.equals(groupTypeValue)) {
                return groupType;
            }
        }

        return NONE;
    }

    public String getValue() {
        return value;
    }
}
