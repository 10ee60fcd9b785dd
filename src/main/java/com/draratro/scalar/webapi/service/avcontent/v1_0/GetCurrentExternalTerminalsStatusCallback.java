package com.draratro.scalar.webapi.service.avcontent.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.ExternalTerminal;

/**
 * Callback interface when calling WebApi of GetCurrentExternalTerminalsStatus()
 *
 */

public interface GetCurrentExternalTerminalsStatusCallback extends CallbackHandler {
    /**
     * Method for receiving processing results
     * @param availableExternalTerminals
     */
    public void onExternalTerminalsStatus(ExternalTerminal[] availableExternalTerminals);
}
