/*
 * Immutable event holding a device id and a protocol. It has the same getters as ControlReadyEvent
 * but does not implement it, so subscribers to that interface do not receive it.
 */
package com.draratro.songpal.app.eventbus.event;

import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

public class DashboardPanelLoadCompleteEvent {
    private final DeviceId deviceId;
    private final Protocol protocol;

    public DashboardPanelLoadCompleteEvent(DeviceId deviceId, Protocol protocol) {
        this.deviceId = deviceId;
        this.protocol = protocol;
    }

    public DeviceId getDeviceId() {
        return deviceId;
    }

    public Protocol getProtocol() {
        return protocol;
    }
}
