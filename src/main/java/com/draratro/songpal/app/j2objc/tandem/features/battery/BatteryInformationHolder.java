/*
 * Base for holders that keep the current BatteryInformation and publish changes through
 * InformationHolder using the given ThreadAbstraction. Subclasses must implement update to turn
 * incoming PayloadMc1 messages into new battery state; the constructor only passes the starting
 * value up.
 */
package com.draratro.songpal.app.j2objc.tandem.features.battery;

import com.draratro.songpal.app.j2objc.information.BatteryInformation;
import com.draratro.songpal.app.j2objc.tandem.InformationHolder;
import com.draratro.songpal.app.j2objc.tandem.InformationUpdater;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.ThreadAbstraction;

abstract public class BatteryInformationHolder extends InformationHolder<BatteryInformation>
        implements InformationUpdater {
    public BatteryInformationHolder(final BatteryInformation initialInformation,
                                    final ThreadAbstraction threadAbstraction) {
        super(initialInformation, threadAbstraction);
    }

    @Override
    abstract public void update(final PayloadMc1 payloadMc1);
}
