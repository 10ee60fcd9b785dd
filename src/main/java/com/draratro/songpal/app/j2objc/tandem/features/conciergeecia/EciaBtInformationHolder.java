/*
 * Base for holders of EciaBtInformation that publish through InformationHolder with the given
 * ThreadAbstraction. Subclasses implement update to derive new state from incoming PayloadMc1
 * messages, and the constructor only forwards the initial value.
 */
package com.draratro.songpal.app.j2objc.tandem.features.conciergeecia;

import com.draratro.songpal.app.j2objc.information.EciaBtInformation;
import com.draratro.songpal.app.j2objc.tandem.InformationHolder;
import com.draratro.songpal.app.j2objc.tandem.InformationUpdater;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.ThreadAbstraction;

abstract public class EciaBtInformationHolder extends InformationHolder<EciaBtInformation>
        implements InformationUpdater {

    public EciaBtInformationHolder(final EciaBtInformation initialInformation,
                                   ThreadAbstraction threadAbstraction) {
        super(initialInformation, threadAbstraction);
    }

    @Override
    abstract public void update(final PayloadMc1 payloadMc1);
}
