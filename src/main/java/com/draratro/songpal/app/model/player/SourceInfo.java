/*
 * Two views of the function source: the detected one and the one currently in use.
 */
package com.draratro.songpal.app.model.player;

import com.draratro.songpal.app.model.device.FunctionSource;

public interface SourceInfo {

    public FunctionSource getDetectedFunctionSource();

    // ---- Function Source ----
    public FunctionSource getFunctionSource();
}
