/*
 * Shows the recently added tracks under an album-style header. A loader with id 12 fetches summary
 * info for the recently added track list, fills the header's title, count and duration, then
 * asynchronously loads a thumbnail into the header image. The header views are inflated in
 * updateHeaderVisibility and kept in fields that the loader callback later writes, so they must
 * exist before its results arrive. Bus registration is bracketed by initViews and clearViews, and
 * the loader is created in initLoader and removed in destroyLoader.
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

public class LPNewlyAddedTrackBrowseFragment extends LPBaseTrackBrowseFragment {

    /**
     * Keyed by Long, though the only key this class ever requests is 0L.
     */
    private ThumbnailFactory<Long> thumbnailFactory = new ThumbnailFactory<>();
    private TextView titleText;
    private TextView summaryText;
    private TextView detailText;
    private ImageView thumbnailView;
    private View menuButton;

    /**
     * The device UUID is stored under KEY_TARGET_UUID only when deviceId is non-null; a null
     * deviceId yields an empty argument bundle.
     */
    public static LPNewlyAddedTrackBrowseFragment newInstance(DeviceId deviceId) {
        final LPNewlyAddedTrackBrowseFragment fragment = new LPNewlyAddedTrackBrowseFragment();

        final Bundle args = new Bundle();
        if (deviceId != null) {
            args.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAYER_BROWSE_RECENTLY_ADD_TRACK;
    }

    @Override
    protected void initLoader() {
        // Id 12 has to match the id passed to destroyLoader, or that call would remove a different
        // loader or none.
        LoaderManager.getInstance(this).initLoader(12,
                null, loaderCallbacks);
        super.initLoader();
    }

    @Override
    protected void initViews() {
        // Must stay paired with the unregister in clearViews, since Otto rejects unregistering an
        // object that is not registered.
        BusProvider.getBus().register(this);
    }

    @Override
    protected void clearViews() {
        BusProvider.getBus().unregister(this);
    }

    @Override
    protected void updateHeaderVisibility(LayoutInflater inflater, ListView listView) {
        View header = inflater.inflate(R.layout.lp_header_album, listView, false);

        titleText = header.findViewById(R.id.album_title);
        summaryText = header.findViewById(R.id.song_count);
        detailText = header.findViewById(R.id.total_time);
        thumbnailView = header.findViewById(R.id.album_img);
        menuButton = header.findViewById(R.id.menu);
        // Starts hidden; onLoadFinished shows it only once the loaded info reports at least one
        // song.
        menuButton.setVisibility(View.GONE);
        menuButton.setContentDescription(String.format(getString(R.string.accessibility_button_format),
                getString(R.string.menu)));
        // The menu title is read from titleText at click time, so it carries whatever text the
        // loader last set.
        menuButton.setOnClickListener(v -> BusProvider.getBus().post(
                LPContentMenuEvent.createMenu(deviceId, titleText.getText().toString(),
                        getString(R.string.content_menu_subtitle),LPUtils.ViewType.RECENTLY_ADDED)));

        // Passing false for isSelectable keeps the header from reacting as a list item.
        listView.addHeaderView(header, null, false);

        View headerBackground = header.findViewById(R.id.bg_view);
        animateIn(headerBackground);

        fadeInView(titleText, true);
        fadeInView(summaryText, true);
        fadeInView(detailText, true);
        fadeInView(thumbnailView, true);
        fadeInView(menuButton, true);

        super.updateHeaderVisibility(inflater, listView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        updateToolbarTitle();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected TrackList createTrackList() {
        return TrackListFactory.recentlyAdded(TRACK_COLUMNS);
    }

    @Override
    protected long getContainerId() {
        return 0;
    }

    @Subscribe
    @Override
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        super.onSongPalServicesBound(event);
    }

    @Override
    protected long getParentId() {
        return 0;
    }

    @Override
    protected PlayItemQuery.Type getQueryType() {
        return PlayItemQuery.Type.RECENTLY_ADDED_TRACKS;
    }

    @Override
    protected LPUtils.ViewType getViewType() {
        return LPUtils.ViewType.RECENTLY_ADDED_TRACK;
    }

    private final LoaderManager.LoaderCallbacks<TrackListInfo> loaderCallbacks = new LoaderManager.LoaderCallbacks<TrackListInfo>() {

        @Override
        public Loader<TrackListInfo> onCreateLoader(int id, Bundle args) {
            return createTrackList().createInfoLoader(getContext());
        }

        @Override
        public void onLoadFinished(Loader<TrackListInfo> loader, final TrackListInfo data) {
            // Stops before touching any header view when isDetached() is true or getActivity() is null; getActivity() is
            // also what the formatters below are given.
            if (isDetached() || getActivity() == null) {
                return;
            }

            // A null result clears title and summary and hides the menu, but leaves detailText and
            // the thumbnail as they were.
            if (data == null) {
                titleText.setText("");
                summaryText.setText("");
                menuButton.setVisibility(View.GONE);
                return;
            }

            // For example, a count of 0 hides the menu and a count of 5 shows it.
            if (data.getNumSongs() == 0) {
                menuButton.setVisibility(View.GONE);
            } else {
                menuButton.setVisibility(View.VISIBLE);
            }

            titleText.setText(getString(R.string.newly_added_tracks_title));
            // The true flag and the count go to LPUtils.formatItemCount; detailText gets the total
            // duration formatted the same way.
            summaryText.setText(LPUtils.formatItemCount(getActivity(), data.getNumSongs(), true));
            detailText.setText(LPUtils.formatDuration(getActivity(), data.getTotalDuration()));

            // A separate list with only the media and album id columns is built for the thumbnail
            // lookup instead of reusing TRACK_COLUMNS.
            final TrackList trackList = TrackListFactory.recentlyAdded(new
                    String[]{"media_id",
                    "effective_album_id"});
            // The image arrives later through the listener; a null bitmap falls back to the
            // placeholder album drawable instead of leaving the old image.
            thumbnailFactory.load(getContext(), 0L,
                    trackList, getListPadding(), new ThumbnailFactory.Listener<Long>() {
                        @Override
                        public void onLoaded(Long key, Bitmap bitmap) {
                            if (bitmap != null) {
                                thumbnailView.setImageBitmap(bitmap);
                            } else {
                                thumbnailView.setImageDrawable(loadDrawable(R.drawable.ic_dummy_album));
                            }
                        }
                    });
        }

        @Override
        public void onLoaderReset(Loader<TrackListInfo> loader) {
            // Do nothing.
        }
    };

    @Override
    protected void destroyLoader() {
        // Uses the same id 12 as initLoader so the loader created there is the one removed.
        LoaderManager.getInstance(this).destroyLoader(12);
        super.destroyLoader();
    }
}
