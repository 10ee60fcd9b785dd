/*
 * Shows a dialog for choosing a playlist for the media, item and sub-item ids given to
 * newInstance. Playlists come from a cursor loader with id 20 and fill a list. The list's header
 * row offers to create a new playlist, and its footer shows an empty message when no playlists
 * exist. A click on a playlist row adds the item through LPUtils.addToPlaylist, while a click on
 * the header posts an LPPlaylistNameEvent; either click closes the dialog. The fragment stays on
 * the Otto bus from onCreateDialog until onDestroyView, and the bus is how it receives the
 * PlaybackService that addToPlaylist is given.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LocalPlayerLogHelper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.LPPlaylistNameEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlDisplayedDialogTarget;
import com.draratro.songpal.app.util.ShowSnackBarListener;
import com.draratro.songpal.databinding.BrowseLpEmptyViewBinding;
import com.draratro.songpal.databinding.BrowseLpSelectPlaylistDialogBinding;
import com.draratro.songpal.databinding.MenuList1LineAItemBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.PlaylistList;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;

public class LPSelectPlaylistDialogFragment extends DialogFragment {

    /**
     * Used as the dialog title. defaultPlaylistName is only forwarded in the event posted when the
     * header row is clicked.
     */
    private String playlistName;
    private String defaultPlaylistName;
    private long mediaId;
    private long itemId;
    private long subItemId;
    /**
     * Set by onPlaybackServiceBound and passed to addToPlaylist as it is, so it stays null until a
     * SongPalServicesConnectionEvent reaches this fragment.
     */
    private PlaybackService playbackService;
    private LPUtils.ViewType viewType;
    private BrowseLpSelectPlaylistDialogBinding binding;
    /**
     * Set only when the arguments hold a UUID, so it is null when newInstance received a null
     * device id.
     */
    private DeviceId deviceId;
    private ShowSnackBarListener snackBarListener;
    /**
     * Held so that the dismiss listener can drop the reference once the loader is destroyed.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;

    /**
     * Packs everything except the snack bar listener into the arguments bundle, which onCreate
     * reads back. The listener goes straight into a field. The device id is stored as its UUID and
     * is left out when it is null.
     */
    public static LPSelectPlaylistDialogFragment newInstance(final DeviceId targetDeviceId,
                                                             final long mediaId, final long itemId, final long subItemId,
                                                             final String playlistName, final String defaultPlaylistName,
                                                             final LPUtils.ViewType type, final ShowSnackBarListener switchTab){
        final Bundle args = new Bundle();
        args.putString("key_playlist_name", playlistName);
        args.putString("key_default_playlist_name", defaultPlaylistName);
        args.putLong("key_media_id", mediaId);
        args.putLong("key_item_id", itemId);
        args.putLong("key_sub_item_id", subItemId);
        args.putSerializable("key_type", type);
        if (targetDeviceId != null) {
            args.putSerializable("KEY_TARGET_UUID", targetDeviceId.getUuid());
        }
        LPSelectPlaylistDialogFragment fragment = new LPSelectPlaylistDialogFragment();
        fragment.setArguments(args);
        fragment.setSnackBarListener(switchTab);
        return fragment;
    }

    /**
     * Position and id are ignored. handleItemClick tells the header and the playlist rows apart by
     * the row view's tag instead of by index.
     */
    private void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        handleItemClick(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null){
            playlistName = args.getString("key_playlist_name");
            defaultPlaylistName = args.getString("key_default_playlist_name");
            mediaId = args.getLong("key_media_id");
            itemId = args.getLong("key_item_id");
            subItemId = args.getLong("key_sub_item_id");

            viewType = (LPUtils.ViewType)args.getSerializable("key_type");

            // The instanceof check also covers a missing key, which yields null and leaves
            // deviceId unset.
            final Serializable deviceIdUuid = args.getSerializable("KEY_TARGET_UUID");

            if (deviceIdUuid instanceof UUID) {
                final UUID uuid = (UUID)deviceIdUuid;
                this.deviceId = DeviceId.of(uuid);
            }
        }
        LocalPlayerLogHelper.logDisplayedDialog(AlDisplayedDialogTarget.SELECT_PLAYLIST);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        binding = BrowseLpSelectPlaylistDialogBinding.inflate(inflater);

        // The matching bus call on this fragment is made in onDestroyView.
        BusProvider.getBus().register(this);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(playlistName)
                .setView(binding.getRoot())
                .setOnDismissListener(d -> {
                    // Destroys the loader started below, so no further loads are delivered to this
                    // dialog's adapter and list after dismissal.
                    LoaderManager.getInstance(this).destroyLoader(20);
                    loaderCallbacks = null;
                }).create();

        MenuList1LineAItemBinding menuBinding = MenuList1LineAItemBinding.inflate(inflater);
        // Added before setAdapter, which older platform versions require for header views. The
        // header carries no ViewHolder tag, and that is how handleItemClick recognises it.
        binding.playlistList.addHeaderView(menuBinding.getRoot());
        menuBinding.titleText.setText(getString(R.string.create_new_playlist));
        menuBinding.iconView.setImageDrawable(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_playlist_add, null));

        // Starts without a cursor; onLoadFinished swaps one in.
        LPPlaylistAdapter adapter = new LPPlaylistAdapter(getActivity(), null);
        binding.playlistList.setAdapter(adapter);

        BrowseLpEmptyViewBinding emptyBinding = BrowseLpEmptyViewBinding.inflate(inflater);
        emptyBinding.emptyText.setText(getString(R.string.no_playlists));
        // The empty-message view is given to the callbacks, which add or remove it as the list
        // footer after each load.
        loaderCallbacks = new AddTracksLoaderCallbacks(getActivity(), adapter, binding.playlistList, emptyBinding.getRoot());

        // initLoader reuses an existing loader with id 20 if one exists, and then delivers that
        // loader's last result to these callbacks.
        LoaderManager.getInstance(this).initLoader(20, null, loaderCallbacks);

        binding.playlistList.setOnItemClickListener(this::onItemSelected);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Events stop reaching this fragment once its view is gone. Clearing binding stops the
        // fragment from holding the destroyed view hierarchy.
        BusProvider.getBus().unregister(this);

        binding = null;
        super.onDestroyView();
    }

    /*package*/ void handleItemClick(final View view) {
        // Rows built by LPPlaylistAdapter.newView carry a ViewHolder whose id bindView set from
        // the playlist's _id. The header row has no such tag, so clicking it takes the else
        // branch.
        if (view.getTag() instanceof LPSelectPlaylistDialogFragment.ViewHolder) {
            final LPSelectPlaylistDialogFragment.ViewHolder vh = (LPSelectPlaylistDialogFragment.ViewHolder) view.getTag();
            // The playlist name is read back from the row's text view, as bindView last set it.
            LPUtils.addToPlaylist(getActivity(), mediaId, itemId, subItemId,
                    vh.id, vh.title.getText(), viewType.getListType(), true, playbackService, snackBarListener);
        } else {
            // Leaves the next step to subscribers of LPPlaylistNameEvent, passing them the same
            // ids, the default playlist name and the view type.
            BusProvider.getBus().post(new LPPlaylistNameEvent(deviceId, mediaId, itemId, subItemId, defaultPlaylistName, viewType));
        }
        // Runs after either branch, so a single click always closes the dialog.
        dismiss();
    }

    public void setSnackBarListener(final ShowSnackBarListener listener) {
        this.snackBarListener = listener;
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onPlaybackServiceBound(final SongPalServicesConnectionEvent event) {
        // While the fragment is detached the event is ignored, and any earlier service reference
        // is kept.
        if (isDetached()) {
            return;
        }

        this.playbackService = event.getPlaybackService();
    }

    /**
     * Fills the adapter from the playlist loader and toggles the empty-message footer. One
     * instance serves the list and views of one dialog.
     */
    private static class AddTracksLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        final Context context;
        final CursorAdapter adapter;
        final ListView listView;
        final View footerView;

        AddTracksLoaderCallbacks(final Context context, final CursorAdapter adapter, final ListView listView, final View footerView) {
            this.context = context;
            this.adapter = adapter;
            this.listView = listView;
            this.footerView = footerView;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The loader id and args are ignored; every load queries the playlist list with the
            // COLUMNS projection.
            return new PlaylistList().setProjection(COLUMNS).createLoader(context);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the cursor so the adapter stops using one the loader is about to release.
            adapter.swapCursor(null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A null cursor leaves the list showing whatever it showed before.
            if (data == null || adapter == null || listView == null) {
                return;
            }

            // These two checks make footer handling repeatable. Zero rows with no footer adds it,
            // a later load with 3 rows removes it, and repeated empty loads never add a second
            // copy. Passing false for isSelectable keeps the footer from producing item clicks.
            if (data.getCount() == 0 && listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView, null, false);
            }
            if (data.getCount() > 0 && listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(footerView);
            }
            // swapCursor, unlike changeCursor, does not close the previous cursor, which belongs
            // to the loader.
            adapter.swapCursor(data);
        }

        /**
         * CursorAdapter requires the _id column. bindView reads all three columns by name.
         */
        static final String[] COLUMNS = {
                "_id",
                "playlist_name",
                "numsongs",
        };
    }

    /**
     * Set as the tag of each playlist row. Its id is the playlist _id that handleItemClick passes
     * to addToPlaylist.
     */
    static class ViewHolder {
        long id;
        TextView title;
        TextView songCount;
        View divider;

        public ViewHolder(final View view) {
            title = view.findViewById(R.id.playlist_name);
            songCount = view.findViewById(R.id.playlist_song_count);
            divider = view.findViewById(R.id.playlist_divider);
        }
    }

    /**
     * アダプター
     */
    private class LPPlaylistAdapter extends ResourceCursorAdapter {

        private LPPlaylistAdapter(final Context context, final Cursor c) {
            super(context, R.layout.select_playlist_item, c, 0);
        }


        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // newView sets this tag on every row it creates, so recycled rows already hold their
            // ViewHolder here.
            LPSelectPlaylistDialogFragment.ViewHolder holder = (LPSelectPlaylistDialogFragment.ViewHolder) view.getTag();

            holder.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));

            String title = cursor.getString(cursor.getColumnIndexOrThrow("playlist_name"));

            holder.title.setText(title);

            final int itemCount = cursor.getInt(cursor.getColumnIndexOrThrow("numsongs"));

            holder.songCount.setText(LPUtils.formatItemCount(context, itemCount, true));

            // getCount is the size of the whole cursor, not this row's position. The divider is
            // therefore hidden only when there is exactly one playlist, and shown on every row
            // otherwise.
            if (cursor.getCount() == 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Each newly inflated row gets one ViewHolder, so bindView never has to look its child
            // views up again.
            View v = super.newView(context, cursor, parent);
            v.setTag(new LPSelectPlaylistDialogFragment.ViewHolder(v));
            return v;
        }
    }
}
