/*
 * Describes a parcelable query for all composers with no filters of its own: only the inherited
 * includeAll flag shapes the URI, and rows are sorted by name_kana_order. Having no extra fields,
 * it relies on the base class alone to write and read Parcel state.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.songpal.localplayer.mediadb.medialib.DbCursorBuilder;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;

public class ComposerList extends DbItemList<ComposerList> {

    public static final Parcelable.Creator<ComposerList> CREATOR = new Parcelable.Creator<ComposerList>() {
        @Override
        public ComposerList createFromParcel(Parcel source) {
            return new ComposerList(source);
        }

        @Override
        public ComposerList[] newArray(int size) {
            return new ComposerList[size];
        }
    };

    public ComposerList() {
    }

    /**
     * No extra fields follow the base state, matching the inherited writeToParcel.
     */
    private ComposerList(Parcel in) {
        super(in);
    }

    @Override
    protected Uri getContentUri(Context context) {
        // includeAll is the only input to the URI.
        return PlayerMediaStore.Audio.Composers.getUri(includeAll);
    }

    @Override
    protected void applyDefaultOrder(DbCursorBuilder builder) {
        builder.setSortOrder("name_kana_order");
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
