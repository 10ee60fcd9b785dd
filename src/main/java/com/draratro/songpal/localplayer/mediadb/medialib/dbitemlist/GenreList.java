/*
 * Queries genre rows from the player media store, with the URI chosen by includeAll. Rows sort by
 * name_kana_order unless a sort order was already given. The class adds no fields, so a Parcel
 * holds exactly what DbItemList writes.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.draratro.songpal.localplayer.mediadb.medialib.DbCursorBuilder;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;

public class GenreList extends DbItemList<GenreList> {

    public GenreList() {
        super();
    }

    private GenreList(@NonNull Parcel in) {
        super(in);
    }

    @Override
    protected Uri getContentUri(Context context) {
        // includeAll defaults to true and is passed unchanged to the genre URI builder.
        return PlayerMediaStore.Audio.Genres.getUri(includeAll);
    }

    @Override
    protected void applyDefaultOrder(@NonNull DbCursorBuilder builder) {
        // Reached only when no sort order was set on the list, so a caller's own order replaces
        // this one.
        builder.setSortOrder("name_kana_order");
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<GenreList> CREATOR
            = new Parcelable.Creator<GenreList>() {
        public GenreList createFromParcel(Parcel in) {
            // Rebuilds the list through the private constructor, which reads only the base fields.
            return new GenreList(in);
        }

        public GenreList[] newArray(int size) {
            return new GenreList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
