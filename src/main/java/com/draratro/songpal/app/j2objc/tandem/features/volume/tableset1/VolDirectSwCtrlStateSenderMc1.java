/*
 * Sends absolute values for the Sw direct volume control. setVolume compares the value with the
 * inclusive VolDirectCapability range, logs and drops anything outside it, and otherwise builds
 * and sends SetVolmuteParamDirectSwVolCtrl. The getters report the same bounds.
 */
package com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1;

import com.draratro.songpal.app.j2objc.devicecapability.VolDirectCapability;
import com.draratro.songpal.app.j2objc.tandem.BaseStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.volume.VolDirectStateSender;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.SetVolmuteParamDirectSwVolCtrl;
import com.draratro.songpal.util.SpLog;

/**
 * Send state of Volume DirectSwCtrl feature of MC/TS1.
 */
public class VolDirectSwCtrlStateSenderMc1 extends BaseStateSender
    implements VolDirectStateSender {
    private static final String TAG = VolDirectSwCtrlStateSenderMc1.class.getSimpleName();
    /**
     * Range source read on every call; the bounds are not copied into fields.
     */
    private VolDirectCapability capability;

    public VolDirectSwCtrlStateSenderMc1(VolDirectCapability capability, Mc mcSender) {
        super(mcSender);
        this.capability = capability;
    }

    @Override
    public int getMinVolume() {
        return capability.getMinVolume();
    }

    @Override
    public void setVolume(int volumeValue) {
        SpLog.debug(TAG, "in setVolume(volumeValue = " + volumeValue + ")");

        // Both ends are allowed: with min -10 and max 10, -10 and 10 are sent, while -11 and 11
        // are rejected and no payload is built.
        if (volumeValue < capability.getMinVolume() || capability.getMaxVolume() < volumeValue) {
            SpLog.error(TAG, "volumeValue is unavailable range: max=" + capability.getMaxVolume() + ", min=" + capability.getMinVolume());

            return;
        }

        SetVolmuteParamDirectSwVolCtrl payload = new SetVolmuteParamDirectSwVolCtrl.Factory().build(volumeValue);
        // A false result means nothing was sent; it is only logged as a warning.
        if (!sendCommandToDevice(payload)) {
            SpLog.warn(TAG, "Changing Volume Value was cancelled.");
        }
    }

    @Override
    public int getMaxVolume() {
        return capability.getMaxVolume();
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
