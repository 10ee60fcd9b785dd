/*
 * Describes what volume control a device offers: the volume range and step, which control types
 * are supported (absolute, relative or none) and how mute works. Instances are immutable and are
 * made only through Builder, which fills in defaults for missing range values and checks that a
 * max is set whenever a control type is present. DEFAULT is the no-control value. equals and
 * hashCode cover every field, so callers can compare two capabilities to detect a change.
 */
package com.draratro.songpal.app.model.volume;

import java.util.EnumSet;
import java.util.Set;

/**
 * Common model of device volume.
 *     Know: max and min volume and volume steps, mute control type, supported volume control types
 */
public class AudioVolume {

    /**
     * All-zero range, empty control-type set and unsupported mute; used as the starting value
     * before any real capability is known.
     */
    static public final AudioVolume DEFAULT = new AudioVolume();


    /**
     * Copied from the builder when built, so later builder calls do not change an instance that is
     * already built.
     */
    private final Set<VolumeCtlType> mSupportedType = EnumSet.noneOf(VolumeCtlType.class);

    public final int maxVolume;
    public final int minVolume;
    public final int stepVolume;

    // only 1 type: cyclically, directly or unsupported
    private final MuteCtlType muteCtlType;

    private AudioVolume() {
        this.maxVolume = 0;
        this.minVolume = 0;
        this.stepVolume = 0;
        this.muteCtlType = MuteCtlType.UNSUPPORTED;
    }

    private AudioVolume(Builder builder) {
        this.maxVolume = builder.maxVolume;
        this.minVolume = builder.minVolume;
        this.stepVolume = builder.stepVolume;
        // addAll copies into this instance's own EnumSet rather than sharing the builder's set.
        this.mSupportedType.addAll(builder.mSupportedType);
        this.muteCtlType = builder.muteCtlType;
    }

    public boolean hasMuteCtlType(MuteCtlType type) {
        return muteCtlType == type;
    }

    public boolean supportsVolumeCtlType(VolumeCtlType type) {
        return mSupportedType.contains(type);
    }

    public boolean hasVolumeCtlTypes() {
        return !mSupportedType.isEmpty();
    }

    public enum VolumeCtlType {
        ABSOLUTE, RELATIVE
    }

    public enum MuteCtlType {
        CYCLICALLY, DIRECTLY, UNSUPPORTED
    }

    public static class Builder {
        private final Set<VolumeCtlType> mSupportedType = EnumSet.noneOf(VolumeCtlType.class);

        public Builder addVolumeCtlType(VolumeCtlType type) {
            mSupportedType.add(type);
            return this;
        }

        private MuteCtlType muteCtlType = MuteCtlType.UNSUPPORTED;

        public int maxVolume;
        public int minVolume;
        /**
         * Defaults to 1 so a builder that never calls setRange still has a nonzero step.
         */
        public int stepVolume = 1;

        public Builder setMuteCtlType(MuteCtlType type) {
            muteCtlType = type;
            return this;
        }

        /**
         * @param min  may be null then automatically 0
         * @param max  may be null then automatically 0
         * @param step may be null or 0 then automatically 1
         */
        public Builder setRange(Integer min, Integer max, Integer step) {
            // Nulls become 0 and a null or zero step becomes 1; for example, setRange(null, 50, 0)
            // gives min 0, max 50, step 1.
            maxVolume = (max == null) ? 0 : max;
            minVolume = (min != null) ? min : 0;
            stepVolume = (step != null && step != 0) ? step : 1;
            return this;
        }

        public boolean hasMaxVolume() {
            // Only a positive max counts here, while build rejects only a max of exactly 0.
            return maxVolume > 0;
        }

        public AudioVolume build() {
            // A capability with any control type must have a max; with no types, a 0 max is
            // allowed, which is how a capability with no volume control gets built.
            if (!mSupportedType.isEmpty() && maxVolume == 0) {
                throw new IllegalArgumentException("Volume max needed");
            }

            return new AudioVolume(this);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AudioVolume audioVolume = (AudioVolume) o;

        if (maxVolume != audioVolume.maxVolume) return false;
        if (minVolume != audioVolume.minVolume) return false;
        if (stepVolume != audioVolume.stepVolume) return false;
        // The control-type set is part of equality, so capabilities with the same range but
        // different types are not equal.
        if (mSupportedType != null ? !mSupportedType.equals(audioVolume.mSupportedType) : audioVolume.mSupportedType != null)
            return false;
        return muteCtlType == audioVolume.muteCtlType;

    }

    @Override
    public int hashCode() {
        int result = maxVolume;
        result = 31 * result + minVolume;
        result = 31 * result + stepVolume;
        result = 31 * result + (mSupportedType != null ? mSupportedType.hashCode() : 0);
        result = 31 * result + (muteCtlType != null ? muteCtlType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AudioVolume{" +
                "max=" + maxVolume +
                ", min=" + minVolume +
                ", step=" + stepVolume +
                ", mSupportedType=" + mSupportedType +
                ", mMuteCtlType=" + muteCtlType +
                '}';
    }
}
