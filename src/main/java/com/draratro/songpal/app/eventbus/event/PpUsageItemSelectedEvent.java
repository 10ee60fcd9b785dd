/*
 * Event carrying the selected item string, assigned only in the constructor and returned
 * unchanged.
 */
package com.draratro.songpal.app.eventbus.event;

public class PpUsageItemSelectedEvent {
    public PpUsageItemSelectedEvent(final String item) {
        this.item = item;
    }

    public String getItem() {
        return item;
    }

    private String item;
}
