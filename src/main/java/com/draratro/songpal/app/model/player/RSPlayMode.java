/*
 * Combined play, repeat and shuffle modes; AvailablePlayModes.Builder.build logs an error when
 * these are offered alongside separate RepeatMode or ShuffleMode values.
 */
package com.draratro.songpal.app.model.player;

public enum RSPlayMode {
    PLAY_NORMAL,
    PLAY_FOLDER,
    PLAY_ALBUM,
    PLAY_PLAYLIST,

    REPEAT_ALL,
    REPEAT_FOLDER,
    REPEAT_TRACK,
    REPEAT_ALBUM,
    REPEAT_PLAYLIST,
    REPEAT_ON,

    SHUFFLE_ALL,
    SHUFFLE_ALBUM,
    SHUFFLE_PLAYLIST,
    SHUFFLE_ON,
    RANDOM,
    ;

    private static final String TAG = RSPlayMode.class.getSimpleName();
}
