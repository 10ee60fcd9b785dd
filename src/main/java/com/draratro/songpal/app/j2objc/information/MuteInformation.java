/*
 * Value object for one mute flag, false by default. equals accepts only the exact MuteInformation
 * class and compares the flag, and hashCode goes through Objects.hash, so equal instances hash
 * alike.
 */
package com.draratro.songpal.app.j2objc.information;

import java.util.Objects;

public final class MuteInformation {
    private boolean muted;

    public MuteInformation() {
        this(false);
    }

    public MuteInformation(boolean muted) {
        this.muted = muted;
    }

    public boolean getMuted() {
        return this.muted;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || MuteInformation.class != other.getClass()) {
            return false;
        }
        MuteInformation o = (MuteInformation)other;
        return this.muted == o.muted;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(muted);
    }
}
