/*
 * Callback that a session invokes at most once when its read loop ends.
 */
package com.draratro.songpal.cisip;

public interface CloseHandler {
    void onClosed();
}
