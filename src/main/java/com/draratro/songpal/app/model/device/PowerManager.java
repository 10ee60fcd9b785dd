/*
 * Works out a device's power state. A status set through setPowerStatus wins. Without one, the
 * state is inferred: ON if the device has a tandem, has an active connection or is a mobile
 * device, and OFF otherwise. Power counts as supported when the device's capability lists any of
 * four protocols.
 */
package com.draratro.songpal.app.model.device;

import com.draratro.songpal.app.protocol.scalar.data.PowerStatus;
import com.draratro.songpal.foundation.j2objc.Protocol;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PowerManager {

    /**
     * Sharing any one of these with the capability's protocol set is enough for isPowerSupported.
     */
    private static final Set<Protocol> POWER_PROTOCOLS =
            Collections.unmodifiableSet(new HashSet<Protocol>(){{
                add(Protocol.SCALAR);
                add(Protocol.TANDEM_BT);
                add(Protocol.TANDEM_BLE);
                add(Protocol.TANDEM_IP);
            }});

    private PowerStatus powerStatus;
    private final DeviceModel deviceModel;

    protected PowerManager(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    /**
     * ACTIVE maps to ON, STANDBY to STANDBY, and every other status to OFF. powerStatus must be
     * non-null, since the switch throws on null.
     */
    public static DevicePowerState toPowerState(PowerStatus powerStatus) {
        switch (powerStatus) {
            case ACTIVE:
                return DevicePowerState.ON;

            case STANDBY:
                return DevicePowerState.STANDBY;

            default:
                return DevicePowerState.OFF;
        }
    }

    /**
     * Example: with no status received, no tandem, no active connection and not a mobile device,
     * the result is OFF. Once ACTIVE is set, the result is ON whatever the device checks would
     * say.
     */
    public DevicePowerState getPowerState() {
        if (powerStatus != null) {
            return toPowerState(powerStatus);
        }

        if (deviceModel.getDevice().getTandem() != null) {
            return DevicePowerState.ON;
        }
        if (deviceModel.getDevice().hasActiveConnection()) {
            return DevicePowerState.ON;
        }

        if (deviceModel.isMobileDevice()) {
            return DevicePowerState.ON;
        }

        return DevicePowerState.OFF;
    }

    public boolean isPowerSupported() {
        // disjoint is false when the sets share an element, so the negation is true as soon as one
        // power protocol is present.
        return !Collections.disjoint(deviceModel.getDevice().getCapability().getProtocols(), POWER_PROTOCOLS);
    }

    public void setPowerStatus(PowerStatus powerStatus) {
        this.powerStatus = powerStatus;
    }
}
