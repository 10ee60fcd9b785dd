/*
 * Turns volume up and volume down requests into SetVolmuteParamUpdownSwVolCtrl messages sent
 * through the Mc held by BaseStateSender. The range comes from VolUpDownCapability, and each
 * request is dropped when the caller's current volume already sits at that edge, so only in-range
 * steps reach the device.
 */
package com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1;

import com.draratro.songpal.app.j2objc.devicecapability.VolUpDownCapability;
import com.draratro.songpal.app.j2objc.tandem.BaseStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.volume.VolUpDownStateSender;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.SetVolmuteParamUpdownSwVolCtrl;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.VolDirection;
import com.draratro.songpal.util.SpLog;

public class VolUpDownSwCtrlStateSenderMc1 extends BaseStateSender implements VolUpDownStateSender {

    private static final String TAG = "VolUpDownSwCtrlStateSenderMc1";

    /**
     * Queried on every call; the range it reports decides which steps are sent.
     */
    private VolUpDownCapability capability;

    public VolUpDownSwCtrlStateSenderMc1(VolUpDownCapability capability,
                                         Mc mc) {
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

        // Uses <= so a value above the maximum, such as 32 with max 30, is also refused rather
        // than sent.
        if (capability.getMaxVolume() <= currentVolume) {
            SpLog.error(TAG, "currentVolume is reached at Max:" + capability.getMaxVolume());
            return;
        }

        // Only a direction is sent, so the resulting level depends on the device's own step; a
        // false return from sendCommandToDevice is just logged.
        boolean isAccepted = sendCommandToDevice(
                new SetVolmuteParamUpdownSwVolCtrl.Factory()
                        .build(VolDirection.UP));
        if (!isAccepted) {
            SpLog.warn(TAG, "Volume up command was cancelled.");
        }

    }

    @Override
    public void volumeDown(int currentVolume) {
        SpLog.debug(TAG, "in sendVolumeDown=" + currentVolume + ")");

        // Values below the minimum, like -1 with min 0, are refused the same way.
        if (currentVolume <= capability.getMinVolume()) {
            SpLog.error(TAG, "currentVolume is reached at Min:" + capability.getMinVolume());
            return;
        }

        boolean isAccepted = sendCommandToDevice(
                new SetVolmuteParamUpdownSwVolCtrl.Factory()
                        .build(VolDirection.DOWN));
        if (!isAccepted) {
            SpLog.warn(TAG, "Volume down command was cancelled.");
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
