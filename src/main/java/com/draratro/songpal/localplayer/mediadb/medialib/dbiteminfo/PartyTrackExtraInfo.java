/*
 * Holds the party-mode extras for one track. The nested Creator queries the party media extras URI
 * with the row id appended and builds the instance through the private constructor. Unlike the
 * other info types, that URI does not depend on the enabled flag. bindCursor then copies the user,
 * BPM and crossfade columns. The three timing values are boxed Integers so that null can mean the
 * column was not in the cursor.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.draratro.songpal.localplayer.mediadb.medialib.DbCursorBuilder;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;

/**
 * Party Track extra information
 *
 * @see com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore.Audio.PartyMediaExtras
 */
public class PartyTrackExtraInfo extends DbItemInfo {
    /**
     * -1 marks that no media_id column was read.
     */
    private long mediaId = -1;
    private String userId;
    private String userName;
    private Integer bpm;
    private Integer fadeInStartTime;
    private Integer fadeOutEndTime;

    /**
     * Private, so only the nested Creator can build instances.
     */
    private PartyTrackExtraInfo() {
    }

    @Override
    protected void bindCursor(Cursor cursor) {
        super.bindCursor(cursor);
        {
            // Read as a long without a NULL check, so -1 remains only when the column is absent.
            int idx = cursor.getColumnIndex("media_id");
            if (idx != -1) {
                mediaId = cursor.getLong(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("user_id");
            if (idx != -1) {
                userId = cursor.getString(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("user_name");
            if (idx != -1) {
                userName = cursor.getString(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("party_media_bpm");
            if (idx != -1) {
                // The int is autoboxed, so bpm becomes non-null whenever the column exists; null
                // survives only for an absent column.
                bpm = cursor.getInt(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("party_media_fade_in_start_time");
            if (idx != -1) {
                // Same rule as bpm: a present column always gives a non-null position.
                fadeInStartTime = cursor.getInt(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("party_media_fade_out_end_time");
            if (idx != -1) {
                // Same rule as bpm: a present column always gives a non-null position.
                fadeOutEndTime = cursor.getInt(idx);
            }
        }
    }

    /**
     * Get BPM
     *
     * @return BPM. Return <code>null</code> if the column was not read
     */
    public Integer getBpm() {
        return bpm;
    }

    /**
     * Get fade-in start position of crossfade processing
     *
     * @return position. Return <code>null</code> if the column was not read
     */
    public Integer getFadeInStartTime() {
        return fadeInStartTime;
    }

    /**
     * Get fade-out end position of crossfade processing
     *
     * @return position. Return <code>null</code> if the column was not read
     */
    public Integer getFadeOutEndTime() {
        return fadeOutEndTime;
    }

    /**
     * Get user ID
     *
     * @return user ID
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Get user name
     *
     * @return user name
     */
    public String getUserName() {
        return userName;
    }

    public static class Creator extends DbItemInfo.Creator<PartyTrackExtraInfo> {
        public Creator(long id) {
            super(id);
        }

        @Override
        protected DbCursorBuilder buildQuery(Context context, long id) {
            // Uses the same id-append scheme as the other info types; for example, id 12 gives the
            // extras URI plus "/12".
            Uri uri = PlayerMediaStore.Audio.PartyMediaExtras.getUri();
            uri = ContentUris.withAppendedId(uri, id);
            return new DbCursorBuilder(uri).setProjection(projection);
        }

        @Override
        protected PartyTrackExtraInfo createInfo(Context context) {
            return new PartyTrackExtraInfo();
        }

        /**
         * Every entry must match a column that bindCursor reads; dropping one makes that getter
         * return null or -1.
         */
        private static final String[] projection = new String[]{
                "_id",
                "media_id",
                "user_id",
                "user_name",
                "party_media_bpm",
                "party_media_fade_in_start_time",
                "party_media_fade_out_end_time"
        };
    }
}
