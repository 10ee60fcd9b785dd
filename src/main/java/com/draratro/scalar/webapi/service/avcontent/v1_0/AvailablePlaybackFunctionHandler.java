package com.draratro.scalar.webapi.service.avcontent.v1_0;

import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.PlaybackFunction;

/**
 * Handler interface for available playback functions
 *
 */

public interface AvailablePlaybackFunctionHandler {
    /**
     * Method for receiving processing results
     * @param playbackFunction
     */
    public void onPlaybackFunction(PlaybackFunction playbackFunction);
}
