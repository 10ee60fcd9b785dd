/*
 * Callback interface through which the playing-content request delivers its result as a
 * PlayingContentInfo array.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_2;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.PlayingContentInfo;

public interface GetPlayingContentInfoCallback extends CallbackHandler {
    void onPlayingContentInfoReceived(PlayingContentInfo[] playingContentInfos);
}
