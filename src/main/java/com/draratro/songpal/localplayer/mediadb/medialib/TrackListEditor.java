/*
 * Holds an editable ordered list of tracks. Rows from a track query, or from a saved Bundle, are
 * kept in `tracks` in load order, and `trackIndexes` holds the display order as indexes into
 * `tracks`. Removing and moving only reorder or drop entries in `trackIndexes`, so `tracks` only
 * grows and existing indexes stay valid. saveState flattens this into serializable lists, and
 * restoreState reloads rows by media id in batches, dropping indexes whose track can no longer be
 * found. EditorLoader builds one editor off the main thread through the subclass's createEditor
 * and caches it across loads.
 */
package com.draratro.songpal.localplayer.mediadb.medialib;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;
import androidx.loader.content.AsyncTaskLoader;

import com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo.TrackInfo;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.AllTrackList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackList;
import com.draratro.songpal.localplayer.util.DeprecatedApiSupportUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public abstract class TrackListEditor {

    /**
     * Columns requested for every editor query, both the initial load and the batched reload on
     * restore.
     */
    private static final String[] projection = {
            "_id",
            "title",
            "artist",
            "album",
            "duration",
            "codec",
            "media_id",
            "is_hires",
            "format"
    };

    final Context context;

    /**
     * Display order: each element is an index into `tracks`, and position N in this list is the
     * Nth visible track.
     */
    LinkedList<Integer> trackIndexes = new LinkedList<>();
    /**
     * Append-only store of loaded tracks; an entry may be null after a restore or an addTrack
     * whose lookup found no row.
     */
    ArrayList<TrackInfo> tracks = new ArrayList<>();
    /**
     * Filled with each track's getId() on the first load and replaced by the saved list on
     * restore, where it may end up null if that key is absent.
     */
    ArrayList<Long> mediaIds = new ArrayList<>();

    TrackListEditor(Context context, TrackList trackList) {
        this.context = context;
        loadTracks(context, trackList);
    }

    TrackListEditor(Context context, Bundle savedState) {
        this.context = context;
        restoreState(context, savedState);
    }

    /**
     * Queries rows in batches of at most 1000 ids, each batch as a "media_id IN (...)" selection,
     * and keys every result by its getId(). For example, 2500 ids give 2500/1000+1 = 3 batches
     * covering [0,1000), [1000,2000) and [2000,2500).
     */
    private LongSparseArray<TrackInfo> loadTracksByMediaIds(ArrayList<Long> mediaIdList) {
        LongSparseArray<TrackInfo> mediaIdToTrackMap = new LongSparseArray<>();
        final int batchSize = 1000;
        final int numBatches = (mediaIdList.size() / batchSize) + 1;
        for (int i = 0; i < numBatches; i++) {
            final int begOffset = i * batchSize;
            // Caps the last batch at the remaining count so subList never runs past the end.
            final int endOffset = begOffset +
                    Math.min(mediaIdList.size() - begOffset, batchSize);
            final List<Long> idBatch = mediaIdList.subList(begOffset, endOffset);
            final String selection = "media_id IN (" + TextUtils.join(",", idBatch.toArray()) + ")";
            TrackList allTrackList = new AllTrackList().setSelection(selection, null);
            Cursor c = allTrackList.setProjection(projection).query(context);
            // A null cursor skips that batch, so its tracks stay absent from the map.
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        TrackInfo track = new EditorTrackInfo(context, c);
                        mediaIdToTrackMap.put(track.getId(), track);
                    }
                }
                finally {
                    c.close();
                }
            }
        }
        return mediaIdToTrackMap;
    }

    /**
     * The new track goes to the end of both lists. If TrackInfo.Creator.load finds no row, it
     * returns null, and that null is still stored and indexed, so getTrack will return null for
     * it.
     */
    public void addTrack(long mediaId) {
        int index = tracks.size();
        TrackInfo track = new TrackInfo.Creator(mediaId).load(context);
        tracks.add(track);
        trackIndexes.add(index);
    }

    public abstract boolean isEditable();

    public Bundle saveState() {
        // The clone keeps later edits to `trackIndexes` out of the saved Bundle.
        LinkedList<Integer> indexList = (LinkedList<Integer>) trackIndexes.clone();
        ArrayList<Long> mediaIdList = new ArrayList<>();
        for(TrackInfo track : tracks) {
            // Null tracks are saved as null ids so list positions still line up with the saved
            // indexes.
            mediaIdList.add(track == null ? null : track.getMediaId());
        }
        Bundle savedState = new Bundle();
        savedState.putSerializable("save_state_key_track_index_list", indexList);
        savedState.putSerializable("save_state_key_media_id_list", mediaIdList);
        savedState.putSerializable("save_state_key_original_id_list", mediaIds);
        return savedState;
    }

    /**
     * Each value is a track index, not a display position, and must be present in `trackIndexes`;
     * otherwise indexOf gives -1 and remove(-1) throws. Since `pos` is a primitive int, remove
     * acts by position here.
     */
    public void removeTracks(Set<Integer> indices) {
        for(Integer i : indices) {
            int pos = trackIndexes.indexOf(i);
            trackIndexes.remove(pos);
        }
    }

    public int getTrackCount() {
        return trackIndexes.size();
    }

    public int getTrackIndex(int pos) {
        return trackIndexes.get(pos);
    }

    /**
     * Maps a display position to its track index, then to the stored track.
     */
    public TrackInfo getTrack(int pos) {
        int trackIndex = trackIndexes.get(pos);
        return tracks.get(trackIndex);
    }

    @SuppressWarnings("boxing")
    public void moveTrack(int fromIdx, int toIdx) {
        // Clamping happens before removal, so a target past the end becomes an append. For
        // example, with 5 entries, toIdx 9 becomes 4; after removal 4 entries remain, and add(4,
        // ...) puts the track last.
        toIdx = Math.min(toIdx, trackIndexes.size() - 1);
        Integer tIdx = trackIndexes.remove(fromIdx);
        trackIndexes.add(toIdx, tIdx);
    }

    /**
     * Restores only when both the index list and the media id list are present; otherwise the
     * editor stays empty.
     */
    private void restoreState(Context context, Bundle savedState) {
        @SuppressWarnings("unchecked") LinkedList<Integer> indices =
                DeprecatedApiSupportUtil.getSerializable(savedState, "save_state_key_track_index_list",
                        LinkedList.class);
        @SuppressWarnings("unchecked") ArrayList<Long> mediaIdList =
                DeprecatedApiSupportUtil.getSerializable(savedState, "save_state_key_media_id_list",
                        ArrayList.class);
        if (mediaIdList == null || indices == null) return;
        // Cloning keeps the Bundle's list from being changed by the removals below.
        trackIndexes = (LinkedList<Integer>) indices.clone();
        LongSparseArray<TrackInfo> tracks = loadTracksByMediaIds(mediaIdList);
        for (int i = 0, size = mediaIdList.size(); i < size; i++) {
            final Long mediaId = mediaIdList.get(i);
            TrackInfo track = mediaId == null ? null : tracks.get(mediaId);
            // A null is still appended so that position i in `tracks` keeps matching index i in
            // the saved order.
            this.tracks.add(track);
            // The boxed Integer below makes LinkedList pick remove(Object), which deletes by
            // value, and the loop repeats until remove returns false.
            if (track == null) {
                // Drop every reference to a track that no longer exists
                Integer index = i;
                while (trackIndexes.remove(index));
            }
        }
        @SuppressWarnings("unchecked") ArrayList<Long> savedIds =
                DeprecatedApiSupportUtil.getSerializable(savedState, "save_state_key_original_id_list",
                        ArrayList.class);
        mediaIds = savedIds;
    }

    private void loadTracks(Context context, TrackList trackList) {
        Cursor c = trackList.setProjection(projection).query(context);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    TrackInfo track = new EditorTrackInfo(context, c);
                    int index = tracks.size();
                    trackIndexes.add(index);
                    tracks.add(track);
                    mediaIds.add(track.getId());
                }
            } finally {
                c.close();
            }
        }
    }

    /**
     * Passes the auto-scan setting to TrackInfo's constructor and then binds the current cursor
     * row, so the caller must have already moved the cursor to a row.
     */
    private static class EditorTrackInfo extends TrackInfo {
        EditorTrackInfo(Context context, Cursor c) {
            super(MediaLibSettings.isAutoScanEnabled(context));
            bindCursor(c);
        }
    }

    /**
     * Caches one editor per loader: it is built once in the background, redelivered on each start,
     * and released on reset.
     */
    static abstract class EditorLoader<T extends TrackListEditor>
            extends AsyncTaskLoader<T> {

        private T editor;

        EditorLoader(Context context) {
            super(context);
        }

        @Override
        public T loadInBackground() {
            // After the first successful load, a later forceLoad returns the same editor instead
            // of building a new one.
            if (editor == null) {
                editor = createEditor();
            }
            return editor;
        }

        @Override
        public void onCanceled(T editor) {
            // Nothing to do here
        }

        @Override
        protected void onReset() {
            super.onReset();
            onStopLoading();
            // Clearing the cache makes the next start build a fresh editor through createEditor.
            editor = null;
        }

        @Override
        protected void onStartLoading() {
            if (editor != null) {
                deliverResult(editor);
            }
            // Forces a load when nothing is cached yet or when a content change was flagged since
            // the last load.
            if (takeContentChanged() || editor == null) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        protected abstract T createEditor();

    }

}
