/*
 * Initialization outcomes: SUCCESS, or one of three non-success reasons.
 */
package com.draratro.songpal.app.j2objc.connection;

public enum InitializationResult {
    SUCCESS,
    UNAVAILABLE_PROTOCOL_VERSION,

    INTERRUPTED,

    FAILURE_SYNC_COMMUNICATION,
}
