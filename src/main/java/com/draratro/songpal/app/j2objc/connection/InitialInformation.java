/*
 * Immutable pair of an initialization outcome and the device capability delivered with it,
 * compared by value. equals checks the result enum by identity and the capability with
 * Objects.equals, so a null capability is allowed. hashCode combines the same two fields, so equal
 * objects hash alike.
 */
package com.draratro.songpal.app.j2objc.connection;

import com.draratro.songpal.app.j2objc.devicecapability.DeviceCapability;

import java.util.Objects;

public final class InitialInformation {
    private final InitializationResult result;
    private final DeviceCapability capability;

    InitialInformation(InitializationResult result, DeviceCapability capability) {
        this.result = result;
        this.capability = capability;
    }

    public DeviceCapability getCapability() {
        return capability;
    }

    public InitializationResult getResult() {
        return result;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof InitialInformation)) return false;
        InitialInformation that = (InitialInformation) o;
        return result == that.result &&
                Objects.equals(capability, that.capability);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(result, capability);
    }
}
