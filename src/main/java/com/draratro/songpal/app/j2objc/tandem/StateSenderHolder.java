/*
 * Hands out state senders for volume (main, rear and subwoofer, each as up/down and direct), mute,
 * power off, source change, concierge and EciaBt, and offers sendAllStates to send every state in
 * one call.
 */
package com.draratro.songpal.app.j2objc.tandem;

import com.draratro.songpal.app.j2objc.tandem.features.conciergeecia.ConciergeStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.conciergeecia.EciaBtStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.poweroff.PowerOffStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.sourcechange.SrcChangeStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.volume.MuteCtrlStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.volume.VolDirectStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.volume.VolUpDownStateSender;

public interface StateSenderHolder {
    void sendAllStates();

    EciaBtStateSender getEciaBtStateSender();

    VolUpDownStateSender getVolUpDownStateSender();

    VolDirectStateSender getVolDirectStateSender();

    MuteCtrlStateSender getMuteCtrlStateSender();

    PowerOffStateSender getPowerOffStateSender();

    ConciergeStateSender getConciergeStateSender();

    SrcChangeStateSender getSrcChangeStateSender();

    /**
     * Rear and subwoofer getters return the same sender types as the main volume ones; only the
     * getter tells the outputs apart.
     */
    VolUpDownStateSender getRearVolUpDownStateSender();

    VolDirectStateSender getRearVolDirectStateSender();

    VolUpDownStateSender getSubwooferVolUpDownStateSender();

    VolDirectStateSender getSubwooferVolDirectStateSender();

    MuteCtrlStateSender getDirectMuteCtrlStateSender();
}
