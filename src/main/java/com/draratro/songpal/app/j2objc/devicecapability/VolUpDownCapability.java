package com.draratro.songpal.app.j2objc.devicecapability;

import java.util.Objects;

/**
 * Immutable; two instances are equal only when both volume and step match.
 */
final public class VolUpDownCapability {
    private final int volume;
    private final int step;

    public VolUpDownCapability(int volume, int step) {
        this.volume = volume;
        this.step = step;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        // Because the class is final, getClass matches instanceof here; null is never equal.
        if (o == null || getClass() != o.getClass()) return false;
        VolUpDownCapability that = (VolUpDownCapability) o;
        return volume == that.volume && step == that.step;
    }

    public int getVolume() {
        return volume;
    }

    public int getStep() {
        return step;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(volume, step);
    }
}
