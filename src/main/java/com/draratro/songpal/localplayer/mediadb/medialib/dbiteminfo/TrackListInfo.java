/*
 * Computes the song count and total duration of a track list. Creator wraps the list's own cursor
 * query in COUNT(*) and SUM(duration) aggregates, and bindCursor reads those two aggregate columns
 * back into the info object. The Columns enum formats the same aggregate expressions that
 * queryCursor adds, so the two must be changed together or the column lookups in bindCursor will
 * not find the query's columns.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.Loader;

import com.draratro.songpal.localplayer.mediadb.medialib.DbAggregatedDataBuilder;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackList;

public class TrackListInfo extends CursorBasedInfo {
    private final TrackList trackList;

    /**
     * Both totals stay zero until bindCursor has run on a result row.
     */
    private int numSongs = 0;
    private int totalDuration = 0;

    private TrackListInfo(TrackList trackList) {
        // Keeps its own clone rather than the caller's instance.
        this.trackList = trackList.clone();
    }

    @Override
    protected void bindCursor(Cursor c) {
        // Columns are located by the formatted aggregate expression strings, and both totals are
        // read as int.
        numSongs = c.getInt(c.getColumnIndex(Columns.NUM_SONGS.getExpression()));
        totalDuration = c.getInt(c.getColumnIndex(Columns.TOTAL_DURATION.getExpression()));
    }

    public int getNumSongs() {
        return numSongs;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public static class Creator extends CursorBasedInfo.Creator<TrackListInfo> {
        private TrackList trackList;

        public Creator(TrackList trackList) {
            this.trackList = trackList;
        }

        @Override
        public Loader<TrackListInfo> createLoader(Context context) {
            return super.createLoader(context);
        }

        @Override
        protected Cursor queryCursor(Context context) {
            // Starts from the track list's own cursor builder, so the list's URI, filters and
            // selections limit which rows are counted and summed.
            DbAggregatedDataBuilder builder = new DbAggregatedDataBuilder(trackList.getCursorBuilder(context));
            builder.addAggregate(DbAggregatedDataBuilder.FunctionType.COUNT, "*");
            builder.addAggregate(DbAggregatedDataBuilder.FunctionType.SUM, "duration");
            return builder.query(context);
        }

        @Override
        public TrackListInfo load(Context context) {
            return super.load(context);
        }

        @Override
        protected TrackListInfo createInfo(Context context) {
            return new TrackListInfo(trackList);
        }
    }
    /**
     * Each constant's expression is built with the same function type and argument as the matching
     * addAggregate call in queryCursor.
     */
    private enum Columns {
        NUM_SONGS(DbAggregatedDataBuilder.FunctionType.COUNT.format("*")),
        TOTAL_DURATION(DbAggregatedDataBuilder.FunctionType.SUM.format("duration"));

        private final String expression;

        Columns(String expression) {
            this.expression = expression;
        }

        public String getExpression() {
            return expression;
        }
    }
}
