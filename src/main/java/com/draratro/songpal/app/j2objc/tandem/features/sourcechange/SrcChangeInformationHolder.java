/*
 * Abstract base that joins an InformationHolder of SrcChangeInformation with InformationUpdater.
 * The constructor hands the default information and the thread abstraction to InformationHolder
 * unchanged. The update method stays abstract, so each subclass decides which incoming PayloadMc1
 * messages change the held source state.
 */
package com.draratro.songpal.app.j2objc.tandem.features.sourcechange;

import com.draratro.songpal.app.j2objc.information.SrcChangeInformation;
import com.draratro.songpal.app.j2objc.tandem.InformationHolder;
import com.draratro.songpal.app.j2objc.tandem.InformationUpdater;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.ThreadAbstraction;

import javax.annotation.Nonnull;

abstract public class SrcChangeInformationHolder extends InformationHolder<SrcChangeInformation> implements InformationUpdater {
    public SrcChangeInformationHolder(@Nonnull SrcChangeInformation defaultInfo,
                                      @Nonnull ThreadAbstraction thread) {
        super(defaultInfo, thread);
    }

    @Override
    abstract public void update(@Nonnull PayloadMc1 payload);
}
