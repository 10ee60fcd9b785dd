package com.draratro.scalar.webapi.service.avcontent.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.PlaybackModeSettingsInfo;

/**
 * Callback interface when calling WebApi of getPlaybackModeSettings()
 *
 */

public interface GetPlaybackModeSettingsCallback extends CallbackHandler {
    /**
     * Method for receiving processing results
     * @param playbackModeSettings
     */
    public void onPlaybackModeSettings(PlaybackModeSettingsInfo[] playbackModeSettings);
}
