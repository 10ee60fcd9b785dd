/*
 * Seek-listener timer call that, on timeout, schedules a delayed send and writes the carried
 * sendValue to the fragment's device state. It skips both when no state is held.
 */
package com.draratro.songpal;

class SeekVolumeCall extends MiniPlayerVolumeFragment$SendTimerCall {
    final VolumeSeekListener listener;

    SeekVolumeCall(VolumeSeekListener listener2, MiniPlayerVolumeFragment context2, int hours2, int minutes2, boolean seconds2, int sendValue) {
        super(context2, hours2, minutes2, seconds2, sendValue);
        this.listener = listener2;
    }

    @Override
    public void onTimeout() {
        if (this.listener.fragment.deviceState != null) {
            this.listener.fragment.scheduleSend();
            this.listener.fragment.deviceState.setVolume(this.sendValue);
        }
        super.onTimeout();
    }
}
