/*
 * Shows the favorite tracks screen: a list of tracks built by the base class from the favorites
 * TrackList, with a header summarizing them. The header is built in updateHeaderVisibility, and
 * its views are cached in fields. A separate loader then fills in the song count and total
 * duration, and a thumbnail load sets the header image. The fragment registers on the event bus in
 * initViews and unregisters in clearViews, so it gets service-bound events only while its views
 * exist. The header's menu button posts a favorite content-menu event that carries the last loaded
 * track count.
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
import com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo.TrackListInfo;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackListFactory;
import com.draratro.songpal.localplayer.playbackservice.PlayItemQuery;
import com.squareup.otto.Subscribe;

/**
 * お気に入りTrackの情報表示Fragment。
 */
public class LPFavoriteTrackBrowseFragment extends LPBaseTrackBrowseFragment
{
    private ImageView thumbnailView;
    private ThumbnailFactory<Long> thumbnailFactory = new ThumbnailFactory<>();
    private TextView titleView;
    private TextView subtitleView;
    private TextView emptyView3;
    /**
     * Song count from the most recent non-null load result, read when the header menu is tapped;
     * it stays 0 until a load finishes.
     */
    private int trackCount;

    /**
     * Builds the fragment with an optional target device; when deviceId is null the UUID key is
     * left out of the arguments entirely.
     */
    public static LPFavoriteTrackBrowseFragment newInstance(DeviceId deviceId) {
        LPFavoriteTrackBrowseFragment f = new LPFavoriteTrackBrowseFragment();
        Bundle bundle = new Bundle();
        if (deviceId != null) {
            bundle.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        }
        f.setArguments(bundle);
        return f;
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAYER_BROWSE_FAVORITE_TRACK;
    }

    @Override
    protected void initLoader() {
        super.initLoader();
        // Starts loader 12 in addition to whatever super.initLoader starts; its callbacks fill
        // only the header, and destroyLoader removes the same id.
        LoaderManager.getInstance(this).initLoader(12, null, loaderCallbacks);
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
        // The title, subtitle and thumbnail views stored here are the ones onLoadFinished and the
        // thumbnail listener write to later.
        View headerView = inflater.inflate(R.layout.N, listView, false);
        TextView headerTitleView = (TextView) headerView.findViewById(R.id.V4);
        headerTitleView.setText(getString(R.string.c5));
        titleView = (TextView) headerView.findViewById(R.id.Bb);
        subtitleView = (TextView) headerView.findViewById(R.id.Ad);
        thumbnailView = (ImageView) headerView.findViewById(R.id.e3);

        View menuView = headerView.findViewById(R.id.p8);
        String label = String.format(getString(R.string.J1), getString(R.string.yj));
        menuView.setContentDescription(label);
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads trackCount when tapped, not when the header is built, so the flag passed
                // reflects the latest load.
                BusProvider.getBus().post(LPContentMenuEvent.createFavoriteMenu(deviceId,
                        getString(R.string.c5),
                        getString(R.string.V2),
                        trackCount > 0));
            }
        });

        // Added as a non-selectable header, so the ListView reports it as position 0 and track
        // rows start at 1.
        listView.addHeaderView(headerView, null, false);
        animateIn(headerView.findViewById(R.id.m1));
        fadeInView(headerTitleView, true);
        fadeInView(titleView, true);
        fadeInView(subtitleView, true);
        fadeInView(thumbnailView, true);
        fadeInView(menuView, true);
        // Delegated last, after this header is added and its fade-ins are started.
        super.updateHeaderVisibility(inflater, listView);
    }

    @Override
    protected TrackList createTrackList() {
        return TrackListFactory.favoriteTracks(TRACK_COLUMNS);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The toolbar title is updated before the base view setup runs.
        updateToolbarTitle();
        super.onViewCreated(view, savedInstanceState);
        // Cached for the loader callback, which writes the empty-list message here when the
        // favorites hold no songs; it is cleared in onDestroyView.
        emptyView3 = (TextView) view.findViewById(R.id.x4);
    }

    @Override
    public void onDestroyView() {
        emptyView3 = null;
        super.onDestroyView();
    }

    @Override
    protected void destroyLoader() {
        LoaderManager.getInstance(this).destroyLoader(12);
        super.destroyLoader();
    }

    /**
     * Boundイベントを受け取る。
     */
    @Subscribe
    @Override
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        super.onSongPalServicesBound(event);
    }

    @Override
    protected long getParentId() {
        // Both ids are fixed at 0 for this screen; what is listed is chosen by the FAVORITE_TRACKS
        // query type and the favoriteTracks list.
        return 0L;
    }

    @Override
    protected long getContainerId() {
        return 0L;
    }

    @Override
    protected PlayItemQuery.Type getQueryType() {
        return PlayItemQuery.Type.FAVORITE_TRACKS;
    }

    @Override
    protected LPUtils.ViewType getViewType() {
        return LPUtils.ViewType.FAVORITE_TRACK;
    }

    private final LoaderManager.LoaderCallbacks<TrackListInfo> loaderCallbacks= new LoaderManager.LoaderCallbacks<TrackListInfo>() {
        @Override
        public Loader<TrackListInfo> onCreateLoader(int id, Bundle args) {
            // Each loader builds a fresh favorites TrackList and asks it for an info loader that
            // gives the summary rather than the rows.
            return createTrackList().createInfoLoader(getContext());
        }

        @Override
        public void onLoadFinished(Loader<TrackListInfo> loader, TrackListInfo data) {
            // Results that arrive after the fragment is detached or has lost its activity are
            // dropped, because getActivity and the views are needed below.
            if (!isDetached() && getActivity() != null) {
                // A null result blanks the summary text and returns early, leaving trackCount and
                // the thumbnail as they were.
                if (data == null) {
                    titleView.setText("");
                    subtitleView.setText("");
                    return;
                }

                if (data.getNumSongs() == 0) {
                    emptyView3.setText(getString(R.string.F8));
                }

                // For example, 12 songs lasting 3,000,000 gives the formatted count of 12 as the
                // title and the formatted duration as the subtitle.
                titleView.setText(LPUtils.formatItemCount(getActivity(), data.getNumSongs(), true));
                subtitleView.setText(LPUtils.formatDuration(getActivity(), data.getTotalDuration()));

                trackCount = data.getNumSongs();

                // Uses a separate list with only the media and album id columns, and loads it
                // under the fixed key 0, since the header has just one thumbnail.
                TrackList thumbnailList = TrackListFactory.favoriteTracks(new String[]{"media_id", "effective_album_id"});
                thumbnailFactory.load(getContext(),
                        0L, thumbnailList, getListPadding(), new ThumbnailFactory.Listener<Long>() {
                            @Override
                            public void onLoaded(Long id, Bitmap bitmap) {
                                if (bitmap != null) {
                                    thumbnailView.setImageBitmap(bitmap);
                                } else {
                                    // Falls back to a bundled drawable when no bitmap could be
                                    // made from the favorites.
                                    thumbnailView.setImageDrawable(loadDrawable(R.drawable.v));
                                }
                            }
                        });
            }
        }

        @Override
        public void onLoaderReset(Loader<TrackListInfo> loader) {
        }
    };
}
