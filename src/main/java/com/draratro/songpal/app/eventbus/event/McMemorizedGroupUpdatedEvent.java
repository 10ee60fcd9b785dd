/*
 * Wraps a device collection and an McGroup collection in read-only views at construction. The
 * views are not copies, and a null argument throws NullPointerException.
 */
package com.draratro.songpal.app.eventbus.event;

import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.McGroup;

import java.util.Collection;
import java.util.Collections;

public class McMemorizedGroupUpdatedEvent {
    private final Collection<Device> devices;
    private final Collection<McGroup> groups;

    public McMemorizedGroupUpdatedEvent(Collection<Device> devices, Collection<McGroup> groups) {
        this.devices = Collections.unmodifiableCollection(devices);
        this.groups = Collections.unmodifiableCollection(groups);
    }
}
