/*
 * Three plugin connect outcomes, each tied to a fixed integer code 0, 1 or 2 that getCode returns.
 */
package com.draratro.songpal.app.controller.plugin;

/**
 * プラグインアプリに対するConnect時の結果一覧
 */
public enum ConnectResult {
    SUCCESS(0),
    FAILED(1),
    NOT_SUPPORTED(2);

    private int code;

    ConnectResult(final int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
