/*
 * Callback through which EntryPointCore and the session report a lost connection.
 */
package com.draratro.songpal.tandemfamily;

public interface ConnectionHandler {
    void onConnectionLost();
}
