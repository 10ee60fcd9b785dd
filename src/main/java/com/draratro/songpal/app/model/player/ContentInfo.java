/*
 * Read-only view of the content now playing: status, metadata, thumbnail, lap time and play modes.
 * PlayerModel implements it by forwarding each call to the model that getProtocol selects.
 */
package com.draratro.songpal.app.model.player;

import java.util.Map;

public interface ContentInfo {

    PlayStatus getPlayStatus();

    RSPlayMode getRsPlayMode();

    Map<Action, Boolean> getAvailableActions();

    String getTitle();

    String getAlbumName();

    String getArtistName();

    ShuffleMode getShuffleMode();

    ThumbnailInfo getThumbnailInfo();

    LapTime getLapTime();

    Integer getDuration();

    AvailablePlayModes getAvailablePlayModes();

    RepeatMode getRepeatMode();
}
