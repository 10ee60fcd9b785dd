/*
 * Pushes new track metadata into a DLNA player model, but only when title, artist or album differs
 * from what the model already shows. It then updates the extended info, the text fields, the
 * thumbnail URI and the duration.
 */
package com.draratro.songpal.app.protocol.upnp;

import com.draratro.songpal.app.model.player.protocol.DlnaPlayerModel;
import com.draratro.songpal.upnp.meta.MetaData;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;

public class PlayingContentUpdater {
  private static final String TAG = PlayingContentUpdater.class.getSimpleName();

  /**
   * Null metadata always counts as a change; otherwise the three text fields are compared
   * null-tolerantly.
   */
  private static boolean isContentChanged(DlnaPlayerModel playerModel, MetaData metaData) {
    if (metaData == null) {
      return true;
    }
    return !(TextUtils.equals(playerModel.getTitle(), metaData.title)
        && TextUtils.equals(playerModel.getArtistName(), metaData.artist)
        && TextUtils.equals(playerModel.getAlbumName(), metaData.album));
  }

  public static void updatePlayingContent(DlnaPlayerModel playerModel, MetaData metaData) {
    if (isContentChanged(playerModel, metaData)) {

      // Empty or missing metadata only signals a track change and leaves the old text, thumbnail
      // and duration in place.
      if (metaData == null || metaData.equals(MetaData.EMPTY)) {
        playerModel.notifyTrackChanged();
        return;
      }
      SpLog.info(TAG, "title: " + metaData.title);

      playerModel.notifyTrackChanged();

      playerModel.musicServiceInfo.updateExtendedInfo(metaData);

      playerModel.updateMetaInfo(metaData.title, metaData.artist, metaData.album);

      if (metaData.albumArtUri != null) {
        try {
          // An unparsable album-art URI clears the thumbnail, just as a missing one does.
          playerModel.getThumbnailInfo().updateLocalNetworkImageUri(new URI(metaData.albumArtUri));
        } catch (URISyntaxException e) {
          playerModel.getThumbnailInfo().updateLocalNetworkImageUri(null);
          SpLog.logException(TAG, e);
        }
      } else {
        playerModel.getThumbnailInfo().updateLocalNetworkImageUri(null);
      }

      // The duration is applied only when present, so a missing value keeps the previous lap time.
      Integer lapTime = metaData.duration;
      if (lapTime != null) {
        playerModel.updateLapTime(lapTime);
      }
    }
  }
}
