/*
 * Sxm reception states, returned by PlayerModel.getSxmPlayStatus.
 */
package com.draratro.songpal.app.model.player;

public enum SxmPlayStatus {
    RECEIVING,
    PRESET_MEMORY,
    RECEIVING_CHANNEL_0,
    ERROR
}
