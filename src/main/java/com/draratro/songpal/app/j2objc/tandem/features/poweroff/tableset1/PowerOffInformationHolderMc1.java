/*
 * Turns each MC1 power param notification into a PowerOffInformation whose flag is true only when
 * the result is ACCEPTED. It publishes that value through updateInformation under a private lock,
 * and other payloads are ignored.
 */
package com.draratro.songpal.app.j2objc.tandem.features.poweroff.tableset1;

import com.draratro.songpal.app.j2objc.information.PowerOffInformation;
import com.draratro.songpal.app.j2objc.tandem.features.poweroff.PowerOffInformationHolder;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.SetResult;
import com.draratro.songpal.tandemfamily.message.mc1.power.NtfyPowerParam;
import com.draratro.songpal.util.ThreadAbstraction;

public class PowerOffInformationHolderMc1
        extends PowerOffInformationHolder {
    private final Object lock = new Object();
    /**
     * Last published value. Each notification replaces it completely, so nothing from earlier
     * notifications is kept.
     */
    private PowerOffInformation information;

    public PowerOffInformationHolderMc1(ThreadAbstraction threadAbstraction) {
        super(new PowerOffInformation(), threadAbstraction);
        information = new PowerOffInformation();
    }

    @Override
    public void update(final PayloadMc1 payload) {
        if (payload instanceof NtfyPowerParam) {
            synchronized (lock) {
                final NtfyPowerParam pp = (NtfyPowerParam) payload;
                final boolean status = (pp.getResult() == SetResult.ACCEPTED);
                information = new PowerOffInformation(status);
                updateInformation(information);
            }
        }
    }

    /**
     * Does nothing; new values arrive only through update.
     */
    @Override
    public void refresh() {
    }
}
