/*
 * Three plugin connection states, each paired with a fixed integer code 0, 1 or 2 that getCode
 * returns.
 */
package com.draratro.songpal.app.controller.plugin;

/**
 * プラグインアプリに対するConnection Statusの一覧
 */
public enum ConnectionStatus {
    CONNECTED(0),
    CONNECTING(1),
    DISCONNECTED(2);

    private int code;

    ConnectionStatus(final int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
