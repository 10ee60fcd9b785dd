/*
 * Lists the setting values for the action log, with each constant keeping the string that
 * getTrackingName returns. SEARCH_APP_NOT_DEFINED logs a single space character, not on or off.
 */
package com.draratro.songpal.app.j2objc.actionlog.param;

/**
 * Action Log: Application Settingsの設定値
 */
public enum ApplicationSettingValue {
    ON("on"),
    OFF("off"),
    SEARCH_APP_NOT_DEFINED(" ");

    private final String trackingName; // ログに出力する値

    /**
     * @param trackingName ログに出力する値
     */
    ApplicationSettingValue(final String trackingName) {
        this.trackingName = trackingName;
    }

    public String getTrackingName() {
        return trackingName;
    }
}
