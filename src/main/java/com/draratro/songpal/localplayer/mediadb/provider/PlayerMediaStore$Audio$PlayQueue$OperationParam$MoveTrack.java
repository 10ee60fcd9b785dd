package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.ContentValues;

public class PlayerMediaStore$Audio$PlayQueue$OperationParam$MoveTrack {

    public PlayerMediaStore$Audio$PlayQueue$OperationParam$MoveTrack(long beforeTrackId, boolean shuffleMode) {
        this.beforeTrackId = beforeTrackId;
        this.shuffleMode = shuffleMode;
    }

    final long beforeTrackId;
    final boolean shuffleMode;

    /**
     * The keys match fromContentValues. shuffle_mode uses the same key as the other play queue
     * params.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("MoveTrack.before_track_id", beforeTrackId);
        values.put("shuffle_mode", shuffleMode);
        return values;
    }

    /**
     * Both keys must be present, because their values are unboxed. Call hasBeforeTrackId first
     * when the values may lack the track id.
     */
    static PlayerMediaStore$Audio$PlayQueue$OperationParam$MoveTrack fromContentValues(ContentValues values) {
        long beforeTrackId = values.getAsInteger("MoveTrack.before_track_id");
        boolean shuffleMode = values.getAsBoolean("shuffle_mode");
        return new PlayerMediaStore$Audio$PlayQueue$OperationParam$MoveTrack(beforeTrackId, shuffleMode);
    }

    static boolean hasBeforeTrackId(ContentValues values) {
        return values.containsKey("MoveTrack.before_track_id");
    }

}
