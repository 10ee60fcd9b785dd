/*
 * Immutable event wrapping one device entry, stored as given and returned unchanged to subscribers
 * through its single getter.
 */
package com.draratro.songpal.app.eventbus.event;

import com.draratro.songpal.app.j2objc.device.DeviceEntry;

public class TobDeviceUpdateEvent {
    public TobDeviceUpdateEvent(final DeviceEntry deviceEntry) {
        this.deviceEntry = deviceEntry;
    }

    public DeviceEntry getDeviceEntry() {
        return deviceEntry;
    }

    private final DeviceEntry deviceEntry;
}
