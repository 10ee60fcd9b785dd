/*
 * Shared contract for ready events, exposing a device id and a protocol.
 */
package com.draratro.songpal.app.eventbus.event;

import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

public interface ControlReadyEvent {
    DeviceId getDeviceId();

    Protocol getProtocol();
}
