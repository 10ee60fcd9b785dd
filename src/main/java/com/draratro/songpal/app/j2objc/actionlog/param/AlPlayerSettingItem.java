/*
 * Names the player setting being logged, each constant carrying the camelCase string getWireValue
 * returns. DIRECT_MODE writes "directMode", the same string as
 * AlPlayerSettingCategory.DIRECT_MODE, so the string alone does not tell an item from a category.
 */
package com.draratro.songpal.app.j2objc.actionlog.param;

public enum AlPlayerSettingItem {
    CROSSFADE("crossfade"),
    EQUALIZER("equalizer"),
    VPT("vpt"),
    DYNAMIC_NORMALIZER("dynamicNormalizer"),
    DIRECT_MODE("directMode"),
    SOURCE_DIRECT("sourceDirect"),
    DSEE_HX("dseeHx"),
    DSD_USB_OUTPUT("dsdUsbOutput"),
    DOP_OUTPUT_MUTTING("dopOutputMutting"),
    DSD_PLAYBACK_FILTER("dsdPlaybackFilter"),
    DSD_PLAYBACK_GAIN("dsdPlaybackGain");

    private final String wireValue;

    AlPlayerSettingItem(final String wireValue) {
        this.wireValue = wireValue;
    }

    public String getWireValue() {
        return wireValue;
    }
}
