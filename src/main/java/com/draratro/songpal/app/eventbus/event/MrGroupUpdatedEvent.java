/*
 * Event carrying read-only views over a device collection and a group collection, with only the
 * group view exposed to subscribers.
 */
package com.draratro.songpal.app.eventbus.event;

import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.MrGroup;

import java.util.Collection;
import java.util.Collections;

public class MrGroupUpdatedEvent {

    public MrGroupUpdatedEvent(Collection<Device> devices, Collection<MrGroup> groups) {
        // The views wrap the caller's collections instead of copying them, so later changes by the
        // caller show through, while subscribers cannot modify them; a null argument throws.
        this.devices = Collections.unmodifiableCollection(devices);
        this.groups = Collections.unmodifiableCollection(groups);
    }

    public Collection<MrGroup> getMrGroups() {
        return groups;
    }

    private final Collection<Device> devices;
    private final Collection<MrGroup> groups;
}
