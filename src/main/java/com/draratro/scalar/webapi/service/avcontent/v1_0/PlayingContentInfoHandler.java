package com.draratro.scalar.webapi.service.avcontent.v1_0;

import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.PlayingContentInfoNotification;

/**
 * Handler interface for playing content information
 *
 */

public interface PlayingContentInfoHandler {
    /**
     * Method for receiving processing results
     * @param playingContentInfoNotification
     */
    public void onPlayingContentInfo(PlayingContentInfoNotification playingContentInfoNotification);
}
