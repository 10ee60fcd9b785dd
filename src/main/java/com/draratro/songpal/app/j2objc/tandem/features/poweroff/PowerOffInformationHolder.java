/*
 * Abstract base for holders of power-off information that are fed decoded MC1 payloads. It
 * forwards the initial value and thread abstraction to InformationHolder and keeps update
 * abstract, so each table-set subclass decides which payloads matter.
 */
package com.draratro.songpal.app.j2objc.tandem.features.poweroff;

import com.draratro.songpal.app.j2objc.information.PowerOffInformation;
import com.draratro.songpal.app.j2objc.tandem.InformationHolder;
import com.draratro.songpal.app.j2objc.tandem.InformationUpdater;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.ThreadAbstraction;

public abstract class PowerOffInformationHolder
        extends InformationHolder<PowerOffInformation>
        implements InformationUpdater {

    public PowerOffInformationHolder(
            final PowerOffInformation powerOffInformation,
            final ThreadAbstraction threadAbstraction) {
        super(powerOffInformation, threadAbstraction);
    }

    @Override
    public abstract void update(PayloadMc1 payload);
}
