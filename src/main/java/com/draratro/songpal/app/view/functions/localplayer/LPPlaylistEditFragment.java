/*
 * Edits the track list of one existing playlist by filling the hooks of LPPlaylistEditFragment's
 * base class with playlist-specific pieces: loader, adapter, texts and action-log calls. onCreate
 * reads the playlist id from the arguments, and the loader, the adapter and each log call then use
 * it. createLoader loads the playlist through PlaylistEditor unless adapterData already holds edit
 * state, in which case it builds a restorer from that state. setPlaylistData takes the track ids
 * that a shared LPPlaylistEditData holds for this playlist and removes each one from the editor
 * adapter. It then clears that record.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.loader.content.Loader;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.songpal.R;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlaylistOperation;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.mediadb.medialib.PlaylistEditor;
import com.draratro.songpal.localplayer.mediadb.medialib.TrackListEditor;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

public class LPPlaylistEditFragment extends LPBasePlaylistEditFragment {
    private long playlistId;

    /**
     * Only KEY_PLAYLIST_ID is read back in this class, in onCreate. A null deviceId leaves
     * KEY_TARGET_UUID out of the bundle entirely.
     */
    public static LPPlaylistEditFragment newInstance(DeviceId deviceId, final long playlistId, final String playlistName, LPUtils.ListType listType) {
        LPPlaylistEditFragment fragment = new LPPlaylistEditFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("KEY_PLAYLIST_ID", playlistId);
        bundle.putString("KEY_LABEL", playlistName);
        bundle.putSerializable("KEY_LIST_TYPE", listType);
        if (deviceId != null) {
            bundle.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // createLoader, createAdapter, setPlaylistData and the log calls all use this id, so it
        // has to be set before any of them run.
        this.playlistId = args.getLong("KEY_PLAYLIST_ID");
    }

    @Override
    protected int getLoaderId() {
        // Identifies this screen's loader within its LoaderManager, so it must differ from other
        // loader ids used in the same manager.
        return 13;
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAYER_BROWSE_PLAYLIST_EDIT;
    }

    @Override
    protected RecyclerView.Adapter createAdapter(final Object editor) {
        // The editor is cast to PlaylistEditor, which matches both branches of createLoader
        // building their loader through PlaylistEditor.
        return new LPPlaylistBrowseAdapter(getActivity(), this.itemTouchHelper, (PlaylistEditor) editor,
                this.deviceId, this.playlistId, this.label, this.deleteList, this.listType);
    }

    @Override
    protected String getSelectedMessage() {
        // Both the selected and the none-selected message return the same k9 text, formatted with
        // the label.
        return this.getActivity().getString(R.string.k9, label);
    }

    @Override
    protected String getNoneSelectedMessage() {
        return this.getActivity().getString(R.string.k9, label);
    }


    @Override
    protected void onOrderChanged() {
        LPUtils.logPlaylistOperationNoIndex(getActivity(), AlPlaylistOperation.TRACK_ORDER_CHANGED, this.playlistId);
    }

    @Override
    protected void setPlaylistData(LPPlaylistEditData playlistEditData) {
        // Returns early when there is no data object or no recorded tracks for this playlist, so
        // nothing is logged in that case.
        if (playlistEditData == null || playlistEditData.isPlaylistEmpty(this.playlistId)) {
            return;
        }

        // Logs the number of recorded ids; with 3 ids, for example, TRACKS_ADDED is logged with 3
        // before the loop removes each id from the editor adapter.
        LPUtils.logPlaylistOperationAsync(getActivity(), AlPlaylistOperation.TRACKS_ADDED, this.playlistId,
                playlistEditData.getPlaylistTracks(this.playlistId).size());
        for(Long itemId: playlistEditData.getPlaylistTracks(this.playlistId)) {
            getEditorAdapter().removeTrack(itemId);
        }
        // Clearing the record stops the same ids from being handled again on a later call. The
        // empty list stays in the map, and isPlaylistEmpty treats it as empty.
        playlistEditData.clearPlaylist(this.playlistId);
        // The adapter is refreshed only once, after all removals.
        adapter.notifyDataSetChanged();
    }

    @Override
    @Subscribe
    public void onSongPalServicesBound(final SongPalServicesConnectionEvent event) {
        // Carries @Subscribe on this class and otherwise only delegates to the base
        // implementation.
        super.onSongPalServicesBound(event);
    }

    @Override
    public Loader createLoader(int i, Bundle bundle) {
        // A null adapterData means there is no saved edit state, so the tracks are loaded from the
        // playlist by id; otherwise the saved state is restored.
        if (adapterData == null) {
            return PlaylistEditor.createLoader(getContext(), this.playlistId);
        }
        return PlaylistEditor.createRestorer(getContext(), adapterData);
    }

    /**
     * Track adapter for this playlist. It adds a header bound to the playlist's id and label, and
     * logs deletions against that id.
     */
    private static class LPPlaylistBrowseAdapter extends LPBasePlaylistEditorAdapter {
        long playlistId;

        public LPPlaylistBrowseAdapter(final Context context,
                                       final ItemTouchHelper touchHelper,
                                       final TrackListEditor editor,
                                       final DeviceId deviceId,
                                       final long playlistId,
                                       final String playlistLabel,
                                       final HashMap<Integer, Long> deleteList,
                                       LPUtils.ListType listType) {
            super(context, touchHelper, editor, deviceId, playlistLabel, deleteList, listType);
            this.playlistId = playlistId;
        }

        @Override
        protected String getEmptyText() {
            return this.context.getString(R.string.I8);
        }

        @Override
        protected String getHeaderText() {
            return this.context.getString(R.string.nc);
        }

        @Override
        protected ViewHolderHeader createHeaderHolder(final ViewGroup parent) {
            // Passes null in the fifth header argument and the playlist's own id and label in the
            // others.
            return new ViewHolderHeader(this.inflater.inflate(R.layout.a3, parent, false),
                    this.deviceId, this.playlistId, this.playlistLabel, null, this.listType);
        }

        @Override
        protected ViewHolder createItemHolder(ViewGroup parent) {
            return new ViewHolder(this.inflater.inflate(R.layout.l3, parent, false),
                    deleteList, touchHelper);
        }

        @Override
        protected void onDeleteListChanged() {
            // Logs the current size of deleteList, so the count is the total marked at that
            // moment, not the number just changed.
            LPUtils.logPlaylistOperationAsync(this.context, AlPlaylistOperation.TRACKS_DELETED,
                    this.playlistId, this.deleteList.size());
        }
    }
}
