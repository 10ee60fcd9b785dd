/*
 * Shuffle settings, used when a device offers shuffle separately from RSPlayMode.
 */
package com.draratro.songpal.app.model.player;

public enum ShuffleMode {
    ON,
    OFF,
    FOLDER,
    ALL,
    ;
}
