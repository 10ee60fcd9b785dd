/*
 * Value object for one power-off flag, false by default. It has no accessor, so the flag can only
 * be observed through equals, which needs the exact same class, and through hashCode built with
 * Objects.hash.
 */
package com.draratro.songpal.app.j2objc.information;

import java.util.Objects;

public final class PowerOffInformation {
    private boolean powerOff;

    public PowerOffInformation() {
        this(false);
    }

    public PowerOffInformation(boolean powerOff) {
        this.powerOff = powerOff;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || PowerOffInformation.class != other.getClass()) {
            return false;
        }
        PowerOffInformation o = (PowerOffInformation)other;
        return this.powerOff == o.powerOff;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(powerOff);
    }
}
