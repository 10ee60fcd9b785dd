/*
 * Event that wraps a collection of groups in a read-only view, so holders of the event cannot add
 * or remove groups; a null collection throws at construction.
 */
package com.draratro.songpal.app.eventbus.event;

import com.draratro.songpal.foundation.MrGroup;

import java.util.Collection;
import java.util.Collections;

public class MrRecognizedGroupUpdatedEvent {

    public MrRecognizedGroupUpdatedEvent(Collection<MrGroup> groups) {
        this.groups = Collections.unmodifiableCollection(groups);
    }

    private final Collection<MrGroup> groups;
}
