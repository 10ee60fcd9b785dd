/*
 * Edits the favorites track list using the shared playlist-edit base fragment, adding
 * favorite-specific text, layouts and action logging. A single list of track ids, trackIds, is
 * shared by the fragment, the adapter, the header holder and every item holder. It is refilled
 * from the loaded editor with the tracks not marked for deletion, and item holders update it as
 * rows are checked or unchecked. Tracks added while editing are reconciled against the pending
 * deletions in setPlaylistData.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.content.Loader;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.songpal.R;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlaylistOperation;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.mediadb.medialib.FavoriteTrackListEditor;
import com.draratro.songpal.localplayer.mediadb.medialib.TrackListEditor;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LPFavoriteEditFragment extends LPBasePlaylistEditFragment {
    /**
     * The same list object is handed to the adapter and its holders, so it is cleared and refilled
     * in place rather than replaced.
     */
    private ArrayList<Long> trackIds = new ArrayList<>();

    @Override
    protected int getLoaderId() {
        return 21;
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAYER_BROWSE_FAVORITE_EDIT;
    }

    @Override
    protected RecyclerView.Adapter createAdapter(Object data) {
        return new LPFavoriteBrowseAdapter(
                getActivity(),
                itemTouchHelper,
                (TrackListEditor)data,
                deviceId,
                getString(R.string.favorites_playlist_name),
                deleteList,
                trackIds,
                listType);
    }

    @Override
    protected String getSelectedMessage() {
        return getActivity().getString(R.string.favorite_edit_selected_message);
    }

    @Override
    protected String getNoneSelectedMessage() {
        return getActivity().getString(R.string.favorite_edit_none_selected_message);
    }

    private static class LPFavoriteBrowseAdapter extends LPBasePlaylistEditorAdapter {
        private ArrayList<Long> favoriteIds;

        public LPFavoriteBrowseAdapter(
                Context context,
                ItemTouchHelper itemTouchHelper,
                TrackListEditor editor,
                DeviceId deviceId,
                String playlistName,
                HashMap<Integer, Long> deleteList,
                ArrayList<Long> favoriteIds,
                LPUtils.ListType listType) {
            super(context, itemTouchHelper, editor, deviceId, playlistName, deleteList, listType);
            this.favoriteIds = favoriteIds;
        }

        @Override
        protected String getEmptyText() {
            return context.getString(R.string.favorite_empty_text);
        }

        @Override
        protected String getHeaderText() {
            return context.getString(R.string.favorite_header_text);
        }

        @Override
        protected ViewHolderHeader createHeaderHolder(ViewGroup parent) {
            View view = inflater.inflate(R.layout.favorite_edit_header, parent, false);
            return new ViewHolderHeader(view, deviceId, -1L, playlistLabel, favoriteIds, listType);
        }

        @Override
        protected ViewHolder createItemHolder(ViewGroup parent) {
            View view = inflater.inflate(R.layout.favorite_edit_item, parent, false);
            return new FavoriteViewHolder(view, deleteList, favoriteIds, touchHelper);
        }

        /**
         * Logs the current number of tracks marked for deletion.
         */
        @Override
        protected void onDeleteListChanged() {
            LPUtils.logFavoriteOperationAsync(context, AlPlaylistOperation.TRACKS_DELETED, deleteList.size());
        }
    }

    private static class FavoriteViewHolder extends ViewHolder {
        ArrayList<Long> favoriteIds;
        FavoriteViewHolder(View view, HashMap<Integer, Long>deleteList, ArrayList<Long> favoriteIds, ItemTouchHelper touchHelper) {
            super(view, deleteList, touchHelper);
            this.favoriteIds = favoriteIds;
        }

        @Override
        protected void toggleChecked(boolean delete) {
            super.toggleChecked(delete);
            if(delete) {
                // A row marked for deletion leaves the shared id list, and unmarking puts it back
                // at the end of the list.
                favoriteIds.remove(trackId);
            } else {
                favoriteIds.add(trackId);
            }
        }
    }

    public static LPFavoriteEditFragment newInstance(DeviceId deviceId, String playlistName, LPUtils.ListType listType) {
        LPFavoriteEditFragment f = new LPFavoriteEditFragment();
        Bundle b = new Bundle();
        b.putString("KEY_LABEL", playlistName);
        b.putSerializable("KEY_LIST_TYPE", listType);
        // The device uuid is stored only when a device is given, so the argument is absent for a
        // null deviceId.
        if (deviceId != null) {
            b.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        }
        f.setArguments(b);
        return f;
    }

    @Override
    @Subscribe
    public void onSongPalServicesBound(final SongPalServicesConnectionEvent event) {
        super.onSongPalServicesBound(event);
    }

    @Override
    protected Loader createLoader(int id, Bundle args) {
        // Without earlier adapter data the list is loaded fresh; otherwise a restorer is built
        // from the data already held.
        if (adapterData == null) {
            return FavoriteTrackListEditor.createLoader(getContext());
        } else {
            return FavoriteTrackListEditor.createRestorer(getContext(), adapterData);
        }
    }

    @Override
    protected void onOrderChanged() {
        LPUtils.logFavoriteOperationAsync(getActivity(), AlPlaylistOperation.TRACK_ORDER_CHANGED, 0);
    }

    @Override
    protected void setPlaylistData(LPPlaylistEditData playlistData) {
        // Null or empty data leaves the list untouched.
        if(playlistData != null && !playlistData.isTracksEmpty()) {
            List<Long> newTrackList = playlistData.getTracks();
            List<Long> insertTrackList = new ArrayList<>(newTrackList);
            // The loop below removes entries from deleteList, so it iterates over a copy to avoid
            // a ConcurrentModificationException.
            Map<Integer, Long> deleteListCopy = (Map<Integer, Long>) deleteList.clone();
            LPUtils.logFavoriteOperationAsync(getActivity(), AlPlaylistOperation.TRACKS_ADDED, newTrackList.size());

            for (Map.Entry<Integer, Long> deleteEntry : deleteListCopy.entrySet()) {
                // A track that was marked for deletion and is now added again is unmarked and
                // dropped from insertTrackList. For example, with deleteList {3 -> 42} and new
                // tracks [42, 57], entry 3 is removed and only 57 stays in insertTrackList.
                if (newTrackList.contains(deleteEntry.getValue())) {
                    int index = deleteEntry.getKey();
                    deleteList.remove(index);
                    insertTrackList.remove(deleteEntry.getValue());
                }
            }

            // Each id left over from the reconciliation is passed to the adapter's removeTrack.
            for(Long trackId: insertTrackList) {
                getEditorAdapter().removeTrack(trackId);

            }
            // The tracks are cleared from the data after being applied, so the same additions are
            // not handled twice.
            playlistData.clearTracks();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void handleLoadFinished(Loader loader, Object data) {
        // Cleared before the base class handles the load, so the ids reflect only the newly loaded
        // editor.
        trackIds.clear();
        super.handleLoadFinished(loader, data);

        // Collect ids of tracks not marked for deletion
        for(int i = 0; i < ((TrackListEditor)data).getTrackCount(); i++) {
            // deleteList is keyed by track index, so each row's index is checked and its track id
            // collected.
            if(!deleteList.containsKey(((TrackListEditor)data).getTrackIndex(i))) {
                trackIds.add(((TrackListEditor)data).getTrack(i).getId());
            }
        }
    }
}
