/*
 * Maps numeric color codes to named constants with display labels. fromCode searches values() in
 * declaration order and falls back to UNKNOWN for any code with no match.
 */
package com.draratro.songpal.ble.central.param;

/**
 * Representation of model color.
 */
public enum ModelColor {
    DEFAULT(0x0, "Default"),
    BLACK(0x1, "Black"),
    WHITE(0x2, "White"),
    SILVER(0x3, "Silver"),
    RED(0x4, "Red"),
    BLUE(0x5, "Blue"),
    PINK(0x6, "Pink"),
    YELLOW(0x7, "Yellow"),
    GREEN(0x8, "Green"),

    UNKNOWN(0xFF, "Unknown")
    ;

    private final int code;
    private final String label;

    ModelColor(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Example: fromCode(0x4) returns RED, while fromCode(0x9) matches nothing and returns UNKNOWN.
     */
    public static ModelColor fromCode(int code) {
        for (ModelColor modelColor : ModelColor.values()) {
            if (modelColor.code == code) {
                return modelColor;
            }
        }
        return UNKNOWN;
    }
}
