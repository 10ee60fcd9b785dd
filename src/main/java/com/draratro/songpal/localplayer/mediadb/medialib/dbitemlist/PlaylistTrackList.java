/*
 * Lists the member tracks of one playlist, identified by a fixed id that forms part of the members
 * URI along with includeAll. Tracks come back in play_order unless the caller set another sort
 * order. The id is written after the parent fields, and the Parcel constructor reads it back in
 * that same position.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.draratro.songpal.localplayer.mediadb.medialib.DbCursorBuilder;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;

public class PlaylistTrackList extends TrackList {

    /**
     * Final and set once, either from the public constructor or from a Parcel, so each instance
     * always queries the same playlist.
     */
    private final long playlistId;

    public PlaylistTrackList(long playlistId) {
        super();
        this.playlistId = playlistId;
    }

    private PlaylistTrackList(@NonNull Parcel in) {
        super(in);
        // Must follow super(in), because writeToParcel writes the id only after the parent fields.
        playlistId = in.readLong();
    }

    @Override
    protected Uri getContentUri(Context context) {
        // Both the playlist id and includeAll shape the URI, so two lists for the same playlist
        // can still query different member sets.
        return PlayerMediaStore.Audio.Playlists.Members.getMembersUri(playlistId, includeAll);
    }

    @Override
    protected void applyDefaultOrder(@NonNull DbCursorBuilder builder) {
        // Used only when no sort order was set, which keeps members in their playlist position.
        builder.setSortOrder("play_order");
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<PlaylistTrackList> CREATOR
            = new Parcelable.Creator<PlaylistTrackList>() {
        public PlaylistTrackList createFromParcel(Parcel in) {
            return new PlaylistTrackList(in);
        }

        public PlaylistTrackList[] newArray(int size) {
            return new PlaylistTrackList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Appended last to match the read order in the private constructor.
        dest.writeLong(playlistId);
    }

}
