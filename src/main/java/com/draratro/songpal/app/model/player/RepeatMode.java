/*
 * Repeat settings, used when a device offers repeat separately from RSPlayMode.
 */
package com.draratro.songpal.app.model.player;

public enum RepeatMode {
    ALL,
    OFF,
    ON,
    TRACK,
    FOLDER,
    ;
}
