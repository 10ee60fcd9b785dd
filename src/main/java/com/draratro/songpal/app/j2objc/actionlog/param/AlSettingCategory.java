/*
 * Pairs each settings-category constant with a fixed string that the constructor stores and
 * getLogName returns, so callers log that string rather than the constant name.
 */
package com.draratro.songpal.app.j2objc.actionlog.param;

public enum AlSettingCategory {
    UNKNOWN("unknown"),
    OTHER("other"),
    SOUND("sound"),
    SPEAKER("speaker"),
    DISPLAY("display"),
    CLOCK_TIMER("clockTimer"),
    /**
     * POWER_STATUS logs as powerOption, not as a string derived from its own name.
     */
    POWER_STATUS("powerOption"),
    SYSTEM("system"),
    ABOUT("about"),
    SONGPAL_SETTING("songpalSetting"),
    LIGHTING_CONTROL("lightingControl"),
    PARTY_BOOSTER("partyBooster"),
    PUSH_AND_PLAY("pushAndPlay");

    private final String logName;

    AlSettingCategory(String logName) {
        this.logName = logName;
    }

    public String getLogName() {
        return logName;
    }
}
