/*
 * Base class for lists of audio tracks. It adds a membership test and two routes to a
 * TrackListInfo summary. containsMedia narrows a clone of the list with a media_id selection and
 * reports whether that query returns any rows.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;

import androidx.loader.content.Loader;

import com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo.TrackListInfo;

/**
 * List of Audio tracks.
 * <p>
 */
public abstract class TrackList extends DbItemList<TrackList> {
    public TrackList() {
    }

    protected TrackList(Parcel in) {
        super(in);
    }

    @Override
    public TrackList clone() {
        return (TrackList) super.clone();
    }

    /**
     * @param context
     * @param mediaId
     * @return if this track list contains track of the mediaId.
     */
    public boolean containsMedia(final Context context, final long mediaId) {
        // The media id is passed as a bound argument to the "?" placeholder rather than
        // concatenated into the selection text.
        String[] selectionArgs = new String[1];
        selectionArgs[0] = Long.toString(mediaId);

        // Adding the selection to a clone leaves this list's own selection unchanged for later
        // queries.
        TrackList list = this.clone();
        list.addSelection("media_id=?", selectionArgs);
        // A null cursor, or an exception while counting rows, yields false. The finally block
        // closes the cursor on every path, including the true return.
        final Cursor cursor = list.query(context);
        if (cursor == null) {
            return false;
        }
        try {
            if (cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            return false;
        } finally {
            cursor.close();
        }
        return false;
    }

    public TrackListInfo getInfo(Context context) {
        // Returns the loaded info directly, while createInfoLoader hands the same Creator's work
        // to a Loader instead.
        return (new TrackListInfo.Creator(this)).load(context);

    }

    public Loader<TrackListInfo> createInfoLoader(Context context) {
        return new TrackListInfo.Creator(this).createLoader(context);
    }
}
