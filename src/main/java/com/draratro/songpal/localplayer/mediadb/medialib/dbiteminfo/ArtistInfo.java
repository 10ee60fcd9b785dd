/*
 * Holds one artist's fields read from a single provider row. Its Creator picks one base URI by
 * precedence: genre, then year, then quality filter, then the plain artist list. It appends the
 * artist id, adds the artist type if one is set, and the inherited load binds the first row into a
 * new ArtistInfo carrying those filter values.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.draratro.songpal.localplayer.mediadb.medialib.DbCursorBuilder;
import com.draratro.songpal.localplayer.mediadb.medialib.MediaLibSettings;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore.Audio.QualityFilter;

public class ArtistInfo extends DbItemInfo {

  private long artistItemType;
  private String artist;
  private int numAlbums = 0;
  private int numSongs = 0;
  private int totalDuration = 0;

  private final Long genreId;
  private final Long yearId;
  private final boolean hiResOnly;
  private final PlayerMediaStore.Audio.QualityFilter qualityFilter;

  private ArtistInfo(Long genreId, Long yearId, boolean hiResOnly,
                     @NonNull PlayerMediaStore.Audio.QualityFilter qualityFilter) {
    super();
    this.genreId = genreId;
    this.yearId = yearId;
    this.hiResOnly = hiResOnly;
    this.qualityFilter = qualityFilter;
  }

  /**
   * Each column is read only if present in the projection; missing counts stay 0.
   */
  @Override
  protected void bindCursor(Cursor c) {
    super.bindCursor(c);
    int index;
    if ((index = c.getColumnIndex("artist")) != -1) {
      artist = c.getString(index);
    }
    if ((index = c.getColumnIndex("artist_item_type"))
        != -1) {
        artistItemType = c.getLong(index);
    }
    if ((index = c.getColumnIndex("numalbums")) != -1) {
      numAlbums = c.getInt(index);
    }
    if ((index = c.getColumnIndex("numsongs"))
        != -1) {
      numSongs = c.getInt(index);
    }
    if ((index = c.getColumnIndex("total_duration")) != -1) {
      totalDuration = c.getInt(index);
    }
  }

  public long getArtistItemType() {
    return artistItemType;
  }

  public String getArtist() {
    return artist;
  }

  public int getNumAlbums() {
    return numAlbums;
  }

  public int getNumSongs() {
    return numSongs;
  }

  /**
   * Builds the artist query; setters return this for chaining.
   */
  public static class Creator extends DbItemInfo.Creator<ArtistInfo> {

    private static final String[] projection = {
        "_id",
        "artist",
        "artist_item_type",
        "numalbums",
        "numsongs",
        "total_duration"
    };

    private Long genreId;
    private Long yearId;
    private Boolean artistType;
    private QualityFilter qualityFilter = QualityFilter.OFF;

    public Creator(long artistId) {
      super(artistId);
    }

    private boolean isHiResOnly(@NonNull Context context) {
      if (artistType != null) {
        return artistType;
      }
      return MediaLibSettings.isAutoScanEnabled(context);
    }

    /**
     * Only one filter shapes the base URI. For example, genreId 5 with a HIRES filter uses the
     * genre's artist URI and ignores the quality filter. The quality filter applies only when
     * neither genre nor year is set.
     */
    @Override
    protected DbCursorBuilder buildQuery(@NonNull Context context, long id) {
      Uri uri;
      if (genreId != null) {
        uri = PlayerMediaStore.Audio.Genres.Artists.getArtistsUri(genreId, enabled);
        uri = ContentUris.withAppendedId(uri, id);
      } else if (yearId != null) {
        uri = PlayerMediaStore.Audio.Years.Artists.getArtistsUri(yearId, enabled);
        uri = ContentUris.withAppendedId(uri, id);
      } else if (qualityFilter != QualityFilter.OFF) {
        uri = qualityFilter.appendToUri(PlayerMediaStore.Audio.Artists.getUri(enabled));
        uri = ContentUris.withAppendedId(uri, id);
      } else {
        uri = PlayerMediaStore.Audio.Artists.getUri(enabled);
        uri = ContentUris.withAppendedId(uri, id);
      }
      // The artist type is appended after the id, unlike AlbumInfo, where it comes before the id.
      if (artistType != null) {
        uri = PlayerMediaStore.Audio.ArtistType.fromEffectiveFlag(artistType).appendToUri(uri);
      }
      return new DbCursorBuilder(uri).setProjection(projection);
    }

    @Override
    protected ArtistInfo createInfo(@NonNull Context context) {
      return new ArtistInfo(genreId, yearId, isHiResOnly(context), qualityFilter);
    }

    @NonNull
    public Creator withGenreId(Long genreId) {
      this.genreId = genreId;
      return this;
    }

    /**
     * Overwrites any earlier withQualityFilter call; true maps to HIRES and false to OFF.
     */
    @Deprecated
    @NonNull
    public Creator withHiResOnly(boolean hiResOnly) {
      this.qualityFilter = hiResOnly ? QualityFilter.HIRES : QualityFilter.OFF;
      return this;
    }

    @NonNull
    public Creator withQualityFilter(QualityFilter value) {
      this.qualityFilter = value;
      return this;
    }

    @NonNull
    public Creator withYearId(Long yearId) {
      this.yearId = yearId;
      return this;
    }
  }
}
