/*
 * Event holding read-only views of a device collection and an McGroup collection, both wrapped in
 * the constructor. The views are not copies, so later changes to the caller's collections show
 * through, and a null argument throws.
 */
package com.draratro.songpal.app.eventbus.event;

import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.McGroup;

import java.util.Collection;
import java.util.Collections;

public class McAliveGroupUpdatedEvent {
    private final Collection<Device> devices;
    private final Collection<McGroup> groups;

    public McAliveGroupUpdatedEvent(Collection<Device> devices, Collection<McGroup> groups) {
        this.devices = Collections.unmodifiableCollection(devices);
        this.groups = Collections.unmodifiableCollection(groups);
    }

    public Collection<McGroup> getGroups() {
        return groups;
    }
}
