/*
 * Records which play modes a device offers, either as combined RSPlayMode values or as separate
 * RepeatMode and ShuffleMode sets. Values are gathered through Builder; build logs an error when
 * both styles are filled but still returns the object. equals and hashCode compare all three sets.
 */
package com.draratro.songpal.app.model.player;

import com.draratro.songpal.util.SpLog;

import java.util.EnumSet;
import java.util.Set;

public class AvailablePlayModes {
    private static final String TAG = AvailablePlayModes.class.getSimpleName();
    private final Set<RSPlayMode> rsPlayModes;
    private final Set<RepeatMode> repeatModes;
    private final Set<ShuffleMode> shuffleModes;

    private AvailablePlayModes (Set<RSPlayMode> rsPlayModes, Set<RepeatMode> repeatModes,
            Set<ShuffleMode> shuffleModes) {
        this.rsPlayModes = rsPlayModes;
        this.repeatModes = repeatModes;
        this.shuffleModes = shuffleModes;
    }

    public Set<RSPlayMode> getRsPlayModes() {
        return rsPlayModes;
    }

    public Set<RepeatMode> getRepeatModes() {
        return repeatModes;
    }

    public Set<ShuffleMode> getShuffleModes() {
        return shuffleModes;
    }

    public static class Builder {
        /**
         * Sets start empty, so a kind that is never added yields an empty set rather than null; an
         * EnumSet iterates in declaration order.
         */
        private Set<RSPlayMode> rsPlayModes = EnumSet.noneOf(RSPlayMode.class);
        private Set<RepeatMode> repeatModes = EnumSet.noneOf(RepeatMode.class);
        private Set<ShuffleMode> shuffleModes = EnumSet.noneOf(ShuffleMode.class);

        public AvailablePlayModes build() {
            // Example: RS modes {REPEAT_ALL} together with shuffle modes {ON, OFF} logs the error;
            // RS modes alone, or repeat and shuffle modes alone, do not.
            if (!rsPlayModes.isEmpty() && (!repeatModes.isEmpty() || !shuffleModes.isEmpty())) {
                SpLog.error(TAG, "RSPlayMode or RpeatMode/ShuffleMode supported same time");
            }

            // The builder's own sets are handed over, not copied, so the built object and the
            // builder share them.
            return new AvailablePlayModes(rsPlayModes, repeatModes, shuffleModes);
        }

        /**
         * Adds to what is already collected, so repeated calls give the union of their sets.
         */
        public Builder addRsPlayModes(Set<RSPlayMode> rsPlayModes) {
            this.rsPlayModes.addAll(rsPlayModes);
            return this;
        }

        public Builder addRepeatModes(Set<RepeatMode> repeatModes) {
            this.repeatModes.addAll(repeatModes);
            return this;
        }

        public Builder addShuffleModes(Set<ShuffleMode> shuffleModes) {
            this.shuffleModes.addAll(shuffleModes);
            return this;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AvailablePlayModes that = (AvailablePlayModes) o;

        if (!rsPlayModes.equals(that.rsPlayModes)) return false;
        if (!repeatModes.equals(that.repeatModes)) return false;
        return shuffleModes.equals(that.shuffleModes);
    }

    @Override
    public int hashCode() {
        // Uses the 31-multiplier combination over the same three sets that equals compares, so
        // equal objects get equal hashes.
        int result = rsPlayModes.hashCode();
        result = 31 * result + repeatModes.hashCode();
        result = 31 * result + shuffleModes.hashCode();
        return result;
    }
}
