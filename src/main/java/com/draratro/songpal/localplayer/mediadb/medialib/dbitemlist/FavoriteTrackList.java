/*
 * Lists the tracks that belong to the favorites collection. The URI comes from the favorites
 * members table, chosen by the inherited includeAll flag. When no sort order was set, rows come
 * back by play_order. This class keeps no state of its own, so a Parcel holds only what the parent
 * classes write.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.draratro.songpal.localplayer.mediadb.medialib.DbCursorBuilder;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;

public class FavoriteTrackList extends TrackList {

    public FavoriteTrackList() {
        super();
    }

    private FavoriteTrackList(@NonNull Parcel in) {
        super(in);
    }

    @Override
    protected Uri getContentUri(Context context) {
        // includeAll starts as true in DbItemList and is passed straight to the URI builder, so
        // subclasses can narrow it by changing the protected field.
        return PlayerMediaStore.Audio.Favorites.Members.getUri(includeAll);
    }

    @Override
    protected void applyDefaultOrder(@NonNull DbCursorBuilder builder) {
        // buildCursorBuilder calls this only when the sort order is empty, so an explicit
        // setSortOrder or setOrderBy replaces play_order.
        builder.setSortOrder("play_order");
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<FavoriteTrackList> CREATOR
            = new Parcelable.Creator<FavoriteTrackList>() {
        public FavoriteTrackList createFromParcel(Parcel in) {
            // Private constructor, reached only here; it leaves all reading to the parent
            // constructor.
            return new FavoriteTrackList(in);
        }

        public FavoriteTrackList[] newArray(int size) {
            return new FavoriteTrackList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
