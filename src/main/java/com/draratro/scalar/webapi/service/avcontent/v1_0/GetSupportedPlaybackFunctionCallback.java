package com.draratro.scalar.webapi.service.avcontent.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.SupportedPlaybackFunction;

/**
 * Callback interface when calling WebApi of GetSupportedPlaybackFunction()
 *
 */

public interface GetSupportedPlaybackFunctionCallback extends CallbackHandler {
    /**
     * Method for receiving processing results
     * @param supportedPlaybackFunctions
     */
    public void onSupportedPlaybackFunction(SupportedPlaybackFunction[] supportedPlaybackFunctions);
}
