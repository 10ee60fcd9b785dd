package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.ContentValues;
import android.net.Uri;

import androidx.annotation.Keep;

/**
 * Kept from code shrinking, because SourceTracks.fromContentValues creates it by reflection
 * through the no-argument constructor.
 */
@Keep
public class PlayerMediaStore$Audio$PlayQueue$OperationParam$Create extends PlayerMediaStore$Audio$PlayQueue$OperationParam$SourceTracks {

    /**
     * Used by reflection; getDeclaredConstructor finds it even though it is not public.
     */
    PlayerMediaStore$Audio$PlayQueue$OperationParam$Create() {
    }

    public PlayerMediaStore$Audio$PlayQueue$OperationParam$Create(Uri uri, String selection, String[] selectionArgs, String sortOrder) {
        super(uri, selection, selectionArgs, sortOrder);
    }

    boolean mShuffleMode = false;
    Long mFirstTrackSrcId;
    Long mLastTrackSrcId;

    private static final String KEY_FIRST_TRACK_SRC_ID = "first_track_src_id";
    private static final String KEY_LAST_TRACK_SRC_ID = "last_track_src_id";

    public void setShuffleMode(boolean shuffleMode) {
        this.mShuffleMode = shuffleMode;
    }

    public void setFirstTrackSrcId(Long firstTrackSrcId) {
        this.mFirstTrackSrcId = firstTrackSrcId;
    }

    public void setLastTrackSrcId(Long lastTrackSrcId) {
        this.mLastTrackSrcId = lastTrackSrcId;
    }

    /**
     * Returns null when the base class cannot create the instance. shuffle_mode must be present,
     * because a null Boolean fails to unbox. The two track ids may be absent and then stay null.
     */
    static PlayerMediaStore$Audio$PlayQueue$OperationParam$Create
        fromContentValues(ContentValues values)
    {
        PlayerMediaStore$Audio$PlayQueue$OperationParam$Create res =
                PlayerMediaStore$Audio$PlayQueue$OperationParam$SourceTracks
                        .fromContentValues(PlayerMediaStore$Audio$PlayQueue$OperationParam$Create.class, values);
        if (res != null) {
            res.mShuffleMode = values.getAsBoolean("shuffle_mode");
            res.mFirstTrackSrcId = values.getAsLong(KEY_FIRST_TRACK_SRC_ID);
            res.mLastTrackSrcId = values.getAsLong(KEY_LAST_TRACK_SRC_ID);
        }
        return res;
    }

    @Override
    public ContentValues getAsContentValues() {
        ContentValues values = super.getAsContentValues();
        values.put("shuffle_mode", mShuffleMode);
        // A null id is stored as a null value and reads back as null.
        values.put(KEY_FIRST_TRACK_SRC_ID, mFirstTrackSrcId);
        values.put(KEY_LAST_TRACK_SRC_ID, mLastTrackSrcId);
        return values;
    }

}
