/*
 * Tracks the direct mute state of the device. refresh queries it synchronously through
 * McSyncApiWrapper, and update reacts to NtfyVolmuteParamDirectMute notifications. Each path
 * builds a fresh MuteInformation and publishes it via updateInformation inside the same lock.
 */
package com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1;

import com.draratro.songpal.app.j2objc.information.MuteInformation;
import com.draratro.songpal.app.j2objc.tandem.McSyncApiWrapper;
import com.draratro.songpal.app.j2objc.tandem.features.volume.MuteCtrlInformationHolder;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.NtfyVolmuteParamDirectMute;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.Mute;
import com.draratro.songpal.util.ThreadAbstraction;

/**
 * Mute DirectCtrl feature of Tandem table set 1.
 */
public class MuteDirectCtrlInformationHolderMc1 extends MuteCtrlInformationHolder {
    private final McSyncApiWrapper mcSyncApi;
    private final Object lock = new Object();
    /**
     * Replaced, not mutated, on every change, so a published instance keeps the value it was built
     * with.
     */
    private MuteInformation information = new MuteInformation();

    public MuteDirectCtrlInformationHolderMc1(Mc mc,
                                              ThreadAbstraction threadAbstraction) {
        super(new MuteInformation(), threadAbstraction);
        mcSyncApi = McSyncApiWrapper.create(mc);
    }

    @Override
    public void refresh() {
        // Get current state
        Mute output = mcSyncApi.getDirectMute();
        // The query runs outside the lock, so a notification arriving while it blocks is not held
        // up; a null result is a failure and publishes nothing.
        if (output == null) {
            // Error
            return;
        }

        synchronized (lock) {
            // Maps Mute.ON to true and every other value to false.
            information = new MuteInformation(output == Mute.ON);
            updateInformation(information);
        }
    }

    @Override
    public void update(PayloadMc1 payload) {
        // Other payload types fall through untouched, so one holder can be fed every MC1
        // notification.
        if (payload instanceof NtfyVolmuteParamDirectMute) {
            synchronized (lock) {
                information = new MuteInformation(((NtfyVolmuteParamDirectMute) payload).getMute() == Mute.ON);
                updateInformation(information);
            }
        }
    }
}
