/*
 * Enumerates settings categories, each constant holding a numeric code as a string, from "0" for
 * UNKNOWN to "10" for ABOUT.
 */
package com.draratro.scalar.log.activitylog;

public enum SettingCategoryID {
    UNKNOWN("0"),
    OTHER("1"),
    SOUND("2"),
    SPEAKER("3"),
    ILLUMINATION("4"),
    CLOCK_TIMER("5"),
    POWER_STATUS("6"),
    CUSTOM_PRESET("7"),
    SYSTEM("8"),
    NETWORK("9"),
    ABOUT("10");
    
    private String code;

    private SettingCategoryID(String code) {
        this.code = code;
    }
}
