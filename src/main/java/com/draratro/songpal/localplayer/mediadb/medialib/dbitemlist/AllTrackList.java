/*
 * Describes a parcelable query for tracks filtered by any mix of artist, album, parent folder,
 * genre, year, composer and scan date, with a quality filter. getContentUri picks a single
 * provider URI by a fixed priority: genre, then year, then composer, then artist, then album, then
 * all media, and only the last three routes get the quality filter appended. applyFilters then
 * adds parent, genre and scan-date selections on top of the base filters, and applyDefaultOrder
 * picks a sort by its own priority, where album comes first. Setters return this for chaining, and
 * the Parcel constructor and writeToParcel share one field order.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.SectionIndexer;

import com.draratro.songpal.localplayer.mediadb.medialib.DbCursorBuilder;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;

public class AllTrackList extends TrackList {

    public static final Parcelable.Creator<AllTrackList> CREATOR = new Parcelable.Creator<AllTrackList>() {
        @Override
        public AllTrackList createFromParcel(Parcel source) {
            return new AllTrackList(source);
        }

        @Override
        public AllTrackList[] newArray(int size) {
            return new AllTrackList[size];
        }
    };

    private Long artistId;
    private Long albumId;
    private Long parentId;
    private Long genreId;
    private Long yearId;
    private Long composerId;
    
    private Long scanDate;    

    /**
     * Must not be null, because writeToParcel calls name() on it.
     */
    private PlayerMediaStore.Audio.QualityFilter qualityFilter = PlayerMediaStore.Audio.QualityFilter.OFF;

    public AllTrackList() {
    }

    /**
     * Reads in the same order writeToParcel writes: artist, album, parent, genre, year, composer,
     * filter name, scan date.
     */
    private AllTrackList(Parcel in) {
        super(in);
        this.artistId = (Long)in.readValue(Long.class.getClassLoader());
        this.albumId = (Long)in.readValue(Long.class.getClassLoader());
        this.parentId = (Long)in.readValue(Long.class.getClassLoader());
        this.genreId = (Long) in.readValue(Long.class.getClassLoader());
        this.yearId = (Long)in.readValue(Long.class.getClassLoader());
        this.composerId = (Long)in.readValue(Long.class.getClassLoader());
        this.qualityFilter = PlayerMediaStore.Audio.QualityFilter.valueOf(in.readString());
        this.scanDate = (Long)in.readValue(Long.class.getClassLoader());
    }

    @Override
    protected Uri getContentUri(Context context) {
        // Genre wins over every other id. An album id is used here only together with an artist
        // id; for example, genre 2 with album 9 and no artist returns the plain genre members URI.
        if (genreId != null) {
            if (artistId != null) {
                if (albumId != null) {
                    return PlayerMediaStore.Audio.Genres.Artists.Albums.getAlbumMembersUri(
                            genreId,
                            artistId,
                            albumId,
                            includeAll);
                } else {
                    return PlayerMediaStore.Audio.Genres.Artists.getArtistMembersUri(
                            genreId,
                            artistId,
                            includeAll);
                }
            } else {
                return PlayerMediaStore.Audio.Genres.getMembersUri(genreId, includeAll);
            }
        }
        // The year route looks at the artist id only, ignoring album and composer.
        if (yearId != null) {
            if (artistId != null) {
                return PlayerMediaStore.Audio.Years.Artists.getArtistMembersUri(yearId, artistId, includeAll);
            } else {
                return PlayerMediaStore.Audio.Years.getMembersUri(yearId, includeAll);
            }
        }
        // The composer route combines only with album; any artist id is ignored here.
        if (composerId != null) {
            if (albumId != null) {
                return PlayerMediaStore.Audio.Composers.Albums.getMembersUri(
                                composerId,
                                albumId,
                                includeAll);
            }
            return PlayerMediaStore.Audio.Composers.getMembersUri(composerId, includeAll);
        }
        // From here on, the quality filter is appended; the genre, year and composer routes return
        // URIs without it.
        if (artistId != null) {
              if (albumId != null) {
                  return qualityFilter.appendToUri(
                      PlayerMediaStore.Audio.Artists.Albums.getAlbumMembersUri(
                              artistId,
                              albumId,
                              includeAll));
              }
              return qualityFilter.appendToUri(
                  PlayerMediaStore.Audio.Artists.getTracksUri(artistId, includeAll));
        }
        if (albumId != null) {
            return qualityFilter.appendToUri(
                PlayerMediaStore.Audio.Albums.getMembersUri(albumId, includeAll));
        }
        return qualityFilter.appendToUri(PlayerMediaStore.Audio.Media.getContentUri(includeAll));
    }

    @Override
    protected void applyDefaultOrder(DbCursorBuilder builder) {
        // The priority differs from getContentUri: with genreId and albumId both set, the URI
        // lists genre members but the sort is still disc, track, display_name_key, media_id.
        if (albumId != null) {
            builder.setSortOrder("disc, track, display_name_key, media_id");
        } else if (artistId != null) {
            builder.setSortOrder(PlayerMediaStore.Audio.Artists.sortOrder);
        } else if (genreId != null) {
            builder.setSortOrder(PlayerMediaStore.Audio.Genres.sortOrder);
        } else if (yearId != null) {
            builder.setSortOrder(PlayerMediaStore.Audio.Years.sortOrder);
        } else if (composerId != null) {
            builder.setSortOrder(PlayerMediaStore.Audio.Composers.sortOrder);
        } else if (parentId != null) {
            builder.setSortOrder("display_name_key");
        } else {
            // Tracks with equal title_kana_order fall back to _id order.
            builder.setSortOrder("title_kana_order, _id");
        }
    }

    @Override
    protected void applyFilters(Context context, DbCursorBuilder builder) {
        // Base filters are applied first, then each set id is concatenated straight into a
        // selection with null arguments.
        super.applyFilters(context, builder);
        if (parentId != null) {
            builder.addSelection("parent = " + parentId, null);
        }
        if (genreId != null) {
            // The genre_id selection is added even on the genre route, where the URI is already
            // built from the same id.
            builder.addSelection("genre_id = " + genreId, null);
        }
        if (scanDate != null) {
            builder.addSelection("scan_date = " + scanDate, null);
        }
    }

    @Override
    public AllTrackList clone() {
        return (AllTrackList)super.clone();
    }

    public Long getAlbumId() {
        return albumId;
    }

    public Long getArtistId() {
        return artistId;
    }

    public Long getComposerId() {
        return composerId;
    }

    public Long getParentId() {
        return parentId;
    }

    public Long getGenreId() {
        return genreId;
    }

    @Deprecated
    public boolean isHiRes() {
        // Returns true only for HIRES; any other filter value reads as false.
        return (qualityFilter == PlayerMediaStore.Audio.QualityFilter.HIRES);
    }

    PlayerMediaStore.Audio.QualityFilter getQualityFilter() {
        return qualityFilter;
    }

    public Long getYearId() {
        return yearId;
    }

    public AllTrackList setAlbumId(Long albumId) {
        this.albumId = albumId;
        return this;
    }

    public AllTrackList setArtistId(Long artistId) {
        this.artistId = artistId;
        return this;
    }

    public AllTrackList setComposerId(Long composerId) {
        this.composerId = composerId;
        return this;
    }

    public AllTrackList setParentId(Long parentId) {
        this.parentId = parentId;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public AllTrackList setGenreId(Long genreId) {
        this.genreId = genreId;
        return this;
    }

    @Deprecated
    public AllTrackList setHiRes(boolean hiRes) {
        // false maps to OFF, replacing whatever other filter value was set before.
        this.qualityFilter = hiRes ?
                PlayerMediaStore.Audio.QualityFilter.HIRES :
                PlayerMediaStore.Audio.QualityFilter.OFF;
        return this;
    }

    public AllTrackList setQualityFilter(PlayerMediaStore.Audio.QualityFilter qualityFilter) {
        this.qualityFilter = qualityFilter;
        return this;
    }
    
    public AllTrackList setScanDate(Long scanDate) {
        this.scanDate = scanDate;
        return this;
    }

    public AllTrackList setYearId(Long yearId) {
        this.yearId = yearId;
        return this;
    }

    @Override
    public SectionIndexer getSectionIndexer(Context context, String kanaColumnName) {
        return super.getSectionIndexer(context, kanaColumnName);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base state is written first, then the fields in the order the Parcel constructor
        // reads them; the order differs from AlbumList, so the two layouts are not
        // interchangeable.
        super.writeToParcel(dest, flags);
        dest.writeValue(artistId);
        dest.writeValue(albumId);
        dest.writeValue(parentId);
        dest.writeValue(genreId);
        dest.writeValue(yearId);
        dest.writeValue(composerId);
        dest.writeString(qualityFilter.name());
        dest.writeValue(scanDate);
    }

}
