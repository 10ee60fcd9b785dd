/*
 * Maps URI schemes to transport kinds, and each constant holds its scheme and a label.
 */
package com.draratro.mexi.webapi;

public enum Protocol {
    HTTP_POST("http", "http"),
    WEBSOCKET("ws", "websocket");

    public final String scheme;
    public final String label;

    private Protocol(String scheme, String label) {
        this.scheme = scheme;
        this.label = label;
    }

    /**
     * Matching uses String.equals and is case-sensitive, so "ws" gives WEBSOCKET while "WS",
     * "https" or null throw IllegalArgumentException.
     */
    public static Protocol fromScheme(String scheme) {
        for (Protocol protocol : Protocol.values()) {
            if (protocol.scheme.equals(scheme)) {
                return protocol;
            }
        }
        throw new IllegalArgumentException("undefined scheme :" + scheme);
    }

}
