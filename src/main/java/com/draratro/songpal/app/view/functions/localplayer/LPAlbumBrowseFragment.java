/*
 * Shows the local media library's albums as a list, one row per cursor row, with title, artist and
 * cover art. The adapter builds each row once in newView, keeps its child views in a ViewHolder
 * stored as the view's tag, and in bindView fills the text from the projected columns and starts
 * an asynchronous cover load. A row's menu button posts a content-menu event on the shared bus,
 * and tapping a row opens the album's track screen for the device UUID saved in the arguments. A
 * media-library listener reloads the list under the same loader id that getLoaderId reports; it is
 * added in onViewCreated and removed in onDestroyView, while bus registration follows initViews
 * and clearViews.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LocalPlayerLogHelper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.LPContentMenuEvent;
import com.draratro.songpal.app.eventbus.event.LPKeywordSearchOpenEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.storage.LPPreference;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.mediadb.medialib.CoverArtFilter;
import com.draratro.songpal.localplayer.mediadb.medialib.CoverArtLoader;
import com.draratro.songpal.localplayer.mediadb.medialib.MediaLibSettings;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.AlbumList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.DbItemList;
import com.draratro.songpal.util.TextUtils;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;

/**
 * Album browse Fragment
 */
public class LPAlbumBrowseFragment extends LPBaseListViewFragment implements LPTabBrowseFragment.OnTabChangedListener {
    /**
     * Projection handed to the album list in createItemList; bindView looks up each of these
     * columns by name with getColumnIndexOrThrow, so dropping one makes binding throw
     * IllegalArgumentException.
     */
    private static final String[] albumColumns = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Albums.ALBUM,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Albums.ARTIST_ID,
            "album_item_type"
    };

    /**
     * ViewHolder for album item view.
     */
    static class ViewHolder {
        TextView titleView;
        TextView artistView;
        ImageView coverView;
        View menuButton;
        /**
         * -1 marks a holder that has never been bound, so its first bind always counts as a new
         * album in loadCover and clears the image.
         */
        long albumId = -1;
        long artistId;
        /**
         * Ticket of the cover request still running for this row, or null when none is pending.
         */
        CoverArtLoader.Ticket coverTicket;

        DeviceId deviceId;

        /**
         * Looks up the child views once per inflated row so bindView avoids repeated findViewById;
         * the menu listener reads albumId and artistId at click time, so it uses whatever row the
         * holder was last bound to.
         */
        public ViewHolder(View albumTrackListItemView, DeviceId deviceId) {
            this.deviceId = deviceId;

            titleView = albumTrackListItemView.findViewById(R.id.list_item_album_title);
            artistView = albumTrackListItemView.findViewById(R.id.list_item_album_artist);
            coverView = albumTrackListItemView.findViewById(R.id.list_item_album_cover);
            menuButton = albumTrackListItemView.findViewById(R.id.btn_menu);
            menuButton.setOnClickListener(v -> showContextMenu(v));
        }

        private void showContextMenu(View v) {
            Bus bus = BusProvider.getBus();
            // The label is built from the text currently shown, e.g. artist "Foo" and title "Blue"
            // give "Foo - Blue", so the unknown-title and unknown-artist fallbacks end up in the
            // label too.
            bus.post(LPContentMenuEvent.createTrackMenu(
                    deviceId,
                    albumId,
                    titleView.getText().toString(),
                    artistView.getText() + " - " + titleView.getText(),
                    artistId,
                    LPUtils.ViewType.ALBUM
            ));
        }
    }

    /**
     * Adapter
     */
    private class LPAlbumBrowseAdapter extends ResourceCursorAdapter {
        /**
         * Both the requested width and height of every cover, read from the fragment's header
         * offset once, when the adapter is built.
         */
        private final int coverSize;

        private LPAlbumBrowseAdapter(Context context, Cursor c) {
            super(context, R.layout.list_item_album_browse, c, 0);
            coverSize = LPAlbumBrowseFragment.this.getHeaderOffset();
        }

        /**
         * When a recycled holder now shows a different album, the old request is cancelled and the
         * image cleared so the previous album's cover is not left on the row; when the id is
         * unchanged, the current bitmap stays while a new request runs.
         */
        private void loadCover(final ViewHolder holder, Context context, long oldAlbumId) {
            // stop prefetch
            if (holder.albumId != oldAlbumId) {
                if (null != holder.coverTicket) {
                    CoverArtLoader.getInstance().cancel(holder.coverTicket);
                }
                holder.coverView.setImageBitmap(null);
            }

            // Cover art
            holder.coverTicket = CoverArtLoader.getInstance()
                    .loadAsync(context,
                            CoverArtFilter.forTrack(holder.albumId),
                            coverSize,
                            coverSize,
                            new CoverArtLoader.Listener() {
                                @Override
                                public void onCoverArtLoaded(CoverArtFilter filter, Bitmap coverArt) {

                                    // Cleared first so a later rebind does not try to cancel a
                                    // request that has already finished.
                                    holder.coverTicket = null;

                                    // The callback can arrive after the fragment has left its
                                    // activity; setting images or loading drawables then would act
                                    // on a screen that is gone, so it returns early.
                                    if (LPAlbumBrowseFragment.this.isDetached() || LPAlbumBrowseFragment.this.getActivity() == null) {
                                        // Already detached
                                        return;
                                    }

                                    if (null != coverArt) {
                                        holder.coverView.setImageBitmap(coverArt);
                                    } else {
                                        // No cover art for this album falls back to the album tab
                                        // icon.
                                        holder.coverView.setImageDrawable(
                                                LPAlbumBrowseFragment.this.loadDrawable(R.drawable.lp_tab_album));
                                    }
                                }
                            });

        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The tag is always a ViewHolder because newView attaches one to every view this
            // adapter creates.
            ViewHolder vh = (ViewHolder) view.getTag();

            vh.menuButton.setContentDescription(
                    String.format(getString(R.string.LP_btn_menu), getString(R.string.LP_header_title_album)));

            // The previous id is saved before it is overwritten so loadCover can tell whether this
            // row was recycled for another album.
            long oldAlbumId = vh.albumId;
            vh.albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
            vh.artistId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST_ID));

            // Title
            String titleStr = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM));
            // An empty album name is shown as the unknown-title string.
            if (TextUtils.isEmpty(titleStr)) {
                titleStr = LPAlbumBrowseFragment.this.getString(R.string.LP_unknown_title);
            }
            vh.titleView.setText(titleStr);

            // Artists
            String artistStr = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
            if (TextUtils.isEmpty(artistStr)) {
                // With an empty artist, an album_item_type of 1000 picks the various-artists
                // string and any other value picks the unknown-artist string; for example, empty
                // artist with type 1000 shows the various-artists text.
                boolean unknownMultiArtists = ((1000L
                        == cursor.getLong(cursor.getColumnIndexOrThrow("album_item_type"))));
                if (unknownMultiArtists) {
                    // For Item Type
                    artistStr = LPAlbumBrowseFragment.this.getString(R.string.LP_unknown_various_artists);
                } else {
                    // For Default
                    artistStr = LPAlbumBrowseFragment.this.getString(R.string.LP_unknown_artist);
                }
            }
            vh.artistView.setText(artistStr);

            // Show selection
            LPAlbumBrowseFragment.this.slideInIfAnimated(view);

            // Cover art
            loadCover(vh, context, oldAlbumId);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // The superclass inflates list_item_album_browse; the holder is attached here once per
            // view, and bindView relies on it.
            View view = super.newView(context, cursor, parent);
            view.setTag(new ViewHolder(view, LPAlbumBrowseFragment.this.deviceId));
            return view;
        }
    }

    /*-------------------------------------------------------------------------
     * Callbacks
     *-------------------------------------------------------------------------*/

    /**
     * mediaLibListener
     */
    private final MediaLibSettings.Listener mediaLibListener = new MediaLibSettings.Listener() {
        @Override
        public void onLibraryEnabledChanged(boolean enabled) {
            // Uses loader id 4, the value getLoaderId returns, so turning the library on or off
            // reloads this list; the two numbers must stay equal.
            LoaderManager.getInstance(LPAlbumBrowseFragment.this).restartLoader(
                    4, null, LPAlbumBrowseFragment.this);
        }

        @Override
        public void onAutoScanChanged(boolean enabled) {
            // No need to reload.
        }
    };

    /*-------------------------------------------------------------------------
     * Factory
     *-------------------------------------------------------------------------*/

    public static LPAlbumBrowseFragment newInstance(DeviceId deviceId) {
        // Only the device UUID is stored; onAlbumClick reads it back under the same key, and
        // deviceId must not be null here.
        LPAlbumBrowseFragment fragment = new LPAlbumBrowseFragment();

        Bundle args = new Bundle();
        args.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        fragment.setArguments(args);

        return fragment;
    }

    /*-------------------------------------------------------------------------
     * Override
     *-------------------------------------------------------------------------*/

    @Override
    protected int getLoaderId() {
        // Must match the id passed to restartLoader in mediaLibListener.
        return 4;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Do nothing if there is a menu.
        if (null != menu.findItem(R.id.menu_lp_keyword_search)) {
            return;
        }

        inflater.inflate(R.menu.submenu_lp_keyword_search, menu);
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAYER_BROWSE_ALBUM;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with addListener in onViewCreated, so the library listener does not outlive the
        // view.
        MediaLibSettings.removeListener(getContext(), mediaLibListener);
    }

    @Override
    protected boolean isFragmentAttached() {
        // Check if this fragment is top or not
        return isResumed() && 2 == LPPreference.getLastSelectedTab();
    }

    @Override
    protected void setScreenActive(boolean active) {}

    @Override
    protected void initViews() {
        // Registration here and unregistration in clearViews keep the @Subscribe handler active
        // only between the two calls.
        BusProvider.getBus().register(this);
    }

    @Override
    protected void clearViews() {
        BusProvider.getBus().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_lp_keyword_search) {
            // The search opens through a bus event carrying this device id; returning true marks
            // the item as handled.
            BusProvider.getBus().post(new LPKeywordSearchOpenEvent(deviceId));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /*-------------------------------------------------------------------------
     * Methods
     *-------------------------------------------------------------------------*/

    @Override
    public void onTabSelected() {
        // The screen is logged only once viewHelper has been set.
        if (null != viewHelper) {
            viewHelper.logScreen(this);
        }
    }

    /*-------------------------------------------------------------------------
     * Event
     *-------------------------------------------------------------------------*/

    private void onAlbumClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The tag set in newView carries the albumId of the row that was clicked.
        ViewHolder vh = (ViewHolder) view.getTag();

        if (getArguments() != null) {
            Serializable uuidObj = getArguments().getSerializable("KEY_TARGET_UUID");
            // Missing arguments, or a value that is not a UUID, make the click do nothing.
            if (uuidObj instanceof UUID) {
                UUID target = (UUID) uuidObj;
                // Passes true for needAnim, so the track screen animates its header in.
                showFragmentDelayed(
                        LPAlbumTrackBrowseFragment.newInstance(DeviceId.of(target), vh.albumId, true),
                        LPAlbumTrackBrowseFragment.class.getName()
                );
            }
        }
    }

    @Override
    protected CursorAdapter createAdapter() {
        // The adapter starts with no cursor, so rows appear only once a cursor is given to it.
        return new LPAlbumBrowseAdapter(getContext(), null);
    }

    @Override
    protected DbItemList createItemList() {
        // Applies the column list that bindView depends on.
        return createAlbumList()
                .setProjection(albumColumns);
    }

    /*-------------------------------------------------------------------------
     * Boilerplate
     *-------------------------------------------------------------------------*/
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MediaLibSettings.addListener(getContext(), mediaLibListener);

        // Set click listener
        listView.setOnItemClickListener((adapterView, itemView, position, id) -> onAlbumClick(adapterView, itemView, position, id));
    }

    @Override
    public void onTabUnselected() {
        LocalPlayerLogHelper.logLeftScreen(this);
    }

    @Subscribe
    @Override
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        super.onSongPalServicesBound(event);
    }

    /**
     * Overridable factory for the list that createItemList configures.
     */
    protected DbItemList createAlbumList() {
        return new AlbumList();
    }
}
