package com.draratro.scalar.webapi.service.avcontent.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.PlaybackFunction;

/**
 * Callback interface when calling WebApi of GetAvailablePlaybackFunction()
 *
 */

public interface GetAvailablePlaybackFunctionCallback extends CallbackHandler {
    /**
     * Method for receiving processing results
     * @param availablePlaybackFunctions
     */
    public void onAvailablePlaybackFunction(PlaybackFunction[] availablePlaybackFunctions);
}
