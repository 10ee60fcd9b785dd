/*
 * Queries the folder table of the player media store, with the URI chosen by includeAll. When no
 * sort order was given, it falls back to the store's folder sort order. It also carries a nullable
 * parent id and a subfolder flag, which it writes after the base fields. The Parcel constructor
 * must read them back in that same order.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.draratro.songpal.localplayer.mediadb.medialib.DbCursorBuilder;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;

public class FolderList extends DbItemList<FolderList> {

    /**
     * Null means no parent id; it is kept as a boxed Long so that writeValue and readValue carry
     * null through a Parcel.
     */
    private Long parentId;
    /**
     * Written as an int 1 or 0, unlike the base class flags, which go through writeByte.
     */
    private boolean includeSubfolders = true;

    public FolderList() {
        super();
    }

    /**
     * Reads the base fields first, then parentId, then the flag, which is the order writeToParcel
     * uses; swapping either step would misread every later value.
     */
    private FolderList(@NonNull Parcel in) {
        super(in);
        parentId = (Long) in.readValue(Long.class.getClassLoader());
        includeSubfolders = in.readInt() != 0;
    }

    @Override
    protected Uri getContentUri(Context context) {
        return PlayerMediaStore.Audio.Folders.getUri(includeAll);
    }

    @Override
    protected void applyDefaultOrder(@NonNull DbCursorBuilder builder) {
        // Used only when the caller left the sort order empty.
        builder.setSortOrder(PlayerMediaStore.Audio.Folders.sortOrder);
    }

    public Long getParentId() {
        return parentId;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<FolderList> CREATOR
            = new Parcelable.Creator<FolderList>() {
        public FolderList createFromParcel(Parcel in) {
            return new FolderList(in);
        }

        public FolderList[] newArray(int size) {
            return new FolderList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    protected void applyFilters(Context context, DbCursorBuilder builder) {
        // Adds only the base class's search keyword clause, when a keyword is set; folder fields
        // add no selection here.
        super.applyFilters(context, builder);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the parent fields first, because the Parcel constructor calls super(in) before it
        // reads parentId and the flag.
        super.writeToParcel(dest, flags);
        dest.writeValue(parentId);
        dest.writeInt(includeSubfolders ? 1 : 0);
    }

}
