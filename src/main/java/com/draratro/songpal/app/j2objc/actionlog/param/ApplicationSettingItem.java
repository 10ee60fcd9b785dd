/*
 * Lists the application setting kinds for the action log, with each constant storing the fixed
 * string that getTrackingName returns. LDAC preference and LDAC quality are logged as separate
 * items.
 */
package com.draratro.songpal.app.j2objc.actionlog.param;

/**
 * Action Log: Application Settingsで設定の種類
 */
public enum ApplicationSettingItem {
    LDAC_PREFERRED("ldacPreferred"),
    LDAC_QUALITY("ldacQuality"),
    SEARCH_APP("searchApp"),
    AUTO_LAUNCH("autoLaunch"),
    HIDE_MOVIE("hideMovie");

    private final String trackingName; // ログに出力する値

    /**
     * @param trackingName ログに出力する値
     */
    ApplicationSettingItem(final String trackingName) {
        this.trackingName = trackingName;
    }

    public String getTrackingName() {
        return trackingName;
    }
}
