package com.draratro.mexi.webapi;

/**
 * Close codes of a WebSocket connection (RFC 6455, section 7.4.1) that the client tells apart.
 */
public enum WebSocketCloseCode {
    NORMAL(1000),
    GOING_AWAY(1001),
    PROTOCOL_ERROR(1002),
    UNSUPPORTED_DATA(1003),
    POLICY_VIOLATION(1008);

    private final int code;

    WebSocketCloseCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
