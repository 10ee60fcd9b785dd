/*
 * Sends one-step volume up or down commands to the device over the Mc channel for the rear volume
 * control, using VolUpDownCapability as the allowed range. Callers pass the volume they currently
 * know, and each method checks it against that range before building a
 * SetVolmuteParamUpdownRearVolCtrl message and handing it to sendCommandToDevice from
 * BaseStateSender.
 */
package com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1;

import com.draratro.songpal.app.j2objc.devicecapability.VolUpDownCapability;
import com.draratro.songpal.app.j2objc.tandem.BaseStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.volume.VolUpDownStateSender;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.SetVolmuteParamUpdownRearVolCtrl;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.VolDirection;
import com.draratro.songpal.util.SpLog;

public class VolUpDownRearCtrlStateSenderMc1 extends BaseStateSender implements VolUpDownStateSender {

    private static final String TAG = "VolUpDownRearCtrlStateSenderMc1";

    /**
     * Source of the min and max bounds; both the getters and the edge checks read it on every
     * call, so the range is not cached here.
     */
    private VolUpDownCapability capability;

    public VolUpDownRearCtrlStateSenderMc1(VolUpDownCapability capability, Mc mc) {
        super(mc);

        this.capability = capability;
    }

    @Override
    public int getMinVolume() {
        return capability.getMinVolume();
    }

    @Override
    public int getMaxVolume() {
        return capability.getMaxVolume();
    }

    @Override
    public void volumeUp(int currentVolume) {
        SpLog.debug(TAG, "in sendVolumeUp(currentVolume=" + currentVolume + ")");

        // At or above the maximum no command goes out; for example with max 30, currentVolume 30
        // is rejected while 29 sends UP.
        if (capability.getMaxVolume() <= currentVolume) {
            SpLog.error(TAG, "currentVolume is reached at Max:" + capability.getMaxVolume());
            return;
        }

        // The message carries only a direction, not a target value, so the device applies the step
        // itself; a false result is only logged, with no retry.
        boolean isAccepted = sendCommandToDevice(
                new SetVolmuteParamUpdownRearVolCtrl.Factory()
                        .build(VolDirection.UP));
        if (!isAccepted) {
            SpLog.warn(TAG, "Changing Volume Value was cancelled.");
        }
    }

    @Override
    public void volumeDown(int currentVolume) {
        SpLog.debug(TAG, "in sendVolumeDown=" + currentVolume + ")");

        // Mirror of the upper check: with min 0, currentVolume 0 is rejected and 1 sends DOWN.
        if (currentVolume <= capability.getMinVolume()) {
            SpLog.error(TAG, "currentVolume is reached at Min:" + capability.getMinVolume());
            return;
        }

        boolean isAccepted = sendCommandToDevice(
                new SetVolmuteParamUpdownRearVolCtrl.Factory()
                        .build(VolDirection.DOWN));
        if (!isAccepted) {
            SpLog.warn(TAG, "Changing Volume Value was cancelled.");
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
