/*
 * Shows the tracks the player has played recently under a header with a fixed title, song count,
 * total duration, artwork and a menu button. The header views are inflated in
 * updateHeaderVisibility, with the menu initially hidden. The loader registered under id 12 reads
 * a TrackListInfo summary of the same recently-played list that createTrackList builds, and shows
 * the menu only when that list has songs. No container id is used: the list is fixed by the
 * recently-played query, and the arguments carry at most the target device UUID.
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

public class LPRecentlyPlayedTrackBrowseFragment extends LPBaseTrackBrowseFragment {
    private TextView titleText;

    private TextView countText;

    private TextView durationText;

    private ImageView artwork;

    private View menuButton;

    private ThumbnailFactory<Long> thumbnailFactory = new ThumbnailFactory<>();

    /**
     * Loads the header summary from the same list the base class browses, so the count and
     * duration match the rows. The header fields must be inflated before a result is delivered.
     */
    private final LoaderManager.LoaderCallbacks<TrackListInfo> loaderCallbacks = new LoaderManager.LoaderCallbacks<TrackListInfo>() {
        @Override
        public Loader<TrackListInfo> onCreateLoader(int id, Bundle args) {
            return createTrackList().createInfoLoader(getContext());
        }

        @Override
        public void onLoaderReset(Loader<TrackListInfo> loader) {

        }

        @Override
        public void onLoadFinished(Loader<TrackListInfo> loader, TrackListInfo data) {
            // Skips results that arrive after the fragment has lost its activity, because
            // getString and the formatters below need one.
            if (isDetached() || getActivity() == null) {
                return;
            }
            // A missing summary blanks the header text and hides the menu.
            if (data == null) {
                titleText.setText("");
                countText.setText("");
                durationText.setText("");
                menuButton.setVisibility(View.GONE);
                return;
            }
            // The menu is hidden for an empty history, so it is never offered with no tracks to
            // act on.
            if (data.getNumSongs() == 0) {
                menuButton.setVisibility(View.GONE);
            } else {
                menuButton.setVisibility(View.VISIBLE);
            }

            // The title always comes from a string resource rather than from the loaded data.
            titleText.setText(getString(R.string.pi));
            countText.setText(LPUtils.formatItemCount(getActivity(), data.getNumSongs(), true));
            durationText.setText(LPUtils.formatDuration(getActivity(), data.getTotalDuration()));

            // A separate query that reads only the media and album id columns is enough for the
            // thumbnail builder; the key 0L is fixed because the header has one image.
            TrackList trackHandler = TrackListFactory.recentlyPlayed(
                    new String[]{"media_id", "effective_album_id"});
            thumbnailFactory.load(getContext(), 0L, trackHandler, getListPadding(), new ThumbnailFactory.Listener<Long>() {
                @Override
                public void onLoaded(Long id, Bitmap bitmap) {
                    if (bitmap != null) {
                        artwork.setImageBitmap(bitmap);
                    } else {
                        // When no artwork could be built, a bundled placeholder drawable is shown
                        // instead.
                        artwork.setImageDrawable(loadDrawable(R.drawable.y));
                    }
                }
            });
        }
    };

    @Override
    protected void destroyLoader() {
        // Must use the same id (12) that initLoader registers.
        LoaderManager.getInstance(this).destroyLoader(12);
        super.destroyLoader();
    }

    public static LPRecentlyPlayedTrackBrowseFragment newInstance(DeviceId deviceId) {
        final LPRecentlyPlayedTrackBrowseFragment fragment = new LPRecentlyPlayedTrackBrowseFragment();
        final Bundle bundle = new Bundle();
        // The UUID is stored only when a device is given; no other argument is needed because the
        // list is not tied to a container.
        if (deviceId != null) {
            bundle.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        }
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAYER_BROWSE_RECENTLY_PLAYED_TRACK;
    }

    @Override
    protected void initLoader() {
        super.initLoader();

        // Registered after the base loaders, under the id that destroyLoader releases.
        LoaderManager.getInstance(this).initLoader(12, null, loaderCallbacks);
    }

    @Override
    protected void initViews() {
        // Subscribes to the event bus; clearViews unregisters, so the two calls must stay paired.
        BusProvider.getBus().register(this);
    }

    @Override
    protected void clearViews() {
        BusProvider.getBus().unregister(this);
    }

    @Override
    protected void updateHeaderVisibility(LayoutInflater inflater, ListView listView) {
        final View header = inflater.inflate(R.layout.N, listView, false /* Do not attach */);

        titleText = header.findViewById(R.id.V4);
        countText = header.findViewById(R.id.Bb);
        durationText = header.findViewById(R.id.Ad);

        artwork = header.findViewById(R.id.e3);

        menuButton = header.findViewById(R.id.p8);
        // Starts hidden so the menu is not offered until a load result shows the list has songs.
        menuButton.setVisibility(View.GONE);
        menuButton.setContentDescription(String.format(getString(R.string.J1),
                getString(R.string.yj)));
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu event carries the header title and a fixed subtitle string, but no
                // container id.
                BusProvider.getBus().post(LPContentMenuEvent.createMenu(deviceId, titleText.getText().toString(),
                        getString(R.string.V2), LPUtils.ViewType.RECENTLY_PLAYED));
            }
        });

        // Added as not selectable, so tapping the header does not count as picking a list item.
        listView.addHeaderView(header, null, false /* Not selectable */);

        animateIn(header.findViewById(R.id.m1));

        fadeInView(titleText, true);
        fadeInView(countText, true);
        fadeInView(durationText, true);
        fadeInView(artwork, true);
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
        // TRACK_COLUMNS selects the columns the base list rows use; the header thumbnail query
        // above asks only for ids.
        return TrackListFactory.recentlyPlayed(TRACK_COLUMNS);
    }

    @Override
    protected long getContainerId() {
        // There is no container id for this list, so 0 is returned.
        return 0;
    }

    @Override
    protected long getParentId() {
        return 0;
    }

    @Override
    protected PlayItemQuery.Type getQueryType() {
        return PlayItemQuery.Type.RECENTLY_PLAYED_TRACKS;
    }

    @Override
    protected LPUtils.ViewType getViewType() {
        return LPUtils.ViewType.RECENTLY_PLAYED_TRACK;
    }

    @Subscribe
    @Override
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        super.onSongPalServicesBound(event);
    }
}
