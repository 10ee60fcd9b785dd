/*
 * Describes a parcelable query for artists, narrowed by genre or year, with a quality filter.
 * getContentUri chooses a genre-scoped, year-scoped or all-artists URI, and only the all-artists
 * URI gets the quality filter. Results are sorted by artist_item_type and then artist_kana_order.
 * The Parcel constructor and writeToParcel share the order genre, year, filter name, after the
 * base state.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.SectionIndexer;

import com.draratro.songpal.localplayer.mediadb.medialib.DbCursorBuilder;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;

public class ArtistList extends DbItemList<ArtistList> {
    public static final Parcelable.Creator<ArtistList> CREATOR = new Parcelable.Creator<ArtistList>() {
        @Override
        public ArtistList createFromParcel(Parcel source) {
            return new ArtistList(source);
        }

        @Override
        public ArtistList[] newArray(int size) {
            return new ArtistList[size];
        }
    };

    private Long genreId;
    private Long yearId;
    /**
     * Must not be null, because writeToParcel calls name() on it.
     */
    private PlayerMediaStore.Audio.QualityFilter qualityFilter = PlayerMediaStore.Audio.QualityFilter.OFF;

    public ArtistList() {
    }

    private ArtistList(Parcel in) {
        super(in);
        this.genreId = (Long) in.readValue(Long.class.getClassLoader());
        this.yearId = (Long)in.readValue(Long.class.getClassLoader());
        // valueOf throws IllegalArgumentException if the stored name matches no QualityFilter
        // constant.
        this.qualityFilter = PlayerMediaStore.Audio.QualityFilter.valueOf(in.readString());
    }

    @Override
    protected Uri getContentUri(Context context) {
        // Genre wins over year; for example, genreId 4 with yearId 2010 returns the genre artists
        // URI and the year is ignored.
        if (genreId != null) {
            return PlayerMediaStore.Audio.Genres.Artists.getArtistsUri(genreId, includeAll);
        } else if (yearId != null) {
            return PlayerMediaStore.Audio.Years.Artists.getArtistsUri(yearId, includeAll);
        } else {
            // The quality filter is only appended when neither genre nor year is set.
            return qualityFilter.appendToUri(PlayerMediaStore.Audio.Artists.getUri(includeAll));
        }
    }

    @Override
    protected void applyDefaultOrder(DbCursorBuilder builder) {
        // Groups rows by artist_item_type first, so the kana order applies within each type.
        builder.setSortOrder("artist_item_type,artist_kana_order");
    }

    @Override
    public SectionIndexer getSectionIndexer(Context context, String kanaColumnName) {
        return super.getSectionIndexer(context, kanaColumnName);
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

    @Override
    public int describeContents() {
        return 0;
    }

    public ArtistList setGenreId(Long genreId) {
        this.genreId = genreId;
        return this;
    }

    @Deprecated
    public ArtistList setHiRes(boolean hiRes) {
        // false maps to OFF, replacing whatever other filter value was set before.
        this.qualityFilter = hiRes ?
                PlayerMediaStore.Audio.QualityFilter.HIRES :
                PlayerMediaStore.Audio.QualityFilter.OFF;
        return this;
    }

    public ArtistList setQualityFilter(PlayerMediaStore.Audio.QualityFilter qualityFilter) {
        this.qualityFilter = qualityFilter;
        return this;
    }

    public ArtistList setYearId(Long yearId) {
        this.yearId = yearId;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base state in the order the Parcel constructor reads them.
        dest.writeValue(genreId);
        dest.writeValue(yearId);
        dest.writeString(qualityFilter.name());
    }

}
