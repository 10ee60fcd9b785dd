/*
 * Describes a parcelable query for albums, optionally narrowed by genre, composer, scan date and
 * artist, with a quality filter. getContentUri joins the set ids into an AND where clause and
 * passes it to an albums URI; an artist id instead selects the per-artist albums URI, and the
 * quality filter is appended in both cases. Results are sorted by album_kana_order. Fields travel
 * through a Parcel in a fixed order that writeToParcel and the Parcel constructor must share:
 * genre, artist, composer, filter name, scan date. Setters return this so calls can be chained.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.SectionIndexer;

import com.draratro.songpal.localplayer.mediadb.medialib.DbCursorBuilder;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;

import java.util.ArrayList;

public class AlbumList extends DbItemList<AlbumList> {

    public static final Parcelable.Creator<AlbumList> CREATOR = new Parcelable.Creator<AlbumList>() {
        @Override
        public AlbumList createFromParcel(Parcel source) {
            return new AlbumList(source);
        }

        @Override
        public AlbumList[] newArray(int size) {
            return new AlbumList[size];
        }
    };

    /**
     * A null id means no restriction on that attribute.
     */
    private Long genreId;
    private Long artistId;
    private Long composerId;

    private Long scanDate;

    /**
     * Must not be null, because writeToParcel calls name() on it.
     */
    private PlayerMediaStore.Audio.QualityFilter qualityFilter = PlayerMediaStore.Audio.QualityFilter.OFF;

    public AlbumList() {
    }

    @Deprecated
    public AlbumList(long artistId) {
        this.artistId = artistId;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; valueOf throws
     * IllegalArgumentException if the stored name matches no QualityFilter constant.
     */
    protected AlbumList(Parcel in) {
        super(in);
        genreId = (Long)in.readValue(Long.class.getClassLoader());
        artistId = (Long)in.readValue(Long.class.getClassLoader());
        composerId = (Long)in.readValue(Long.class.getClassLoader());
        qualityFilter = PlayerMediaStore.Audio.QualityFilter.valueOf(in.readString());
        scanDate = (Long)in.readValue(Long.class.getClassLoader());
    }

    @Override
    protected Uri getContentUri(Context context) {
        ArrayList<String> selections = new ArrayList<>();
        if (genreId != null) {
            selections.add("genre_id=" + genreId);
        }
        if (composerId != null) {
            selections.add("composer_id=" + composerId);
        }
        // add scanDate
        if (scanDate != null) {
            selections.add("scan_date=" + scanDate);
        }

        // For example, genreId 3 and composerId 7 give "genre_id=3 AND composer_id=7"; with no ids
        // set, where is null and no selection is added.
        String where = selections.isEmpty() ? null : TextUtils.join(" AND ", selections);

        // The artist id is not part of the where clause; it chooses the artist-scoped URI, which
        // still receives the same where clause and includeAll flag.
        final Uri baseUri = (artistId != null) ? PlayerMediaStore.Audio.Artists.Albums.getAlbumsUriWithSelection(artistId, includeAll, where)
                                               : PlayerMediaStore.Audio.Albums.getUriWithSelection(includeAll, where);
        // The quality filter is applied after the base URI is chosen, so it affects both the
        // artist and the all-albums routes.
        return qualityFilter.appendToUri(baseUri);
    }

    @Override
    protected void applyDefaultOrder(DbCursorBuilder builder) {
        builder.setSortOrder("album_kana_order");
    }

    @Override
    public SectionIndexer getSectionIndexer(Context context, String kanaColumnName) {
        return super.getSectionIndexer(context, kanaColumnName);
    }

    public Long getArtistId() {
        return artistId;
    }

    public Long getComposerId() {
        return composerId;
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

    public Long getScanDate() {
        return scanDate;
    }

    public AlbumList setArtistId(Long artistId) {
        this.artistId = artistId;
        return this;
    }

    public AlbumList setComposerId(Long composerId) {
        this.composerId = composerId;
        return this;
    }

	public AlbumList setGenreId(Long genreId) {
        this.genreId = genreId;
        return this;
    }

    @Deprecated
    public AlbumList setHiRes(boolean hiRes) {
        // false maps to OFF, replacing whatever other filter value was set before.
        this.qualityFilter = hiRes ?
                PlayerMediaStore.Audio.QualityFilter.HIRES :
                PlayerMediaStore.Audio.QualityFilter.OFF;
        return this;
    }

    public AlbumList setQualityFilter(PlayerMediaStore.Audio.QualityFilter qualityFilter) {
        this.qualityFilter = qualityFilter;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(genreId);
        dest.writeValue(artistId);
        dest.writeValue(composerId);
        // Stored by constant name, which the Parcel constructor turns back with valueOf.
        dest.writeString(qualityFilter.name());
        dest.writeValue(scanDate);
    }

}
