/*
 * Binds the ECIA Bluetooth sender interface to an Mc connection through BaseStateSender. It adds
 * only its own log tag and declares no methods of its own.
 */
package com.draratro.songpal.app.j2objc.tandem.features.conciergeecia.tableset1;

import com.draratro.songpal.app.j2objc.tandem.BaseStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.conciergeecia.EciaBtStateSender;
import com.draratro.songpal.tandemfamily.mc.Mc;

public class EciaBtStateSenderMc1
        extends BaseStateSender
        implements EciaBtStateSender {
    private static final String logTag = EciaBtStateSenderMc1.class.getSimpleName();

    public EciaBtStateSenderMc1(Mc mc) {
        super(mc);
    }

    @Override
    protected String getLogTag() {
        return logTag;
    }
}
