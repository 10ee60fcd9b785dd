/*
 * Value object for one int volume; the no-argument constructor leaves it at Java's default of 0.
 * equals needs the exact same class and compares the number.
 */
package com.draratro.songpal.app.j2objc.information;

import java.util.Objects;

public final class VolInformation {
    private int volume;

    public VolInformation() {
    }

    public VolInformation(int volume) {
        this.volume = volume;
    }

    public int getVolume() {
        return this.volume;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || VolInformation.class != other.getClass()) {
            return false;
        }
        VolInformation o = (VolInformation)other;
        return this.volume == o.volume;
    }

    @Override
    public final int hashCode() {
        // Objects.hash gives 31 + volume, for example 36 for volume 5.
        return Objects.hash(volume);
    }
}
