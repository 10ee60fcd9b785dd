/*
 * Lists the tracks of the playlist that a bookmark points to, sorted by play_order. buildUri first
 * loads the bookmark through BookmarkInfo.Creator to learn its playlist id, then targets that
 * playlist's members URI. writeToParcel and the private Parcel constructor carry the bookmark id
 * after the base state, so the list can be rebuilt from a Parcel.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.songpal.localplayer.mediadb.medialib.DbCursorBuilder;
import com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo.BookmarkInfo;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;

public class BookmarkTrackList extends TrackList {
    private final long bookmarkId;

    public BookmarkTrackList(final long bookmarkId) {
        this.bookmarkId = bookmarkId;
    }

    @Override
    protected Uri buildUri(final Context context) {
        // Each call runs a provider query, so the bookmark is read again every time the URI is
        // built.
        BookmarkInfo info = (BookmarkInfo) new BookmarkInfo.Creator(this.bookmarkId).load(context);
        if(info != null) {
            return PlayerMediaStore.Audio.Playlists.Members.getContentUri(
                    info.getPlaylistId(),
                    uriOption);
        }
        else {
            // A bookmark that cannot be loaded yields no URI rather than an exception.
            return null;
        }
    }

    @Override
    protected void configureBuilder(DbCursorBuilder builder) {
        builder.orderBy("play_order");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // This value is written after the base state, so the Parcel constructor must read it back
        // in the same position, after super(in).
        dest.writeLong(bookmarkId);
    }

    private BookmarkTrackList(final Parcel in) {
        super(in);
        bookmarkId = in.readLong();
    }

    public static final Parcelable.Creator<BookmarkTrackList> CREATOR = new Parcelable.Creator<BookmarkTrackList>() {
        @Override
        public BookmarkTrackList createFromParcel(final Parcel in) {
            return new BookmarkTrackList(in);
        }

        @Override
        public BookmarkTrackList[] newArray(final int size) {
            return new BookmarkTrackList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
