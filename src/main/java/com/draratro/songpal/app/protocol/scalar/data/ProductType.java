/*
 * Maps a product type name to a constant by case-insensitive match, e.g. "PersonalAudio" gives
 * PERSONAL_AUDIO; a null or unmatched name gives UNKNOWN, since equalsIgnoreCase returns false for
 * null.
 */
package com.draratro.songpal.app.protocol.scalar.data;

public enum ProductType {
    HOME_THEATER_SYSTEM("homeTheaterSystem"),
    PERSONAL_AUDIO("personalAudio"),
    VIDEO_PLAYER("videoPlayer"),
    PAS_ODM("pasodm"),
    UNKNOWN("unknown");

    private final String typeName;

    ProductType(final String typeName) {
        this.typeName = typeName;
    }

    public static ProductType fromTypeName(final String typeName) {
        for (ProductType type : values()) {
            if(type.typeName.equalsIgnoreCase(typeName)) {
                return type;
            }
        }

        return UNKNOWN;
    }
}
