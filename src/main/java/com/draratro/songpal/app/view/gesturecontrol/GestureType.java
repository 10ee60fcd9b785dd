package com.draratro.songpal.app.view.gesturecontrol;

/**
 * The gestures GestureControlView reports: a fling to the left, to the right, upwards or
 * downwards, and a sideways scroll (a drag still in progress).
 */
public enum GestureType {
    LEFT,
    RIGHT,
    TOP,
    DOWN,
    SCROLL
}
