package com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.draratro.songpal.localplayer.mediadb.medialib.DbCursorBuilder;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;

/**
 * Lists albums from the recently added view of the player media store, with the URI chosen by
 * includeAll. When no sort order was given, the newest scan_date comes first, and albums scanned
 * at the same time are ordered by album_kana_order. The class adds no fields, so a Parcel holds
 * only the base DbItemList state.
 */
public class RecentlyAddedAlbumList extends DbItemList<RecentlyAddedAlbumList> {

    public RecentlyAddedAlbumList() {
        super();
    }

    private RecentlyAddedAlbumList(@NonNull Parcel in) {
        super(in);
    }

    @Override
    protected Uri getContentUri(Context context) {
        // includeAll is passed straight through, so the same list can query either URI variant.
        return PlayerMediaStore.Audio.RecentlyAddedAlbums.getUri(includeAll);
    }

    @Override
    protected void applyDefaultOrder(@NonNull DbCursorBuilder builder) {
        // Two albums with an equal scan_date fall back to kana order, so the newest ones still
        // appear in a fixed order.
        builder.setSortOrder("scan_date DESC,"
                + "album_kana_order");
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<RecentlyAddedAlbumList> CREATOR
            = new Parcelable.Creator<RecentlyAddedAlbumList>() {
        public RecentlyAddedAlbumList createFromParcel(Parcel in) {
            // Restores only the base fields, in the order DbItemList wrote them.
            return new RecentlyAddedAlbumList(in);
        }

        public RecentlyAddedAlbumList[] newArray(int size) {
            return new RecentlyAddedAlbumList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
