/*
 * Timer call tied to a volume fragment that carries a volume value. setSendValue swaps the value
 * before the call fires, and SeekVolumeCall reads it on timeout.
 */
package com.draratro.songpal;

import com.draratro.songpal.util.TimerCall;

class MiniPlayerVolumeFragment$SendTimerCall extends TimerCall {
    final MiniPlayerVolumeFragment fragment;
    int sendValue;

    public MiniPlayerVolumeFragment$SendTimerCall(MiniPlayerVolumeFragment context, int hours, int minutes, boolean seconds, int sendValue) {
        super(hours, minutes, seconds);
        this.fragment = context;
        this.sendValue = sendValue;
    }

    public void setSendValue(int sendValue) {
        this.sendValue = sendValue;
    }
}
