/*
 * Callbacks a player model uses to report changes to player state, thumbnail or lap time.
 */
package com.draratro.songpal.app.model.player.protocol;

import com.draratro.songpal.app.model.player.LapTime;
import com.draratro.songpal.app.model.player.ThumbnailInfo;

public interface ChangeListener {
    void onPlayerChanged();
    void onThumbnailChanged(ThumbnailInfo thumbnailInfo);
    void onLapTimeChanged(LapTime lapTime);
}
