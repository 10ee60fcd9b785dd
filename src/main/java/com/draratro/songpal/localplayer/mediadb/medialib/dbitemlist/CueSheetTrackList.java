/*
 * Describes a parcelable track list holding the members of one cue sheet, identified by a numeric
 * id and sorted by track_order. The id is final, set either by the public constructor or from a
 * Parcel, and is written after the base state so the Parcel constructor can read it back in the
 * same position.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.songpal.localplayer.mediadb.medialib.DbCursorBuilder;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;

public class CueSheetTrackList extends TrackList {

    public static final Parcelable.Creator<CueSheetTrackList> CREATOR = new Parcelable.Creator<CueSheetTrackList>() {
        @Override
        public CueSheetTrackList createFromParcel(Parcel source) {
            return new CueSheetTrackList(source);
        }

        @Override
        public CueSheetTrackList[] newArray(int size) {
            return new CueSheetTrackList[size];
        }
    };

    /**
     * Fixed for the life of the object; every URI this list builds uses it.
     */
    private final long cueSheetId;

    public CueSheetTrackList(long cueSheetId) {
        this.cueSheetId = cueSheetId;
    }

    private CueSheetTrackList(Parcel in) {
        super(in);
        // Read after the base state, matching writeToParcel, which writes it after super.
        this.cueSheetId = in.readLong();
    }

    @Override
    protected Uri getContentUri(Context context) {
        // includeAll from the base class is passed through together with the cue sheet id.
        return PlayerMediaStore.Audio.Cue.Members.getMembersUri(cueSheetId, includeAll);
    }

    @Override
    protected void applyDefaultOrder(DbCursorBuilder builder) {
        // Members play and list in their track_order within the cue sheet.
        builder.setSortOrder("track_order");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(cueSheetId);
    }

}
