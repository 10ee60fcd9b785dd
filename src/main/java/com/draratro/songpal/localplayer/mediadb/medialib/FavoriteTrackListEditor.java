/*
 * Edits the favorites track list. Loaders create it either fresh around a FavoriteTrackList or
 * restored from a saved Bundle. isEditable builds a member parameter from the parent's tracks,
 * mediaIds and trackIndexes, passes it to PlayerMediaStore.updateFavoriteMembers, and returns that
 * call's boolean result.
 */
package com.draratro.songpal.localplayer.mediadb.medialib;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo.TrackInfo;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.FavoriteTrackList;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;

public class FavoriteTrackListEditor extends TrackListEditor {

    private FavoriteTrackListEditor(Context context) {
        super(context, new FavoriteTrackList());
    }

    private FavoriteTrackListEditor(Context context, Bundle savedState) {
        super(context, savedState);
    }

    private PlayerMediaStore.UpdatePlaylistMemberParam buildMemberParam() {
        PlayerMediaStore.UpdatePlaylistMemberParam param = new PlayerMediaStore.UpdatePlaylistMemberParam();

        // Walks the positions in trackIndexes order, pairing each track's media id with the member
        // id stored at the same position. Positions past the end of mediaIds receive -1 in place
        // of a member id.
        for (Integer position: trackIndexes) {
            TrackInfo track = tracks.get(position);
            long memberId = (position < mediaIds.size()) ? mediaIds.get(position) : -1L;
            param.add(track.getMediaId(), memberId);
        }

        return param;
    }

    @Override
    public boolean isEditable() {
        PlayerMediaStore.UpdatePlaylistMemberParam param = buildMemberParam();

        // The result comes from the store write of the favorites membership built above, not from
        // a check done beforehand.
        return PlayerMediaStore.updateFavoriteMembers(context, param);
    }

    public static AsyncTaskLoader<FavoriteTrackListEditor> createLoader(Context context) {
        return new EditorLoader(context);
    }

    public static AsyncTaskLoader<FavoriteTrackListEditor> createRestorer(Context c, Bundle b) {
        return new EditorRestorer(c, b);
    }

    /**
     * Rebuilds the editor from saved state; EditorLoader below creates one from an empty
     * FavoriteTrackList instead.
     */
    private static class EditorRestorer extends TrackListEditor.EditorLoader<FavoriteTrackListEditor> {

        private final Bundle savedState;

        EditorRestorer(Context c, Bundle b) {
            super(c);
            savedState = b;
        }

        @Override
        protected FavoriteTrackListEditor createEditor() {
            return new FavoriteTrackListEditor(getContext(), savedState);
        }
    }

    private static class EditorLoader extends TrackListEditor.EditorLoader<FavoriteTrackListEditor> {

        EditorLoader(Context c) {
            super(c);
        }

        @Override
        protected FavoriteTrackListEditor createEditor() {
            return new FavoriteTrackListEditor(getContext());
        }
    }
}
