/*
 * No-op SrcChangeStateSender: source change requests and reset do nothing, and
 * getSupportedSrcTypes returns a new empty list on every call, so callers see no supported
 * sources.
 */
package com.draratro.songpal.app.j2objc.tandem.features.sourcechange;

import com.draratro.songpal.app.j2objc.information.param.sourcechange.SrcFuncType;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class NullSrcChangeStateSender implements SrcChangeStateSender {
    @Override
    public void sendSrcChange(@Nonnull SrcFuncType inSrcFunc) {
    }

    @Nonnull
    @Override
    public List<SrcFuncType> getSupportedSrcTypes() {
        return new ArrayList<>();
    }

    @Override
    public void reset() {
    }
}
