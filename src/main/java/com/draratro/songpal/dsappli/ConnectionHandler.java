/*
 * Told by DsSession, at most once, that its reader stopped or was found stopped.
 */
package com.draratro.songpal.dsappli;

public interface ConnectionHandler {
    void onDisconnected();
}
