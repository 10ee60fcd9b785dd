/*
 * Maps one-byte color codes and case-insensitive color labels to a fixed set of color constants,
 * with DEFAULT as the fallback for anything that matches none of them; ModelImageUtil turns the
 * chosen constant into part of an image name.
 */
package com.draratro.songpal.util.modelinfo;

public enum ModelColor {
    DEFAULT((byte) 0, "Default"),
    BLACK((byte) 1, "Black"),
    WHITE((byte) 2, "White"),
    SILVER((byte) 3, "Silver"),
    RED((byte) 4, "Red"),
    BLUE((byte) 5, "Blue"),
    PINK((byte) 6, "Pink"),
    YELLOW((byte) 7, "Yellow"),
    GREEN((byte) 8, "Green"),
    GRAY((byte) 9, "Gray"),
    GOLD((byte) 10, "Gold"),
    CREAM((byte) 11, "Cream"),
    ORANGE((byte) 12, "Orange"),
    BROWN((byte) 13, "Brown"),
    VIOLET((byte) 14, "Violet");

    /**
     * Each constant has a distinct code, so fromCode finds at most one match.
     */
    private final byte code;
    private final String label;

    private ModelColor(byte code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Linear scan over all constants; a code with no match, such as 15 or -1, returns DEFAULT
     * rather than null.
     */
    public static ModelColor fromCode(byte code) {
        for (ModelColor color : values()) {
            if (code == color.getCode()) {
                return color;
            }
        }
        return DEFAULT;
    }

    /**
     * The comparison ignores case, so "gold" and "GOLD" both give GOLD; a null label or an unknown
     * one such as "Teal" gives DEFAULT.
     */
    public static ModelColor fromLabel(String label) {
        if (label != null) {
            for (ModelColor color : values()) {
                if (label.compareToIgnoreCase(color.getLabel()) == 0) {
                    return color;
                }
            }
        }
        return DEFAULT;
    }

    public byte getCode() {
        return this.code;
    }

    public String getLabel() {
        return this.label;
    }
}
