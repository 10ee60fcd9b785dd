package com.draratro.csx;

import android.content.Context;

import com.draratro.csx.bda.sdpcore.SdkCore;

import org.robolectric.RuntimeEnvironment;

/**
 * The context for tests of the csx libraries. SdkCore is process-wide and accepts one application
 * context for the life of the process, as on a device; tests that run after it was initialized
 * keep using that context.
 */
public final class CsxTestContext {
    private CsxTestContext() {
    }

    public static Context get() {
        SdkCore core = SdkCore.getInstance();
        return core.isInitialized() ? core.getContext() : RuntimeEnvironment.getApplication();
    }
}
