/*
 * Declares one no-argument callback, handleAction, for a mini player action.
 */
package com.draratro.songpal.app.view.functions.player.miniplayer;

public interface MiniPlayerHandler {
    void handleAction();
}
