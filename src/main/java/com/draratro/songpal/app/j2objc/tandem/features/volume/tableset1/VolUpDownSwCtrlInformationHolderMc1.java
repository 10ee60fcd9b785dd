/*
 * Keeps the latest up/down volume value reported by the device and publishes it through
 * updateInformation of the base holder. The value arrives either by polling with refresh, which
 * asks McSyncApiWrapper synchronously, or by update, which is fed incoming PayloadMc1
 * notifications; both paths replace the stored VolInformation under one lock.
 */
package com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1;

import com.draratro.songpal.app.j2objc.information.VolInformation;
import com.draratro.songpal.app.j2objc.tandem.McSyncApiWrapper;
import com.draratro.songpal.app.j2objc.tandem.features.volume.VolUpDownSwCtrlInformationHolder;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.NtfyVolmuteParamUpdownSwVolCtrl;
import com.draratro.songpal.util.ThreadAbstraction;

public class VolUpDownSwCtrlInformationHolderMc1 extends VolUpDownSwCtrlInformationHolder {
    /**
     * Guards replacing volInformation and publishing it, so the field and the published value move
     * together when refresh and update run on different threads.
     */
    private final Object lock = new Object();
    private VolInformation volInformation = new VolInformation();
    private final McSyncApiWrapper apiWrapper;

    public VolUpDownSwCtrlInformationHolderMc1(Mc mc, ThreadAbstraction thread) {
        // The base starts from a default VolInformation until the first refresh or notification
        // arrives.
        super(new VolInformation(), thread);

        apiWrapper = McSyncApiWrapper.create(mc);
    }

    @Override
    public void refresh() {
        Integer volume = apiWrapper.getUpdownSwVolume();
        // A null reply keeps the previous value and publishes nothing.
        if (volume == null) {
            return;
        }
        synchronized (lock) {
            volInformation = new VolInformation(volume.intValue());
            updateInformation(volInformation);
        }
    }

    @Override
    public void update(PayloadMc1 payload) {
        // Any other payload type is ignored.
        if (payload instanceof NtfyVolmuteParamUpdownSwVolCtrl) {
            synchronized (lock) {
                volInformation = new VolInformation(((NtfyVolmuteParamUpdownSwVolCtrl) payload).getVolume());
                updateInformation(volInformation);
            }
        }
    }
}
