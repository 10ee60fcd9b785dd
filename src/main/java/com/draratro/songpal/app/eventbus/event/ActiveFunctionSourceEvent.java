/*
 * Immutable event pairing a function source with a device id and, optionally, a zone. The
 * two-argument constructor delegates with a null zone, so getZone returns null unless the
 * three-argument form was used.
 */
package com.draratro.songpal.app.eventbus.event;

import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

public class ActiveFunctionSourceEvent {
    private final FunctionSource functionSource;
    private final DeviceId deviceId;
    private final Zone zone;

    public ActiveFunctionSourceEvent(FunctionSource functionSource, DeviceId deviceId) {
        this(functionSource, deviceId, null);
    }

    public ActiveFunctionSourceEvent(FunctionSource functionSource, DeviceId deviceId, Zone zone) {
        this.functionSource = functionSource;
        this.deviceId = deviceId;
        this.zone = zone;
    }

    public DeviceId getDeviceId() {
        return deviceId;
    }

    public FunctionSource getFunctionSource() {
        return functionSource;
    }

    public Zone getZone() {
        return zone;
    }
}
