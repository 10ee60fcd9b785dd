/*
 * Lists the tracks of one album for one artist, reading the album id, artist id, device UUID and
 * an animation flag from the fragment arguments. updateHeaderVisibility inflates a header row and
 * stores its title, artist, track count, artwork and menu views in fields. initLoader starts
 * loader 3 for the album info and an asynchronous cover art request, and both callbacks write into
 * those header fields. The fragment joins the Otto bus in initViews and leaves it in clearViews,
 * and destroyLoader removes loader 3 before the base class tears down its own loaders.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.draratro.songpal.R;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.LPContentMenuEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.mediadb.medialib.CoverArtFilter;
import com.draratro.songpal.localplayer.mediadb.medialib.CoverArtLoader;
import com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo.AlbumInfo;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.AllTrackList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackList;
import com.draratro.songpal.localplayer.playbackservice.PlayItemQuery;
import com.draratro.songpal.util.TextUtils;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

/**
 * Show the list of tracks in the album.
 */
public class LPArtistAlbumTrackBrowseFragment extends LPBaseTrackBrowseFragment {
    private TextView titleView;
    private TextView artistView;
    private TextView trackCountView;
    private ImageView artworkView;
    private View menuView;

    /**
     * Builds the fragment without the entry animation by passing false to newInstanceWithAnim.
     */
    public static LPArtistAlbumTrackBrowseFragment newInstance(
            DeviceId deviceId, long artistId, long albumId) {
        return newInstanceWithAnim(deviceId, artistId, albumId, false);
    }

    /**
     * The key strings written here must match the ones read back by getContainerId, getParentId
     * and updateHeaderVisibility. A null deviceId is accepted; the UUID key is then simply absent.
     */
    public static LPArtistAlbumTrackBrowseFragment newInstanceWithAnim(
            DeviceId deviceId, long artistId, long albumId, boolean isRequiredAnim) {
        LPArtistAlbumTrackBrowseFragment fragment = new LPArtistAlbumTrackBrowseFragment();
        Bundle args = new Bundle();
        if (null != deviceId) {
            args.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        }
        args.putLong("KEY_ALBUM_ID", albumId);
        args.putLong("KEY_ARTIST_ID", artistId);
        args.putBoolean("KEY_NEED_ANIM", isRequiredAnim);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAYER_BROWSE_ARTIST_ALBUM_TRACK;
    }

    @Override
    protected void initLoader() {
        super.initLoader();

        // Loader id 3 must match the id destroyed in destroyLoader, or the album loader outlives
        // this fragment's loader lifecycle.
        LoaderManager.getInstance(this).initLoader(3, null, loaderCallbacks);

        // The list padding value is used as both the width and the height of the requested cover
        // art.
        int artwrokSize = getListPadding();
        final CoverArtLoader coverArtLoader = CoverArtLoader.getInstance();
        // The art is looked up by artist id (getParentId) and album id (getContainerId), the same
        // pair used in createTrackList.
        CoverArtFilter filter = CoverArtFilter.forArtistAlbum(getParentId(), getContainerId());
        coverArtLoader.loadAsync(getContext(), filter, artwrokSize, artwrokSize, new CoverArtLoader.Listener() {
            @Override
            public void onCoverArtLoaded(CoverArtFilter filter, Bitmap art) {
                // The art arrives asynchronously, so when isDetached() is true or getActivity() is null the result
                // is dropped without touching artworkView.
                if (isDetached() || null == getActivity()) {
                    return;
                }
                // A null bitmap means no art came back, so the default drawable is shown instead
                // of leaving the previous image.
                if (null != art) {
                    artworkView.setImageBitmap(art);
                } else {
                    artworkView.setImageDrawable(loadDrawable(R.drawable.t));
                }
            }
        });
    }

    @Override
    protected void initViews() {
        final Bus bus = BusProvider.getBus();
        // Registering lets Otto deliver events to the @Subscribe method below. It must be balanced
        // by the unregister in clearViews, or the bus keeps a reference to this fragment.
        bus.register(LPArtistAlbumTrackBrowseFragment.this);
    }

    @Override
    protected void clearViews() {
        final Bus bus = BusProvider.getBus();
        bus.unregister(LPArtistAlbumTrackBrowseFragment.this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The toolbar title is updated before the base class sets up the view.
        updateToolbarTitle();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected boolean hasListHeader() {
        return false;
    }

    @Override
    protected void updateHeaderVisibility(LayoutInflater inflater, ListView listView) {
        // The header views are kept in fields because the album info callback, the cover art
        // callback, the menu click handler and getTitle all read or write them later.
        View headerView = inflater.inflate(R.layout.N, listView, false);
        titleView = (TextView) headerView.findViewById(R.id.V4);
        artistView = (TextView) headerView.findViewById(R.id.Bb);
        trackCountView = (TextView) headerView.findViewById(R.id.Ad);
        artworkView = (ImageView) headerView.findViewById(R.id.e3);
        menuView = headerView.findViewById(R.id.p8);

        // Fills a format string with a second resource string to build the accessibility label of
        // the menu button.
        menuView.setContentDescription(
                String.format(getString(R.string.J1), getString(R.string.uj)));
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title and the "artist - title" description are read from the header text at
                // click time. For example, artist "A" and title "B" give the description "A - B".
                final Bus bus = BusProvider.getBus();
                final long id = getContainerId();
                final long artistId = getParentId();
                final String title = titleView.getText().toString();
                final String description = artistView.getText() + " - " + titleView.getText();
                bus.post(LPContentMenuEvent.createAlbumMenu(deviceId, id, artistId, title, description, LPUtils.ViewType.ARTIST_ALBUM));
            }
        });

        // Added with no data object and as not selectable, so the header takes list position 0 and
        // shifts every track row down by one position.
        listView.addHeaderView(headerView, null, false);

        // The flag comes from newInstanceWithAnim. When it is true the header container slides in,
        // and it is also passed to each fadeInView call to choose animated or immediate
        // appearance.
        boolean animation = getArguments().getBoolean("KEY_NEED_ANIM");
        if (animation) {
            animateIn(headerView.findViewById(R.id.m1));
        }
        fadeInView(titleView, animation);
        fadeInView(artistView, animation);
        fadeInView(trackCountView, animation);
        fadeInView(artworkView, animation);
        fadeInView(menuView, animation);

        super.updateHeaderVisibility(inflater, listView);
    }

    @Override
    protected String getTitle() {
        // The title comes from the header text, so it shows whatever onLoadFinished last wrote, or
        // the layout's initial text before that.
        return titleView.getText().toString();
    }

    @Override
    protected TrackList createTrackList() {
        // Tracks are filtered by both the album id and the artist id taken from the arguments.
        return new AllTrackList()
                .setAlbumId(getContainerId())
                .setArtistId(getParentId());
    }

    @Override
    protected long getContainerId() {
        // Bundle.getLong returns 0 when the key is missing.
        return getArguments().getLong("KEY_ALBUM_ID");
    }

    @Override
    protected long getParentId() {
        return getArguments().getLong("KEY_ARTIST_ID");
    }

    @Override
    protected PlayItemQuery.Type getQueryType() {
        return PlayItemQuery.Type.ARTIST_ALBUM_TRACKS;
    }

    @Override
    protected LPUtils.ViewType getViewType() {
        return LPUtils.ViewType.ARTIST_ALBUM_TRACK;
    }

    @Override
    protected void destroyLoader() {
        // Destroys loader 3 first, the same id started in initLoader, and then lets the base class
        // remove its own loaders.
        LoaderManager.getInstance(this).destroyLoader(3);
        super.destroyLoader();
    }

    private final LoaderManager.LoaderCallbacks<AlbumInfo> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<AlbumInfo>() {
                @Override
                public Loader<AlbumInfo> onCreateLoader(int id, Bundle args) {
                    // The album info query uses only the album id; the artist id is not passed to
                    // the loader.
                    return new AlbumInfo.Creator(getContainerId()).createLoader(getContext());
                }

                @Override
                public void onLoaderReset(Loader<AlbumInfo> loader) {
                }

                @Override
                public void onLoadFinished(Loader<AlbumInfo> loader, AlbumInfo albumInfo) {
                    // Load results can arrive after the view state changed; when isDetached() is true or
                    // getActivity() is null the header is left alone.
                    if (isDetached() || null == getActivity()) {
                        return;
                    }

                    // With no album info, every header text is cleared, the menu is hidden so no
                    // album menu can be opened, and the default artwork is set.
                    if (albumInfo == null) {
                        titleView.setText("");
                        artistView.setText("");
                        trackCountView.setText("");
                        menuView.setVisibility(View.GONE);
                        artworkView.setImageDrawable(loadDrawable(R.drawable.t));
                        return;
                    }
                    // Visibility is restored explicitly because an earlier null result may have
                    // hidden the menu.
                    menuView.setVisibility(View.VISIBLE);

                    String title = albumInfo.getAlbum();
                    // An empty or missing album name is replaced by a placeholder string so the
                    // title never shows blank.
                    if (TextUtils.isEmpty(title)) {
                        title = getString(R.string.pj);
                    }
                    titleView.setText(title);

                    String artist = albumInfo.getArtist();
                    if (TextUtils.isEmpty(artist)) {
                        // The placeholder text depends on the artist item type.
                        if (1000L == albumInfo.getAlbumItemType()) {
                            artist = getString(R.string.tj);
                        } else {
                            artist = getString(R.string.qj);
                        }
                    }
                    // The artist line falls back to one of two placeholder strings, chosen by the
                    // album item type, when the artist name is empty.
                    artistView.setText(artist);

                    // The song count is formatted by LPUtils.formatItemCount with false as its
                    // last argument, the same call the artist list uses for its rows.
                    trackCountView.setText(
                            LPUtils.formatItemCount(getActivity(), albumInfo.getNumSongs(), false));
                }
            };

    @Subscribe
    @Override
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        super.onSongPalServicesBound(event);
    }
}
