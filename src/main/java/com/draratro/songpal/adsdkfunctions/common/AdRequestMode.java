package com.draratro.songpal.adsdkfunctions.common;

/**
 * How the information contents are requested and shown.
 */
public enum AdRequestMode {
    // ポップアップ表示
    DIALOG,
    // 一覧表示
    LIST,
    // 新着情報の確認のみ(表示しない)
    DISCOVERY_INFO
}
