package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.ContentValues;
import android.net.Uri;

import androidx.annotation.Keep;

/**
 * Kept from code shrinking, because SourceTracks.fromContentValues creates it by reflection.
 */
@Keep
public class PlayerMediaStore$Audio$PlayQueue$OperationParam$InsertTracks
extends PlayerMediaStore$Audio$PlayQueue$OperationParam$SourceTracks
{
    PlayerMediaStore$Audio$PlayQueue$OperationParam$InsertTracks() {
    }

    public PlayerMediaStore$Audio$PlayQueue$OperationParam$InsertTracks(Uri uri, String selection,
                                   String[] selectionArgs, String sortOrder, boolean isAddToTail)
    {
        super(uri, selection, selectionArgs, sortOrder);
        this.mIsAddToTail = isAddToTail;
    }

    boolean mIsAddToTail = false;
    /**
     * Stays -1 unless setInsertPosition is called.
     */
    long mDstMemberId = -1L;
    boolean mShuffleMode = false;

    private static final String KEY_ADD_TO_TAIL = "add_to_tail";
    private static final String KEY_DST_MEMBER_ID = "dst_member_id";

    /**
     * Returns this so calls can be chained, e.g. setInsertPosition(id).setShuffleMode(true).
     */
    public PlayerMediaStore$Audio$PlayQueue$OperationParam$InsertTracks setInsertPosition(long dstMemberId) {
        mDstMemberId = dstMemberId;
        return this;
    }

    public PlayerMediaStore$Audio$PlayQueue$OperationParam$InsertTracks setShuffleMode(boolean shuffleMode) {
        mShuffleMode = shuffleMode;
        return this;
    }

    /**
     * All three keys must be present. Each value is unboxed into a primitive, so a missing one
     * throws NullPointerException. getAsContentValues always writes all three.
     */
    static PlayerMediaStore$Audio$PlayQueue$OperationParam$InsertTracks
        fromContentValues(android.content.ContentValues values)
    {
        PlayerMediaStore$Audio$PlayQueue$OperationParam$InsertTracks res =
                PlayerMediaStore$Audio$PlayQueue$OperationParam$SourceTracks
                        .fromContentValues(PlayerMediaStore$Audio$PlayQueue$OperationParam$InsertTracks.class, values);
        if (res != null) {
            res.mIsAddToTail = values.getAsBoolean(KEY_ADD_TO_TAIL);
            res.mDstMemberId = values.getAsLong(KEY_DST_MEMBER_ID);
            res.mShuffleMode = values.getAsBoolean("shuffle_mode");
        }
        return res;
    }

    @Override
    public ContentValues getAsContentValues() {
        ContentValues values = super.getAsContentValues();
        values.put(KEY_ADD_TO_TAIL, mIsAddToTail);
        values.put(KEY_DST_MEMBER_ID, mDstMemberId);
        values.put("shuffle_mode", mShuffleMode);
        return values;
    }

}
