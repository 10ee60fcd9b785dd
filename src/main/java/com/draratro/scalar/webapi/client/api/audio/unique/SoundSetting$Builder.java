/*
 * A mutable builder for SoundSetting. The SoundSetting constructor reads its package-private
 * fields directly, so build() captures whatever was set before the call.
 */
package com.draratro.scalar.webapi.client.api.audio.unique;

import java.util.List;

public class SoundSetting$Builder {

    String mCurrentValue;
    List mCandidate;
    String mTarget;

    public SoundSetting build() {
        return new SoundSetting(this);
    }

    /**
     * Copies only target and currentValue from the given setting. mCandidate keeps whatever this
     * builder already held, which is null on a fresh builder.
     */
    public SoundSetting$Builder copy(SoundSetting soundSetting) {
        this.mTarget = soundSetting.target;
        this.mCurrentValue = soundSetting.currentValue;
        return this;
    }

    public SoundSetting$Builder setCandidate(List candidate) {
        this.mCandidate = candidate;
        return this;
    }

    public SoundSetting$Builder setCurrentValule(String currentValule) {
        this.mCurrentValue = currentValule;
        return this;
    }

    public SoundSetting$Builder setTarget(String target) {
        this.mTarget = target;
        return this;
    }

}
