/*
 * Lists four mini-player action kinds as plain constants with no fields or behaviour.
 */
package com.draratro.songpal.app.view.functions.player;

public enum MiniPlayerAction {
    SOURCE,
    BG_COLOR,
    UPDATE_META_INFO,
    NO_CONTENT,
}
