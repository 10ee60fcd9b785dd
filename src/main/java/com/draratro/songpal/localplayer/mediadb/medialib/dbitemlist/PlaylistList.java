/*
 * Queries the list of playlists in the player media store, with the URI chosen by includeAll. Rows
 * sort by the store's playlist sort order when no sort order was given. No state is added, so a
 * Parcel holds exactly the DbItemList fields.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.draratro.songpal.localplayer.mediadb.medialib.DbCursorBuilder;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;

public class PlaylistList extends DbItemList<PlaylistList> {

    public PlaylistList() {
        super();
    }

    private PlaylistList(@NonNull Parcel in) {
        super(in);
    }

    @Override
    protected Uri getContentUri(Context context) {
        // includeAll, true by default, is forwarded unchanged to the playlist URI builder.
        return PlayerMediaStore.Audio.Playlists.getUri(includeAll);
    }

    @Override
    protected void applyDefaultOrder(@NonNull DbCursorBuilder builder) {
        // Applied only when the list's own sort order is empty, so explicit ordering from a caller
        // takes priority.
        builder.setSortOrder(PlayerMediaStore.Audio.Playlists.sortOrder);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<PlaylistList> CREATOR
            = new Parcelable.Creator<PlaylistList>() {
        public PlaylistList createFromParcel(Parcel in) {
            // Private constructor use; it restores only the base fields that writeToParcel wrote.
            return new PlaylistList(in);
        }

        public PlaylistList[] newArray(int size) {
            return new PlaylistList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
