/*
 * Abstract base that joins an InformationHolder of VolInformation with InformationUpdater. The
 * constructor forwards the default VolInformation and the thread abstraction to InformationHolder
 * without any further work. Subclasses must implement update, choosing which PayloadMc1 messages
 * to act on and how each one changes the held volume information.
 */
package com.draratro.songpal.app.j2objc.tandem.features.volume;

import com.draratro.songpal.app.j2objc.information.VolInformation;
import com.draratro.songpal.app.j2objc.tandem.InformationHolder;
import com.draratro.songpal.app.j2objc.tandem.InformationUpdater;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.ThreadAbstraction;

import javax.annotation.Nonnull;

abstract public class VolUpDownSwCtrlInformationHolder extends InformationHolder<VolInformation> implements InformationUpdater {

    /**
     * Constructor
     *
     * @param defaultInfo default VolInformation
     * @param thread ThreadAbstraction
     */
    public VolUpDownSwCtrlInformationHolder(@Nonnull VolInformation defaultInfo,
                                            @Nonnull ThreadAbstraction thread) {
        super(defaultInfo, thread);
    }

    @Override
    abstract public void update(@Nonnull final PayloadMc1 commandMc1);
}
