/*
 * Package-private error code enum with a single UNKNOWN constant, pairing a code string with a
 * display name.
 */
package com.draratro.songpal.app.actionlog;

enum AlErrorCode {
    UNKNOWN("unknown", "Unknown");

    // エラーコード
    final String code;
    // 表示されている文字列
    final String displayName;

    AlErrorCode(String code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }
}
