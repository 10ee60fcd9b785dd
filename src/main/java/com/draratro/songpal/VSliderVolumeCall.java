/*
 * Timer callback that, on timeout, passes the holder fragment's target and value to the hosting
 * activity through VolumeTarget.setVolume, and then runs the base timeout handling.
 */
package com.draratro.songpal;

import com.draratro.songpal.util.TimerCall;

class VSliderVolumeCall extends TimerCall {
    final VSliderTimerHolder holder;

    VSliderVolumeCall(VSliderTimerHolder holder2, int hours, int minutes, boolean seconds) {
        super(hours, minutes, seconds);
        this.holder = holder2;
    }

    @Override
    public void onTimeout() {
        ((VolumeTarget) this.holder.fragment.getActivity()).setVolume(this.holder.fragment.target, Integer.valueOf(this.holder.fragment.value));
        super.onTimeout();
    }
}
