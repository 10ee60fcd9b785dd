/*
 * Sends relative volume steps for the up/down control. The caller passes the current level, which
 * is checked against VolUpDownCapability bounds; if a step would go past the limit, nothing is
 * sent. Otherwise a SetVolmuteParamUpdownVolCtrl with direction UP or DOWN goes to the device. The
 * payload carries no target level, so the caller must supply a current value, such as the one
 * published by the matching information holder.
 */
package com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1;

import com.draratro.songpal.app.j2objc.devicecapability.VolUpDownCapability;
import com.draratro.songpal.app.j2objc.tandem.BaseStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.volume.VolUpDownStateSender;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.SetVolmuteParamUpdownVolCtrl;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.VolDirection;
import com.draratro.songpal.util.SpLog;

/**
 * Send state of Volume UpDownCtrl feature of MC/TS1.
 */
public class VolUpDownCtrlStateSenderMc1 extends BaseStateSender implements VolUpDownStateSender {
    private static final String TAG = VolUpDownCtrlStateSenderMc1.class.getSimpleName();
    /**
     * Supplies min and max, used both by the getters and as the stop points for stepping.
     */
    private VolUpDownCapability capability;

    public VolUpDownCtrlStateSenderMc1(VolUpDownCapability capability, Mc mcSender) {
        super(mcSender);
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
        // The current value is trusted as given. At or above max nothing is sent: with max 30,
        // currentVolume 30 is rejected, while 29 sends UP.
        if (capability.getMaxVolume() <= currentVolume) {
            SpLog.error(TAG, "currentVolume is reached at Max:" + capability.getMaxVolume());
            return;
        }

        // The payload names only a direction; this class does not set the step size.
        SetVolmuteParamUpdownVolCtrl payload = new SetVolmuteParamUpdownVolCtrl.Factory().createForDirection(VolDirection.UP);
        if (!sendCommandToDevice(payload)) {
            SpLog.warn(TAG, "Changing Volume Value was cancelled.");
        }
    }

    @Override
    public void volumeDown(int currentVolume) {
        SpLog.debug(TAG, "in sendVolumeDown=" + currentVolume + ")");
        // Mirror check at the low end: with min 0, currentVolume 0 is rejected, while 1 sends
        // DOWN.
        if (currentVolume <= capability.getMinVolume()) {
            SpLog.error(TAG, "currentVolume is reached at Min:" + capability.getMinVolume());
            return;
        }

        SetVolmuteParamUpdownVolCtrl payload = new SetVolmuteParamUpdownVolCtrl.Factory().createForDirection(VolDirection.DOWN);
        // A false return means the step was not sent; it is logged as a warning only.
        if (!sendCommandToDevice(payload)) {
            SpLog.warn(TAG, "Changing Volume Value was cancelled.");
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
