/*
 * Abstract base that links an InformationHolder of VolInformation to InformationUpdater. Its
 * constructor adds no logic and simply forwards the default VolInformation and the thread
 * abstraction to InformationHolder. The update method stays abstract, so every concrete holder
 * must define which PayloadMc1 messages it accepts and how they change the stored volume
 * information.
 */
package com.draratro.songpal.app.j2objc.tandem.features.volume;

import com.draratro.songpal.app.j2objc.information.VolInformation;
import com.draratro.songpal.app.j2objc.tandem.InformationHolder;
import com.draratro.songpal.app.j2objc.tandem.InformationUpdater;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.ThreadAbstraction;

import javax.annotation.Nonnull;

/**
 * Information Holder of UPDOWN Volume Control Capability
 */
abstract public class VolUpDownCtrlInformationHolder extends InformationHolder<VolInformation> implements InformationUpdater {

    /**
     * Constructor
     *
     * @param defaultInfo default VolInformation
     * @param thread ThreadAbstraction
     */
    public VolUpDownCtrlInformationHolder(@Nonnull VolInformation defaultInfo,
                                          @Nonnull ThreadAbstraction thread) {
        super(defaultInfo, thread);
    }

    @Override
    abstract public void update(@Nonnull final PayloadMc1 commandMc1);
}
