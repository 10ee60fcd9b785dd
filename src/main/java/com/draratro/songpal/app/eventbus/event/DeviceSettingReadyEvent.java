/*
 * Immutable ControlReadyEvent holding a device id and a protocol. The constructor takes the id
 * first, whatever the field order. Otto also delivers it to subscribers of the ControlReadyEvent
 * interface.
 */
package com.draratro.songpal.app.eventbus.event;

import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

public class DeviceSettingReadyEvent implements ControlReadyEvent {
    private final Protocol protocol;
    private final DeviceId deviceId;

    public DeviceSettingReadyEvent(DeviceId deviceId, Protocol protocol) {
        this.protocol = protocol;
        this.deviceId = deviceId;
    }

    @Override
    public DeviceId getDeviceId() {
        return deviceId;
    }

    @Override
    public Protocol getProtocol() {
        return protocol;
    }
}
