/*
 * Wraps a single network id string, the detail object that DeviceCapabilityBuilder attaches when
 * ECIA_NW is listed; equality and hashing depend only on that id.
 */
package com.draratro.songpal.app.j2objc.devicecapability;

import java.util.Objects;

public final class EciaNwCapability {

    private final String eciaNwId;

    public EciaNwCapability(String eciaNwId) {
        this.eciaNwId = eciaNwId;
    }

    public String getEciaNwId() {
        return eciaNwId;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EciaNwCapability)) {
            return false;
        }
        EciaNwCapability other = (EciaNwCapability) o;
        return eciaNwId.equals(other.eciaNwId);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(eciaNwId);
    }

}
