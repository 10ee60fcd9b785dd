/*
 * Keeps the latest ECIA Bluetooth information by merging two kinds of notification. A param
 * notification replaces the data bytes but keeps the current enabled flag. A status notification
 * replaces the enabled flag but keeps the current data. Each merge builds a new EciaBtInformation
 * under a private lock and publishes it through updateInformation, and any other payload is
 * ignored.
 */
package com.draratro.songpal.app.j2objc.tandem.features.conciergeecia.tableset1;

import com.draratro.songpal.app.j2objc.information.EciaBtInformation;
import com.draratro.songpal.app.j2objc.tandem.features.conciergeecia.EciaBtInformationHolder;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.tandemfamily.message.mc1.cncrgecia.NtfyConciergeEciaParamEciaBt;
import com.draratro.songpal.tandemfamily.message.mc1.cncrgecia.NtfyConciergeEciaStatusEciaBt;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.EnableDisable;
import com.draratro.songpal.util.ThreadAbstraction;

public class EciaBtInformationHolderMc1
        extends EciaBtInformationHolder {
    private final Object lock = new Object();
    /**
     * Local copy of the last published value. It is needed because each notification carries only
     * half of the state. It starts as its own default instance, separate from the one passed to
     * super.
     */
    private EciaBtInformation information;

    public EciaBtInformationHolderMc1(ThreadAbstraction threadAbstraction) {
        super(new EciaBtInformation(), threadAbstraction);
        information = new EciaBtInformation();
    }

    @Override
    public void update(final PayloadMc1 payload) {
        if (payload instanceof NtfyConciergeEciaParamEciaBt) {
            // The lock makes the read of the old flag and the write of the new value one step, so
            // two concurrent notifications cannot drop each other's half.
            synchronized (lock) {
                final NtfyConciergeEciaParamEciaBt paramNtfy = (NtfyConciergeEciaParamEciaBt) payload;
                final byte[] data = paramNtfy.getPayload();
                final boolean enable = information.getEnabled();
                information = new EciaBtInformation(enable, data);
                updateInformation(information);
            }
        } else if (payload instanceof NtfyConciergeEciaStatusEciaBt) {
            synchronized (lock) {
                final NtfyConciergeEciaStatusEciaBt statusNtfy = (NtfyConciergeEciaStatusEciaBt) payload;
                // Any value other than ENABLE counts as disabled.
                final boolean enable = statusNtfy.getEnableDisable() == EnableDisable.ENABLE;
                final byte[] data = information.getData();
                information = new EciaBtInformation(enable, data);
                updateInformation(information);
            }
        }
    }

    /**
     * Does nothing; state changes only through update.
     */
    @Override
    public void refresh() {
    }
}
