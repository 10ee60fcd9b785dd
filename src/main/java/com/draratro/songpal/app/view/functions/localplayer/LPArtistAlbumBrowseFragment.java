/*
 * Shows the albums of one artist from the local media database as a list, under a header holding
 * the artist name, track count, artwork and a menu button. Two loaders feed it: id 2, which this
 * fragment reports through getLoaderId, fills the album list, and id 1 loads ArtistInfo for the
 * header through loaderCallbacks. When list data first arrives, two more header rows are added
 * below the artist header. Clicking the clickable one opens all of the artist's tracks, and
 * clicking an album row opens that album's tracks. The argument bundle carries the device UUID,
 * artist id and animation flag, and the fragment is on the event bus between initViews and
 * clearViews.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.draratro.songpal.R;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.LPContentMenuEvent;
import com.draratro.songpal.app.eventbus.event.LPKeywordSearchOpenEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.mediadb.medialib.CoverArtFilter;
import com.draratro.songpal.localplayer.mediadb.medialib.CoverArtLoader;
import com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo.ArtistInfo;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.AlbumList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.DbItemList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackListFactory;
import com.draratro.songpal.util.TextUtils;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;

public class LPArtistAlbumBrowseFragment extends LPBaseListViewFragment
{
    /**
     * The column names to use for the columns we want to retrieve
     */
    private static final String[] ALBUM_COLUMNS = {"_id", "album", "artist", "album_item_type"};
    /**
     * Argument keys written by newInstance and read back by getContainerId, the item click handler
     * and updateHeaderVisibility.
     */
    private static final String KEY_TARGET_UUID = "KEY_TARGET_UUID";
    private static final String KEY_ARTIST_ID = "KEY_ARTIST_ID";
    private static final String KEY_NEED_ANIM = "KEY_NEED_ANIM";

    /**
     * Loads the header artwork, keyed by the artist id passed to it in the header loader's
     * onLoadFinished.
     */
    private ThumbnailFactory<Long> thumbnailFactory = new ThumbnailFactory<>();

    /**
     * These two rows are inflated in updateHeaderVisibility but only added to the list in
     * handleLoadFinished.
     */
    private View firstHeaderView;
    private View secondHeaderView;
    private TextView titleView;
    private TextView artistView;
    private ImageView artworkView;
    private View menuView;

    /**
     * Creates a new instance for an artist
     *
     * @param deviceId Remote device id
     * @param artistId id of the artist
     * @return the new fragment
     */
    public static LPArtistAlbumBrowseFragment newInstance(DeviceId deviceId, long artistId)
    {
        // The short form always asks for the entrance animation.
        return newInstance(deviceId, artistId, true);
    }

    /**
     * Creates a new instance for an artist
     *
     * @param deviceId Remote device id
     * @param artistId id of the artist
     * @param needAnim flag if need animation or not
     * @return the new fragment
     */
    public static LPArtistAlbumBrowseFragment newInstance(DeviceId deviceId, long artistId, boolean needAnim)
    {
        LPArtistAlbumBrowseFragment f = new LPArtistAlbumBrowseFragment();

        final Bundle args = new Bundle();
        // With no device id, no UUID is stored, and the item click handler then opens nothing
        // because it requires a UUID argument.
        if (deviceId != null) {
            args.putSerializable(KEY_TARGET_UUID, deviceId.getUuid());
        }
        args.putLong(KEY_ARTIST_ID, artistId);
        args.putBoolean(KEY_NEED_ANIM, needAnim);
        f.setArguments(args);

        return f;
    }

    @Override
    protected int getLoaderId()
    {
        // Must differ from the header loader's id 1; destroyLoader tears down both ids.
        return 2;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflate the menu; this adds items to the action bar if it is present.
        if (menu.findItem(R.id.q) == null) {
            // Inflated only when the search item is absent, so repeated menu creation doesn't add
            // a second copy.
            inflater.inflate(R.menu.d, menu);
        }
    }

    @Override
    public AlScreen getScreen()
    {
        return AlScreen.PLAYER_BROWSE_ARTIST_ALBUM;
    }

    @Override
    protected void initLoader()
    {
        super.initLoader();
        // Starts the header loader next to the list loader started by the base class call.
        LoaderManager.getInstance(this).initLoader(1, null, loaderCallbacks);
    }

    @Override
    protected void initViews()
    {
        // Registration lets the bus deliver onSongPalServicesBound and must be paired with the
        // unregister in clearViews.
        BusProvider.getBus().register(this);
    }

    @Override
    protected void clearViews()
    {
        BusProvider.getBus().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        final int id = item.getItemId();
        if (id == R.id.q) {
            // Opens keyword search for the device this fragment browses.
            BusProvider.getBus().post (new LPKeywordSearchOpenEvent(deviceId));

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void updateHeaderVisibility(LayoutInflater inflater, ListView listView)
    {
        // The artist header is added as a non-selectable row, so it produces no item clicks.
        final View headerView = inflater.inflate(R.layout.N, listView, false);
        titleView = (TextView)headerView.findViewById(R.id.V4);
        artistView = (TextView)headerView.findViewById(R.id.Bb);
        artworkView = (ImageView) headerView.findViewById(R.id.e3);
        menuView = headerView.findViewById(R.id.p8);
        // The menu button's accessibility label is built by formatting one string resource into
        // another.
        menuView.setContentDescription(String.format(getString(R.string.J1), getString(R.string.vj)));
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the title text as it is at click time, which is whatever the header loader
                // last set.
                BusProvider.getBus().post
                        (LPContentMenuEvent.createSingleNameMenu(deviceId, getContainerId(),
                                titleView.getText().toString(),
                                LPUtils.ViewType.ARTIST, true));
            }
        });

        // Kept in fields so handleLoadFinished can add them once the album data is ready.
        firstHeaderView = inflater.inflate(R.layout.f3, listView, false);
        secondHeaderView = inflater.inflate(R.layout.M, listView, false);

        // Make header views
        listView.addHeaderView(headerView, null, false);

        // Update view visibilities
        final boolean needAnim = getArguments().getBoolean(KEY_NEED_ANIM);
        // The animation runs only when newInstance was asked for it; the fade calls below receive
        // the same flag.
        if (needAnim) {
            animateIn(headerView.findViewById(R.id.m1));
        }
        fadeInView(artworkView, needAnim);
        fadeInView(menuView, needAnim);

        super.updateHeaderVisibility(inflater, listView);
    }

    @Override
    protected CursorAdapter createAdapter()
    {
        return new LPArtistAlbumBrowseAdapter(getContext(), null, getContainerId());
    }

    @Override
    protected DbItemList createItemList()
    {
        // The projection must include every column that bindView reads by name, or
        // getColumnIndexOrThrow throws.
        return createAlbumList()
                .setProjection(ALBUM_COLUMNS);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The toolbar title is set before the base view setup runs.
        updateToolbarTitle();
        super.onViewCreated(view, savedInstanceState);
        // Set click listener for album/track item
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ViewHolder holder = (ViewHolder)view.getTag(); // null for the clickable header row
                if (getArguments() != null) {
                    final Serializable uuid = getArguments().getSerializable(KEY_TARGET_UUID);

                    // Without a UUID argument the click does nothing.
                    if (uuid instanceof UUID) {
                        final DeviceId deviceId = DeviceId.of((UUID) uuid);

                        // A null tag means the clickable header row added in handleLoadFinished,
                        // which opens the artist's full track list.
                        if (holder == null) {
                            showFragmentDelayed(LPArtistTrackBrowseFragment.newInstance(deviceId,
                                            getContainerId()),
                                    LPArtistTrackBrowseFragment.class.getName());
                        } else {
                            // An album row opens that album's tracks for this artist, using the
                            // album id stored by bindView.
                            showFragmentDelayed(LPArtistAlbumTrackBrowseFragment.newInstance(deviceId,
                                            getContainerId(), holder.albumId),
                                    LPArtistAlbumTrackBrowseFragment.class.getName());
                        }
                    }
                }
            }
        });
    }

    protected DbItemList createAlbumList()
    {
        // The album list is limited to the artist id from the arguments.
        return new AlbumList(getContainerId());
    }

    protected long getContainerId()
    {
        // Relies on the arguments set by newInstance; a missing key reads as 0.
        return getArguments().getLong(KEY_ARTIST_ID);
    }

    @Override
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event)
    {
        // Declared here with @Subscribe so the bus delivers the event to this registered instance,
        // then the base class handles it.
        super.onSongPalServicesBound(event);
    }

    @Override
    protected void destroyLoader()
    {
        // Both loaders started in initLoader are destroyed before the base cleanup.
        LoaderManager.getInstance(this).destroyLoader(2);
        LoaderManager.getInstance(this).destroyLoader(1);
        super.destroyLoader();
    }

    @Override
    public void handleLoadFinished(Loader loader, Object data)
    {
        // Results that arrive after the fragment has left its activity are dropped, since views
        // may be gone.
        if (isDetached() || getActivity() == null) {
            return;
        }

        // Add and transition header views if needed
        if (listView.getHeaderViewsCount() <= 1) {
            // A count of at most 1 means only the artist header exists, so the two rows are added
            // once. Later reloads see three headers and skip this.
            listView.addHeaderView(firstHeaderView, null, true);
            listView.addHeaderView(secondHeaderView, null, false);

            // Update view visibilities
            slideInView(firstHeaderView, false);
            slideInView(secondHeaderView, false);
        }

        // The base class then gets the loaded data.
        super.handleLoadFinished(loader, data);
    }

    /**
     * Adapter class used to show ArtistAlbum item
     *
     *  Artwork for album is displayed by {@link CoverArtLoader}
     *  Its search condition is based on {@link ViewHolder#artistId} and {@link ViewHolder#albumId}
     *
     */
    private class LPArtistAlbumBrowseAdapter extends ResourceCursorAdapter
    {
        // Size for cover art
        private final int thumbnailSize = getHeaderOffset();
        /**
         * Passed to every ViewHolder so album menus and cover lookups know the artist.
         */
        private final long artistId;

        /**
         * Constructor
         *
         * @param context Context
         * @param c Cursor
         * @param artistId id of the artist
         */
        private LPArtistAlbumBrowseAdapter(Context context, Cursor c, long artistId)
        {
            // Flags 0 turn off automatic requery and content observing; the cursor starts null and
            // is supplied later.
            super(context, R.layout.i3, c, 0);
            this.artistId = artistId;
        }

        private void updateCoverArt(final ViewHolder holder, Context context, long oldAlbumId, long oldArtistId)
        {
            // When a recycled row now shows another album or artist, the pending load is cancelled
            // and the old image cleared so stale art doesn't flash. For the same album the current
            // bitmap stays while the cache is asked again.
            if (holder.albumId != oldAlbumId || holder.artistId != oldArtistId) {
                if (holder.coverTicket != null) {
                    CoverArtLoader.getInstance().cancel(holder.coverTicket);
                }
                holder.artworkView.setImageBitmap(null);
            }

            // A load is requested on every bind, and the ticket is kept so a later rebind can
            // cancel it.
            holder.coverTicket = CoverArtLoader.getInstance()
                    .loadAsyncFromCache(context,
                            CoverArtFilter.forArtistAlbum(holder.artistId, holder.albumId),
                            thumbnailSize, thumbnailSize,
                            new CoverArtLoader.Listener() {
                                @Override
                                public void onCoverArtLoaded(CoverArtFilter filter, Bitmap coverArt) {
                                    // Cleared first so a later rebind doesn't cancel a request
                                    // that has already finished.
                                    holder.coverTicket = null;

                                    // The result is ignored once the fragment has left its
                                    // activity.
                                    if (isDetached() || getActivity() == null) {
                                        return;
                                    }
                                    if (coverArt != null) {
                                        holder.artworkView.setImageBitmap(coverArt);
                                    } else {
                                        // No cover found, so the placeholder drawable is shown
                                        // instead.
                                        holder.artworkView.setImageDrawable(loadDrawable(R.drawable.t));
                                    }
                                }
                            });
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {
            // The tag is always the ViewHolder set in newView.
            final ViewHolder holder = (ViewHolder)view.getTag();

            holder.menuView.setContentDescription(String.format(getString(R.string.J1), getString(R.string.uj)));

            // store cur albumId/artistId to check whether cover art needs to be fetched
            long oldAlbumId = holder.albumId;
            long oldArtistId = holder.artistId;

            // The row's album id comes from the _id column, and the click handler and album menu
            // both use it.
            holder.albumId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("album"));
            // An empty album name is replaced by a string resource.
            if (TextUtils.isEmpty(name)) {
                name = getString(R.string.pj);
            }

            holder.titleView.setText(name);

            name = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
            if (TextUtils.isEmpty(name)) {
                // An empty artist name falls back to one of two strings, chosen by whether
                // album_item_type equals 1000.
                if (1000L == cursor.getLong(cursor.getColumnIndexOrThrow("album_item_type"))) {
                    name = getString(R.string.tj);
                } else {
                    name = getString(R.string.qj);
                }
            }

            holder.artistView.setText(name);

            // CoverArt
            updateCoverArt(holder, context, oldAlbumId, oldArtistId);
            // Rows slide in only when the fragment's animation state calls for it.
            slideInIfAnimated(view);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            final View view = super.newView(context, cursor, parent);
            // Every new row gets its holder at creation, and bindView fills it in later.
            view.setTag(new ViewHolder(view, deviceId, artistId));
            return view;
        }
    }

    /**
     * Holder class of view for {@link LPArtistAlbumBrowseAdapter}
     */
    static class ViewHolder
    {
        TextView titleView;
        TextView artistView;
        ImageView artworkView;
        View menuView;

        /**
         * Starts at -1 so the first bind with any other album id counts as a change in
         * updateCoverArt.
         */
        long albumId = -1;
        long artistId;
        DeviceId deviceId;
        CoverArtLoader.Ticket coverTicket;

        public ViewHolder(View view, DeviceId _deviceId, long _artistId)
        {
            titleView = (TextView)view.findViewById(R.id.Ld);
            artistView = (TextView)view.findViewById(R.id.Cb);
            artworkView = (ImageView)view.findViewById(R.id.d6);
            menuView = view.findViewById(R.id.p8);

            deviceId = _deviceId;
            artistId = _artistId;

            // The album menu reads the holder's fields at click time, so it follows the latest
            // bind. For title "Y" and artist "X" the second label is "X - Y".
            menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BusProvider.getBus().post
                            (LPContentMenuEvent.createAlbumMenu(deviceId,
                                    albumId, artistId, titleView.getText().toString(),
                                    artistView.getText() + " - " + titleView.getText(),
                                    LPUtils.ViewType.ARTIST_ALBUM));
                }
            });
        }
    }

    /**
     * Callbacks for loader 1, which fills the artist header.
     */
    private final LoaderManager.LoaderCallbacks<ArtistInfo> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<ArtistInfo>() {
                @Override
                public Loader<ArtistInfo> onCreateLoader(int id, Bundle args) {
                    // Loads info for the artist id from the arguments.
                    return new ArtistInfo.Creator(getContainerId()).createLoader(getContext());
                }

                @Override
                public void onLoadFinished(Loader<ArtistInfo> loader, final ArtistInfo info) {

                    // Results that arrive after the fragment has left its activity are dropped.
                    if (isDetached() || getActivity() == null) {
                        return;
                    }

                    // With no info the header is blanked and its menu hidden; a later result shows
                    // the menu again.
                    if (info == null) {
                        titleView.setText("");
                        artistView.setText("");
                        menuView.setVisibility(View.GONE);
                        return;
                    }
                    menuView.setVisibility(View.VISIBLE);

                    String title = info.getArtist();
                    if (TextUtils.isEmpty(title)) {
                        // An empty artist name falls back to one of two strings, chosen by whether
                        // the info id equals 1000.
                        if (1000L == info.getId()) {
                            title = getString(R.string.tj);
                        } else {
                            title = getString(R.string.qj);
                        }
                    }

                    // The header texts fade in only when the title differs from what is already
                    // shown, so reloads with the same artist don't flicker.
                    if (title != null && !title.equals(titleView.getText())) {
                        fadeInView(artistView, true);
                        fadeInView(titleView, true);
                    }

                    titleView.setText(title);
                    // The second header line shows the formatted song count, not an artist name.
                    artistView.setText(LPUtils.formatTrackCount(getActivity(), info.getNumSongs()));

                    // header artwork is taken from the artist's tracks, in album order
                    final TrackList tl = TrackListFactory.artistTracks
                            (getContainerId(), null);
                    tl.setSortOrder("effective_album_kana_order,disc, track, display_name_key, media_id");

                    // The artwork is keyed by the artist id and sized by getListPadding; a null
                    // bitmap switches to the placeholder drawable.
                    thumbnailFactory.load(getContext(), getContainerId(), tl, getListPadding(), new ThumbnailFactory.Listener<Long>() {
                        @Override
                        public void onLoaded(Long tag, Bitmap artwork) {
                            if (artwork != null) {
                                artworkView.setImageBitmap(artwork);
                            } else {
                                artworkView.setImageDrawable(loadDrawable(R.drawable.u));
                            }
                        }
                    });
                }

                // Nothing from the loader's result is held, so there is nothing to release here.
                @Override
                public void onLoaderReset(Loader<ArtistInfo> loader) {
                }
            };
}
