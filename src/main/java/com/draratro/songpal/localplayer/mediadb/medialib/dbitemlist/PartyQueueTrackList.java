/*
 * Lists the tracks in the party queue, in play_order unless the caller set another sort order. The
 * members URI takes no includeAll argument, so that inherited flag does not change which rows this
 * list queries. Only the base fields travel through a Parcel, because this class adds none.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.draratro.songpal.localplayer.mediadb.medialib.DbCursorBuilder;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;

public class PartyQueueTrackList extends TrackList {

    public PartyQueueTrackList() {
        super();
    }

    private PartyQueueTrackList(@NonNull Parcel in) {
        super(in);
    }

    @Override
    protected Uri getContentUri(Context context) {
        // Unlike most lists, this one ignores includeAll: the same URI is returned whatever the
        // flag holds.
        return PlayerMediaStore.Audio.PartyQueue.Members.getUri();
    }

    @Override
    protected void applyDefaultOrder(@NonNull DbCursorBuilder builder) {
        // Reached only when no explicit sort order exists, so a caller's setSortOrder replaces
        // queue order.
        builder.setSortOrder("play_order");
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<PartyQueueTrackList> CREATOR
            = new Parcelable.Creator<PartyQueueTrackList>() {
        public PartyQueueTrackList createFromParcel(Parcel in) {
            // Rebuilds through the private constructor, which reads only the parent fields in
            // their written order.
            return new PartyQueueTrackList(in);
        }

        public PartyQueueTrackList[] newArray(int size) {
            return new PartyQueueTrackList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
