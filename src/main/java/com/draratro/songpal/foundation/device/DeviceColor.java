package com.draratro.songpal.foundation.device;

import com.draratro.songpal.ble.central.param.ModelColor;
import com.draratro.songpal.util.TextUtils;

/**
 * Device colors.
 * <p> If the color is not known, DEFALUT is returned. <p>
 */
public enum DeviceColor {
    /** default color */
    DEFALUT,
    /** black */
    BLACK,
    /** white */
    WHITE,
    /** silver */
    SILVER,
    /** red */
    RED,
    /** blue */
    BLUE,
    /** pink */
    PINK,
    /** yellow */
    YELLOW,
    /** green */
    GREEN, ;

    /**
     * Convert ModelColor to DeviceColor.
     *
     * If {@param color} is not available, returns DeviceColor.DEFALUT.
     *
     * @param color ModelColor
     * @return DeviceColor
     */
    public static DeviceColor fromModelColor(com.draratro.songpal.ble.central.param.ModelColor color) {
        if (color == null) {
            return DEFALUT;
        }
        // Constants are mapped by name rather than ordinal, so reordering either enum keeps the
        // mapping. DEFAULT, UNKNOWN and any later ModelColor value fall to DEFALUT.
        switch (color) {
            case BLACK:
                return BLACK;
            case WHITE:
                return WHITE;
            case SILVER:
                return SILVER;
            case RED:
                return RED;
            case BLUE:
                return BLUE;
            case PINK:
                return PINK;
            case YELLOW:
                return YELLOW;
            case GREEN:
                return GREEN;
            case DEFAULT:
            case UNKNOWN:
            default:
                return DEFALUT;
        }
    }

    /**
     * Create DeviceColor from color name.
     *
     * If {@param name} is not defined, return DeviceColor.DEFALUT.
     *
     * @param name color name
     * @return DeviceColor
     */
    public static DeviceColor fromName(String name) {
        if (TextUtils.isEmpty(name)) {
            return DEFALUT;
        }
        for (DeviceColor color: values()) {
            // Matching is exact and case-sensitive against constant names: "BLACK" matches,
            // "black" gives DEFALUT. "DEFALUT" itself also matches.
            if (name.equals(color.name())) {
                return color;
            }
        }
        return DEFALUT;
    }
}
