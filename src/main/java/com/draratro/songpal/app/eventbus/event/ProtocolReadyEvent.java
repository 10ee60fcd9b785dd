/*
 * Event reporting that one protocol became ready for a device, together with a set of protocols;
 * all three values are stored as given and returned unchanged by the getters.
 */
package com.draratro.songpal.app.eventbus.event;

import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

import java.util.Set;

public class ProtocolReadyEvent {

    public ProtocolReadyEvent(final DeviceId deviceId,
                              final Protocol protocol,
                              final Set<Protocol> protocols) {
        this.deviceId = deviceId;
        this.protocol = protocol;
        // The set is kept by reference, not copied, so later changes the sender makes are visible
        // to subscribers, and whether subscribers can change it depends on the set passed in.
        this.protocols = protocols;
    }

    public DeviceId getDeviceId() {
        return deviceId;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public Set<Protocol> getProtocols() {
        return protocols;
    }

    private final DeviceId deviceId;
    private final Protocol protocol;
    private Set<Protocol> protocols;
}
