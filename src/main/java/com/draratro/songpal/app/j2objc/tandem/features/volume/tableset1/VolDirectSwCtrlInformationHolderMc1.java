/*
 * Tracks the direct volume level of the Sw channel. refresh reads it through a blocking
 * getDirectSwVolume call, and update takes it from NtfyVolmuteParamDirectSwVolCtrl notifications.
 * Both build a new VolInformation and publish it via updateInformation under one lock.
 */
package com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1;

import com.draratro.songpal.app.j2objc.information.VolInformation;
import com.draratro.songpal.app.j2objc.tandem.McSyncApiWrapper;
import com.draratro.songpal.app.j2objc.tandem.features.volume.VolDirectSwCtrlInformationHolder;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.NtfyVolmuteParamDirectSwVolCtrl;
import com.draratro.songpal.util.ThreadAbstraction;

/**
 * Volume DirectSwCtrl feature of Tandem table set 1.
 */
public class VolDirectSwCtrlInformationHolderMc1 extends VolDirectSwCtrlInformationHolder {
    private final McSyncApiWrapper mcSyncApi;
    private final Object lock = new Object();
    /**
     * Latest level, swapped for a new instance on each change.
     */
    private VolInformation information = new VolInformation();

    public VolDirectSwCtrlInformationHolderMc1(Mc mc, ThreadAbstraction threadAbstraction) {
        super(new VolInformation(), threadAbstraction);
        mcSyncApi = McSyncApiWrapper.create(mc);
    }

    @Override
    public void refresh() {
        // Get current state
        Integer output = mcSyncApi.getDirectSwVolume();
        // A null read is a failure; returning keeps the old level published and avoids unboxing
        // null.
        if (output == null) {
            // Error
            return;
        }

        synchronized (lock) {
            // The reported value is stored as is; no bounds are applied on the receiving side.
            information = new VolInformation(output);
            updateInformation(information);
        }
    }

    @Override
    public void update(PayloadMc1 payload) {
        // Other notification types are skipped without effect.
        if (payload instanceof NtfyVolmuteParamDirectSwVolCtrl) {
            synchronized (lock) {
                information = new VolInformation(((NtfyVolmuteParamDirectSwVolCtrl) payload).getVolume());
                updateInformation(information);
            }
        }
    }
}
