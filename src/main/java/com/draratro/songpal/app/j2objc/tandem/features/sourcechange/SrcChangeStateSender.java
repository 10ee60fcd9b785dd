/*
 * Contract for sending a source change to a device, listing the source types offered, and
 * resetting sender state.
 */
package com.draratro.songpal.app.j2objc.tandem.features.sourcechange;

import com.draratro.songpal.app.j2objc.information.param.sourcechange.SrcFuncType;

import java.util.List;

import javax.annotation.Nonnull;

public interface SrcChangeStateSender {

    void sendSrcChange(@Nonnull SrcFuncType inSrcFunc);

    @Nonnull
    List<SrcFuncType> getSupportedSrcTypes();

    void reset();
}
