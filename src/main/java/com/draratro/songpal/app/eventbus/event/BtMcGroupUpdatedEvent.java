/*
 * Event carrying a collection of BtMcGroup values.
 */
package com.draratro.songpal.app.eventbus.event;

import com.draratro.songpal.foundation.group.BtMcGroup;

import java.util.Collection;
import java.util.Collections;

public class BtMcGroupUpdatedEvent {

    private final Collection<BtMcGroup> btMcGroups;

    public BtMcGroupUpdatedEvent(Collection<BtMcGroup> btMcGroups) {
        // This wraps rather than copies: receivers cannot modify it, but later changes to the
        // caller's collection show through. A null argument throws.
        this.btMcGroups = Collections.unmodifiableCollection(btMcGroups);
    }

    public Collection<BtMcGroup> getBtMcGroups() {
        return btMcGroups;
    }

}
