/*
 * Event carrying a read-only Dms list.
 */
package com.draratro.songpal.app.eventbus.event;

import com.draratro.songpal.upnp.Dms;

import java.util.Collections;
import java.util.List;

public class DmsUpdateEvent {

    private final List<Dms> dmsList;

    public DmsUpdateEvent(List<Dms> dmsList) {
        // This is a view, not a copy, so later changes to the caller's list show through. A null
        // argument throws.
        this.dmsList = Collections.unmodifiableList(dmsList);
    }

    public List<Dms> getDmsList() {
        return dmsList;
    }
}
