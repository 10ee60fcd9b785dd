/*
 * Carries a minimum and maximum volume as two ints, with value equality and hashing.
 */
package com.draratro.songpal.app.j2objc.devicecapability;

import java.util.Objects;

/**
 * Immutable volume range of the device; two instances are equal only when both bounds match.
 */
final public class VolUpDownCapability {
    private final int minVolume;
    private final int maxVolume;

    /**
     * No range or ordering check is made, so a minimum above the maximum is kept as passed.
     */
    public VolUpDownCapability(int minVolume, int maxVolume) {
        this.minVolume = minVolume;
        this.maxVolume = maxVolume;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        // A null argument or an object of any other class is never equal.
        if (o == null || getClass() != o.getClass()) return false;
        VolUpDownCapability that = (VolUpDownCapability) o;
        return minVolume == that.minVolume && maxVolume == that.maxVolume;
    }

    public int getMinVolume() {
        return minVolume;
    }

    public int getMaxVolume() {
        return maxVolume;
    }

    @Override
    public final int hashCode() {
        // Objects.hash over the same two fields used by equals keeps hashing consistent with
        // equality.
        return Objects.hash(minVolume, maxVolume);
    }
}
