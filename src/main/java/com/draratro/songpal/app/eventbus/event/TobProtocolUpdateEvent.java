/*
 * Event reporting a result for a protocol on a device entry; the result enum distinguishes success
 * from an initialization failure and an unavailable protocol version. All three values are final.
 */
package com.draratro.songpal.app.eventbus.event;

import com.draratro.songpal.app.j2objc.device.DeviceEntry;
import com.draratro.songpal.foundation.j2objc.Protocol;

public class TobProtocolUpdateEvent {
    /**
     * Parameters come in entry, result, protocol order, unlike the field order, so callers pass
     * the result second.
     */
    public TobProtocolUpdateEvent(final DeviceEntry deviceEntry, final Result result,
                                  final Protocol protocol) {
        this.deviceEntry = deviceEntry;
        this.result = result;
        this.protocol = protocol;
    }

    public DeviceEntry getDeviceEntry() {
        return deviceEntry;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public Result getResult() {
        return result;
    }

    public enum Result {
        SUCCESS,
        INITIALIZATION_FAILED,
        UNAVAILABLE_PROTOCOL_VERSION;
    }

    private final DeviceEntry deviceEntry;
    private final Protocol protocol;
    private final Result result;
}
