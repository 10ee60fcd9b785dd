/*
 * Lets a caller get and set the zone currently selected.
 */
package com.draratro.songpal.app.model.zone;

public interface Zoneable {
    Zone getCurrentZone();

    void setCurrentZone(Zone zone);
}
