/*
 * Editable track list bound to one playlist. It is built either from a loaded PlaylistInfo, whose
 * tracks seed TrackListEditor, or from a Bundle that saveState produced. The two static factories
 * return loaders that build it through createEditor. isEditable writes the edited state back by
 * sending the name, a fresh modification time and the member list to
 * PlayerMediaStore.updatePlaylist.
 */
package com.draratro.songpal.localplayer.mediadb.medialib;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo.PlaylistInfo;
import com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo.TrackInfo;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;

/**
 * Editable playlist.
 */
public class PlaylistEditor extends TrackListEditor {
    private final long playlistId;
    /**
     * Kept only to be written back and saved; nothing in this class changes it.
     */
    @NonNull private String playlistName;

    PlaylistEditor(@NonNull Context context, @NonNull PlaylistInfo playlistInfo) {
        super(context, playlistInfo.queryTracks(null));
        playlistId = playlistInfo.getId();
        playlistName = playlistInfo.getName();
    }

    PlaylistEditor(@NonNull Context context, @NonNull Bundle savedState) {
        super(context, savedState);
        // These keys must match the ones written in saveState, or restore yields an ID of 0 and a
        // null name.
        playlistId = savedState.getLong("save_state_key_playlist_id");
        playlistName = savedState.getString("save_state_key_playlist_name");
    }

    public static AsyncTaskLoader<PlaylistEditor> createLoader(@NonNull Context context, long playlistId) {
        return new EditorLoader(context, playlistId);
    }

    public static AsyncTaskLoader<PlaylistEditor> createRestorer(@NonNull Context context, @NonNull Bundle savedState) {
        return new EditorRestorer(context, savedState);
    }

    @NonNull
    private PlayerMediaStore.UpdatePlaylistMemberParam buildMemberParam() {
        PlayerMediaStore.UpdatePlaylistMemberParam param = new PlayerMediaStore.UpdatePlaylistMemberParam();
        long positionId;

        // Walks trackIndexes in order. Each entry pairs the track's media ID with the mediaIds
        // value at the same index, or -1 when the index is past the end of that list. With two
        // mediaIds, for example, index 2 gets -1 and index 0 gets mediaIds.get(0).
        for (int idx : trackIndexes) {
            TrackInfo track = tracks.get(idx);
            positionId = (idx < mediaIds.size()) ? mediaIds.get(idx) : -1L;
            param.add(track.getMediaId(), positionId);
        }
        return param;
    }

    @Override
    public boolean isEditable() {
        // Returns whether updatePlaylist succeeded in writing the name, the current time in
        // milliseconds as date_modified, and the member list together.
        ContentValues values = new ContentValues();
        values.put("playlist_name", playlistName);
        values.put("date_modified", System.currentTimeMillis());
        PlayerMediaStore.UpdatePlaylistMemberParam param = buildMemberParam();
        return PlayerMediaStore.updatePlaylist(context, playlistId, values, param);
    }

    @Override
    public Bundle saveState() {
        // Extends the base bundle so that one Bundle restores both the track list and this
        // playlist's ID and name.
        Bundle bundle = super.saveState();
        bundle.putLong("save_state_key_playlist_id", playlistId);
        bundle.putString("save_state_key_playlist_name", playlistName);
        return bundle;
    }

    // ------------------------------------------------------------
    // Internal classes
    // ------------------------------------------------------------
    private static class EditorLoader extends TrackListEditor.EditorLoader<PlaylistEditor> {
        private final long playlistId;

        EditorLoader(@NonNull Context context, long playlistId) {
            super(context);
            this.playlistId = playlistId;
        }

        @Override
        protected PlaylistEditor createEditor() {
            // Loads the playlist's info with the loader's context, then builds the editor from its
            // tracks.
            PlaylistInfo playlistInfo = new PlaylistInfo.Creator(playlistId).load(getContext());
            return new PlaylistEditor(getContext(), playlistInfo);
        }
    }

    private static class EditorRestorer extends TrackListEditor.EditorLoader<PlaylistEditor> {
        private final Bundle savedState;

        EditorRestorer(@NonNull Context context, @NonNull Bundle savedState) {
            super(context);
            this.savedState = savedState;
        }

        @Override
        protected PlaylistEditor createEditor() {
            return new PlaylistEditor(getContext(), savedState);
        }
    }
}
