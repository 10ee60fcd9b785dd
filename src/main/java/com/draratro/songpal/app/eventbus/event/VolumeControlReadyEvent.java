/*
 * Implementation of the control-ready event contract that carries the device id and protocol for
 * volume control, both fixed at construction.
 */
package com.draratro.songpal.app.eventbus.event;

import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

public class VolumeControlReadyEvent implements ControlReadyEvent {

    /**
     * The id parameter comes first but is assigned second; the order has no effect since both are
     * plain final fields.
     */
    public VolumeControlReadyEvent(final DeviceId id, final Protocol protocol) {
        this.protocol = protocol;
        this.deviceId = id;
    }

    @Override
    public DeviceId getDeviceId() {
        return deviceId;
    }

    @Override
    public Protocol getProtocol() {
        return protocol;
    }

    private final Protocol protocol;
    private final DeviceId deviceId;

}
