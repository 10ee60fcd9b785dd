/*
 * Abstract base that joins an InformationHolder of MuteInformation with InformationUpdater. The
 * constructor forwards the default mute information and the thread abstraction to
 * InformationHolder unchanged. The update method stays abstract, so each subclass chooses which
 * PayloadMc1 messages alter the held mute state.
 */
package com.draratro.songpal.app.j2objc.tandem.features.volume;

import com.draratro.songpal.app.j2objc.information.MuteInformation;
import com.draratro.songpal.app.j2objc.tandem.InformationHolder;
import com.draratro.songpal.app.j2objc.tandem.InformationUpdater;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.ThreadAbstraction;

import javax.annotation.Nonnull;

abstract public class MuteCtrlInformationHolder extends InformationHolder<MuteInformation> implements InformationUpdater {

    /**
     * Constructor
     *
     * @param defaultInfo default MuteInformation
     * @param thread ThreadAbstraction
     */
    public MuteCtrlInformationHolder(@Nonnull MuteInformation defaultInfo,
                                     @Nonnull ThreadAbstraction thread) {
        super(defaultInfo, thread);
    }

    @Override
    abstract public void update(@Nonnull final PayloadMc1 commandMc1);
}
