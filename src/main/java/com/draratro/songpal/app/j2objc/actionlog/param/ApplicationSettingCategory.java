package com.draratro.songpal.app.j2objc.actionlog.param;

/**
 * Action Log: Application Settings のカテゴリ一覧
 */
public enum ApplicationSettingCategory {
    /** Bluetoothの設定 */
    BLUETOOTH("bluetooth"),

    /**
     * Same string as ApplicationSettingItem.SEARCH_APP, so the category and the item log one
     * identical value.
     */
    SEARCH_APP("searchApp"),

    /** 自動起動 */
    AUTO_LAUNCH("autoLaunch"),

    /** ムービー非表示 */
    HIDE_MOVIE("hideMovie");

    private final String trackingName; // ログに出力する値

    /**
     * @param trackingName ログに出力する値
     */
    ApplicationSettingCategory(final String trackingName) {
        this.trackingName = trackingName;
    }

    public String getTrackingName() {
        return trackingName;
    }
}
