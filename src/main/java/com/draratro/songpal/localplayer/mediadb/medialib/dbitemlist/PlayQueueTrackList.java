/*
 * Lists the tracks in the play queue, in play_order unless another sort order was set. The members
 * URI takes no includeAll argument, so the inherited flag has no effect on this list's query. The
 * class holds no fields of its own, so a Parcel carries only what the parent classes write.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.draratro.songpal.localplayer.mediadb.medialib.DbCursorBuilder;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;

public class PlayQueueTrackList extends TrackList {

    public PlayQueueTrackList() {
        super();
    }

    private PlayQueueTrackList(@NonNull Parcel in) {
        super(in);
    }

    @Override
    protected Uri getContentUri(Context context) {
        // includeAll is not passed here, so changing it leaves the queried rows the same.
        return PlayerMediaStore.Audio.PlayQueue.Members.getUri();
    }

    @Override
    protected void applyDefaultOrder(@NonNull DbCursorBuilder builder) {
        // Used by buildCursorBuilder only when the sort order is empty, which keeps rows in queue
        // position unless the caller chose otherwise.
        builder.setSortOrder("play_order");
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<PlayQueueTrackList> CREATOR
            = new Parcelable.Creator<PlayQueueTrackList>() {
        public PlayQueueTrackList createFromParcel(Parcel in) {
            // Delegates to the private constructor, which reads just the inherited fields.
            return new PlayQueueTrackList(in);
        }

        public PlayQueueTrackList[] newArray(int size) {
            return new PlayQueueTrackList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
