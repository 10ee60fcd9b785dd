/*
 * Immutable event carrying one boolean selection flag, fixed at construction.
 */
package com.draratro.songpal.app.eventbus.event;

public class LPPlayItemSelectEvent {

    private final boolean selected;

    public LPPlayItemSelectEvent(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
