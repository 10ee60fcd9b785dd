/*
 * Shows the tracks of one album under a header with its title, artist, track count, cover and a
 * menu button. The album id and optional device UUID come from arguments set by newInstance;
 * getContainerId reads the album id back and feeds the track list, the album-info loader, the
 * cover request and the menu event. updateHeaderVisibility builds the header and keeps its views
 * in fields, which the loader and cover callbacks later fill, so those callbacks rely on the
 * header already existing. The bus is registered in initViews and unregistered in clearViews.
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
 * Album track browse Fragment
 */
public class LPAlbumTrackBrowseFragment extends LPBaseTrackBrowseFragment {

    /**
     * Header views, assigned in updateHeaderVisibility and null before it runs.
     */
    private TextView titleView;
    private TextView artistView;
    private TextView detailsView;
    private ImageView coverView;

    private View menuButton;

    /**
     * Sent in the header menu event; set in onLoadFinished and 0 until album info arrives.
     */
    private long albumId;

    private final LoaderManager.LoaderCallbacks<AlbumInfo> albumInfoCallbacks =
            new LoaderManager.LoaderCallbacks<AlbumInfo>() {
        @Override
        public Loader<AlbumInfo> onCreateLoader(int id, Bundle args) {
            // The loader is created for getContainerId, the album id from the arguments.
            return new AlbumInfo.Creator(getContainerId()).createLoader(getContext());
        }

        @Override
        public void onLoadFinished(Loader<AlbumInfo> loader, AlbumInfo data) {
            // A result after the fragment has left its activity is dropped so no header view is
            // touched.
            if (isDetached() || getActivity() == null) {
                // No activity,no updates.
                return;
            }

            // With no album info the header is blanked, the menu is hidden so no menu event can be
            // posted, and the default album icon is shown.
            if (null == data) {
                titleView.setText("");
                artistView.setText("");
                detailsView.setText("");
                menuButton.setVisibility(View.GONE);
                coverView.setImageDrawable(loadDrawable(R.drawable.lp_tab_album));
                return;
            }

            // Now data exists
            menuButton.setVisibility(View.VISIBLE);

            // Title
            String album = data.getAlbum();
            // An empty album name falls back to the unknown-title string.
            if (TextUtils.isEmpty(album)) {
                album = getString(R.string.LP_unknown_title);
            }
            titleView.setText(album);

            // Artists
            String artist = data.getArtist();
            if (TextUtils.isEmpty(artist)) {
                // With an empty artist, an item type of 1000 picks the various-artists string; any
                // other value picks unknown artist.
                boolean unknownMultiArtists = ((1000L
                        == data.getAlbumItemType()));

                if (unknownMultiArtists) {
                    // For Item Type
                    artist = getString(R.string.LP_unknown_various_artists);
                } else {
                    // For Default
                    artist = getString(R.string.LP_unknown_artist);
                }
            }
            artistView.setText(artist);

            // Stored for the header menu event, which sends it as its fifth argument.
            albumId = data.getArtistId();

            // Details
            detailsView.setText(
                    LPUtils.formatItemCount(
                            getActivity(),
                            data.getNumSongs(),
                            false
                    )
            );

            // NOTE: Cover art is reloaded by another loader.
        }

        @Override
        public void onLoaderReset(Loader<AlbumInfo> loader) {
        }
    };

    /**
     * A null deviceId leaves the UUID key out; the album id is read by getContainerId and needAnim
     * by updateHeaderVisibility.
     */
    public static LPAlbumTrackBrowseFragment newInstance(DeviceId deviceId, long albumId, boolean needAnim) {
        LPAlbumTrackBrowseFragment fragment = new LPAlbumTrackBrowseFragment();

        Bundle args = new Bundle();
        if (null != deviceId) {
            args.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        }
        args.putLong("KEY_ALBUM_ID", albumId);
        args.putBoolean("KEY_NEED_ANIM", needAnim);
        fragment.setArguments(args);

        return fragment;
    }

    /*-------------------------------------------------------------------------
     * Bus Event callbacks
     *-------------------------------------------------------------------------*/

    @Subscribe
    @Override
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        super.onSongPalServicesBound(event);
    }

    /*-------------------------------------------------------------------------
     * Tracker
     *-------------------------------------------------------------------------*/

    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAYER_BROWSE_ALBUM_TRACK;
    }

    /*-------------------------------------------------------------------------
     * Override methods
     *-------------------------------------------------------------------------*/

    @Override
    protected void initLoader() {
        // The superclass loader starts first; loader 5 then fetches the header info, and a
        // separate cover request fills the header image.
        super.initLoader();

        // Information of this album
        LoaderManager.getInstance(this)
                .initLoader(5, null, albumInfoCallbacks);

        // Cover art.
        int coverSize = getListPadding();
        // Cover size comes from the list padding; the returned ticket is not kept, so this request
        // is never cancelled.
        CoverArtLoader.getInstance().loadAsync(getContext(),
                CoverArtFilter.forTrack(getContainerId()),
                coverSize,
                coverSize,
                new CoverArtLoader.Listener() {

                    @Override
                    public void onCoverArtLoaded(CoverArtFilter filter, Bitmap coverArt) {
                        // A callback after the fragment has left its activity is ignored.
                        if (isDetached() || getActivity() == null) {
                            // No activity,no updates.
                            return;
                        }

                        if (null != coverArt) {
                            coverView.setImageBitmap(coverArt);
                        } else {
                            coverView.setImageDrawable(loadDrawable(R.drawable.lp_tab_album));
                        }
                    }
                }
        );
    }

    @Override
    protected void initViews() {
        BusProvider.getBus().register(this);
    }

    @Override
    protected void clearViews() {
        BusProvider.getBus().unregister(this);
    }

    @Override
    protected void updateHeaderVisibility(LayoutInflater inflater, ListView listView) {

        // Inflated with attachToRoot false because addHeaderView attaches it to the list.
        View header = inflater.inflate(R.layout.list_header_album_track_browse, listView, false);

        titleView = header.findViewById(R.id.list_header_text1);
        artistView = header.findViewById(R.id.list_header_text2);
        detailsView = header.findViewById(R.id.list_header_text3);
        coverView = header.findViewById(R.id.list_header_cover);

        menuButton = header.findViewById(R.id.btn_menu);
        menuButton.setContentDescription(String.format(getString(R.string.LP_btn_menu), getString(R.string.LP_header_title_album)));
        // The event takes the album id and the title and artist text shown at click time, so it
        // uses the fallback strings if those were applied.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bus bus = BusProvider.getBus();
                bus.post(LPContentMenuEvent.createTrackMenu(
                        deviceId,
                        getContainerId(),
                        titleView.getText().toString(),
                        artistView.getText() + " - " + titleView.getText(),
                        albumId,
                        LPUtils.ViewType.ALBUM
                ));
            }
        });

        // The header is added as not selectable, so tapping it is not handled as a track click.
        listView.addHeaderView(header, null, false);

        // Animate or not
        boolean needAnim = getArguments().getBoolean("KEY_NEED_ANIM");

        if (needAnim) {
            animateIn(header.findViewById(R.id.list_header_layout_presence_view_target));
        }
        // Each header view is faded in with the same flag, animated or not.
        fadeInView(titleView, needAnim);
        fadeInView(artistView, needAnim);
        fadeInView(detailsView, needAnim);
        fadeInView(coverView, needAnim);
        fadeInView(menuButton, needAnim);

        super.updateHeaderVisibility(inflater, listView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs before the superclass onViewCreated.
        updateToolbarTitle();
        super.onViewCreated(view, savedInstanceState);
    }

    /*-------------------------------------------------------------------------
     * Boilerplate
     *-------------------------------------------------------------------------*/

    @Override
    protected String getTitle() {
        // Reads the header's title view, so this needs updateHeaderVisibility to have run first.
        return titleView.getText().toString();
    }

    @Override
    protected TrackList createTrackList() {
        return new AllTrackList()
                .setAlbumId(getContainerId());
    }

    @Override
    protected long getContainerId() {
        // Returns 0 if the key is absent; all album-based queries here use this value.
        return getArguments().getLong("KEY_ALBUM_ID");
    }

    @Override
    protected long getParentId() {
        // This screen always reports a parent id of 0.
        return 0;
    }

    @Override
    protected PlayItemQuery.Type getQueryType() {
        return PlayItemQuery.Type.ALBUM_TRACKS;
    }


    @Override
    protected LPUtils.ViewType getViewType() {
        return LPUtils.ViewType.ALBUM_TRACK;
    }
}
