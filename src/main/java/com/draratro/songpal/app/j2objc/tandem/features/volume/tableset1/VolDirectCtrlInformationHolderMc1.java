/*
 * Keeps the main direct volume level of the device current. refresh reads it with a blocking
 * getDirectVolume call, and update takes it from NtfyVolmuteParamDirectVolCtrl notifications. Both
 * wrap the integer in a new VolInformation and publish it through updateInformation while holding
 * the shared lock.
 */
package com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1;

import com.draratro.songpal.app.j2objc.information.VolInformation;
import com.draratro.songpal.app.j2objc.tandem.McSyncApiWrapper;
import com.draratro.songpal.app.j2objc.tandem.features.volume.VolDirectCtrlInformationHolder;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.NtfyVolmuteParamDirectVolCtrl;
import com.draratro.songpal.util.ThreadAbstraction;

/**
 * Volume DirectCtrl feature of Tandem table set 1.
 */
public class VolDirectCtrlInformationHolderMc1 extends VolDirectCtrlInformationHolder {
    private final McSyncApiWrapper mcSyncApi;
    private final Object lock = new Object();
    /**
     * Holds the latest level from either path; each change replaces the instance.
     */
    private VolInformation information = new VolInformation();

    public VolDirectCtrlInformationHolderMc1(Mc mc, ThreadAbstraction threadAbstraction) {
        super(new VolInformation(), threadAbstraction);
        mcSyncApi = McSyncApiWrapper.create(mc);
    }

    @Override
    public void refresh() {
        // Get current state
        Integer output = mcSyncApi.getDirectVolume();
        // A null Integer signals a failed read; returning here leaves the prior level published
        // and avoids unboxing null.
        if (output == null) {
            // Error
            return;
        }

        synchronized (lock) {
            // The level is passed through as reported, with no range check against any capability.
            information = new VolInformation(output);
            updateInformation(information);
        }
    }

    @Override
    public void update(PayloadMc1 payload) {
        // Only direct volume notifications are handled; anything else is skipped.
        if (payload instanceof NtfyVolmuteParamDirectVolCtrl) {
            synchronized (lock) {
                information = new VolInformation(((NtfyVolmuteParamDirectVolCtrl) payload).getVolume());
                updateInformation(information);
            }
        }
    }
}
