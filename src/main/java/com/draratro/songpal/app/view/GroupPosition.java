/*
 * Slot a device image fills in a group: main, left, right.
 */
package com.draratro.songpal.app.view;

public enum GroupPosition {
    MC_MAIN,
    MC_LEFT,
    MC_RIGHT
}
