/*
 * Sends mute commands for the cyclic mute path, where the device is asked to step to its next mute
 * state rather than set one. Only toggleMute sends anything; mute and unmute are empty, so callers
 * on this path must use toggleMute to change the state.
 */
package com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1;

import com.draratro.songpal.app.j2objc.tandem.BaseStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.volume.MuteCtrlStateSender;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.SetVolmuteParamCyclicMute;
import com.draratro.songpal.util.SpLog;

/**
 * Send state of Mute cyclic feature of MC/TS1.
 */
public class MuteCyclicalStateSenderMc1 extends BaseStateSender
    implements MuteCtrlStateSender {
    private static final String TAG = MuteCyclicalStateSenderMc1.class.getSimpleName();

    public MuteCyclicalStateSenderMc1(Mc mcSender) {
        super(mcSender);
    }

    /**
     * Explicit on and off have no command here; the cyclic payload built below carries no target
     * value.
     */
    @Override
    public void mute() {
        // nop
    }

    @Override
    public void toggleMute() {
        SpLog.debug(TAG, "in sendMuteNext");
        SetVolmuteParamCyclicMute payload = new SetVolmuteParamCyclicMute.Factory().build();
        // A false return means the command was not sent; it is logged and dropped, with no retry
        // and no exception to the caller.
        if (!sendCommandToDevice(payload)) {
            SpLog.warn(TAG, "Next mute command was cancelled.");
        }
    }

    @Override
    public void unmute() {
        // nop
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
