/*
 * Sends direct mute commands that name the target state. mute builds SetVolmuteParamDirectMute
 * with Mute.ON and unmute builds it with Mute.OFF; both send it over the base sender. toggleMute
 * is empty on this path.
 */
package com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1;

import com.draratro.songpal.app.j2objc.tandem.BaseStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.volume.MuteCtrlStateSender;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.SetVolmuteParamDirectMute;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.Mute;
import com.draratro.songpal.util.SpLog;

/**
 * Send state of Mute DirectCtrl feature of MC/TS1.
 */
public class MuteDirectCtrlStateSenderMc1 extends BaseStateSender
    implements MuteCtrlStateSender {
    private static final String TAG = MuteDirectCtrlStateSenderMc1.class.getSimpleName();

    public MuteDirectCtrlStateSenderMc1(Mc mcSender) {
        super(mcSender);
    }

    @Override
    public void mute() {
        SpLog.debug(TAG, "in sendMuteOn");
        // The target is absolute, so this call never depends on the current state held elsewhere.
        SetVolmuteParamDirectMute payload = new SetVolmuteParamDirectMute.Factory().build(Mute.ON);
        // False means the command did not go out; only a warning is logged and the caller is not
        // told.
        if (!sendCommandToDevice(payload)) {
            SpLog.warn(TAG, "Changing Volume Value was cancelled.");
        }
    }

    /**
     * No command and no error: a toggle request on this path is ignored, so callers must pick mute
     * or unmute themselves.
     */
    @Override
    public void toggleMute() {
        // nop
    }

    @Override
    public void unmute() {
        SpLog.debug(TAG, "in sendMuteOff");
        // Same flow as mute, with Mute.OFF as the target.
        SetVolmuteParamDirectMute payload = new SetVolmuteParamDirectMute.Factory().build(Mute.OFF);
        if (!sendCommandToDevice(payload)) {
            SpLog.warn(TAG, "MuteOff command was cancelled.");
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
