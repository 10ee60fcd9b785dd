/*
 * Sorts player settings into four categories for action-log entries; DSD_PLAYBACK writes the
 * all-lowercase "dsdplayback" rather than camelCase like the others.
 */
package com.draratro.songpal.app.j2objc.actionlog.param;

public enum AlPlayerSettingCategory {
    SOUND("sound"),
    DIRECT_MODE("directMode"),
    OUTPUT_SETTING("outputSetting"),
    DSD_PLAYBACK("dsdplayback");

    private final String wireValue;

    AlPlayerSettingCategory(final String wireValue) {
        this.wireValue = wireValue;
    }

    public String getWireValue() {
        return wireValue;
    }
}
