/*
 * Shows the tracks of one local playlist under a header that holds the playlist's name, song
 * count, total duration, artwork and a menu button. The playlist is identified by the id stored in
 * the fragment arguments. updateHeaderVisibility inflates the header views, and the loader
 * registered under id 12 fills them when its PlaylistInfo result arrives; the same id is used to
 * destroy that loader. The song count kept from that result decides whether the header menu event
 * reports the playlist as having tracks. The track list, the playing-row check and the per-track
 * menu are all built from the playlist id through the overridden base-class hooks.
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
import com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo.PlaylistInfo;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.PlaylistTrackList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackListFactory;
import com.draratro.songpal.localplayer.playbackservice.PlayItemQuery;
import com.draratro.songpal.util.TextUtils;
import com.squareup.otto.Subscribe;

public class LPPlaylistTrackBrowseFragment extends LPBaseTrackBrowseFragment {

    private TextView titleText;

    private TextView countText;

    private TextView durationText;

    private ImageView artwork;

    private View menuButton;

    private int trackCount;

    private TextView emptyText;

    private ThumbnailFactory<Long> thumbnailFactory = new ThumbnailFactory<>();

    /**
     * Loads the playlist summary for the header. onLoadFinished dereferences the header fields, so
     * the header must already be inflated when a result is delivered.
     */
    private final LoaderManager.LoaderCallbacks<PlaylistInfo> loaderCallbacks = new LoaderManager.LoaderCallbacks<PlaylistInfo>() {
        @Override
        public Loader<PlaylistInfo> onCreateLoader(int id, Bundle args) {
            return new PlaylistInfo.Creator(getContainerId()).createLoader(getContext());
        }

        @Override
        public void onLoaderReset(Loader<PlaylistInfo> loader) {

        }

        @Override
        public void onLoadFinished(Loader<PlaylistInfo> loader, PlaylistInfo data) {
            // Skips results that arrive after the fragment has lost its activity, because
            // getString and the formatters below need one.
            if (isDetached() || getActivity() == null) {
                return;
            }
            // A missing playlist blanks the header text and hides the menu, so no menu event can
            // be posted for it.
            if (data == null) {
                titleText.setText("");
                countText.setText("");
                durationText.setText("");
                menuButton.setVisibility(View.GONE);
                return;
            }
            // Only an empty playlist sets the empty-list text; a non-empty result leaves that view
            // as it was.
            if (data.getSongCount() == 0) {
                emptyText.setText(getString(R.string.l9));
            }
            menuButton.setVisibility(View.VISIBLE);
            titleText.setText(data.getName());
            countText.setText(LPUtils.formatItemCount(getActivity(), data.getSongCount(), true));
            durationText.setText(LPUtils.formatDuration(getActivity(), data.getTotalDuration()));

            // Stored for the menu button's click handler, which passes trackCount > 0 as the
            // has-tracks flag.
            trackCount = data.getSongCount();

            // Builds a separate query for the same playlist that reads only the media and album id
            // columns the thumbnail builder needs.
            TrackList trackHandler = TrackListFactory.playlistTracks(getContainerId(),
                    new String[]{"media_id", "effective_album_id"});
            // The key 0L is fixed because this header shows only one thumbnail.
            thumbnailFactory.load(getContext(), 0L, trackHandler, getListPadding(), new ThumbnailFactory.Listener<Long>() {
                @Override
                public void onLoaded(Long containerId, Bitmap bitmap) {
                    // When no artwork could be built, a bundled placeholder drawable is shown
                    // instead.
                    if (bitmap != null) {
                        artwork.setImageBitmap(bitmap);
                    } else {
                        artwork.setImageDrawable(loadDrawable(R.drawable.x));
                    }
                }
            });
        }
    };

    @Override
    protected void destroyLoader() {
        // Must use the same id (12) that initLoader registers, or the header loader would outlive
        // this call.
        LoaderManager.getInstance(this).destroyLoader(12);
        super.destroyLoader();
    }

    /**
     * Returns an empty string rather than null when the header title has not been set yet or was
     * blanked by an empty load result.
     */
    private String getPlaylistName() {
        if (titleText.getText() == null || TextUtils.isEmpty(titleText.getText().toString())) {
            return "";
        }
        return titleText.getText().toString();
    }

    /**
     * The playlist id is always stored; the device UUID is stored only when a device is given.
     */
    public static LPPlaylistTrackBrowseFragment newInstance(DeviceId deviceId, long playlistId) {
        final LPPlaylistTrackBrowseFragment fragment = new LPPlaylistTrackBrowseFragment();

        final Bundle bundle = new Bundle();
        if (deviceId != null) {
            bundle.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        }
        bundle.putLong("KEY_PLAYLIST_ID", playlistId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAYER_BROWSE_PLAYLIST_TRACK;
    }

    @Override
    protected void initLoader() {
        super.initLoader();

        // Registers the header loader after the base class has set up its own loaders, under the
        // id that destroyLoader releases.
        LoaderManager.getInstance(this).initLoader(12, null, loaderCallbacks);
    }

    @Override
    public void onDestroyView() {
        // Releases the reference to the empty-list view, which onViewCreated looks up again when a
        // view is created.
        emptyText = null;
        super.onDestroyView();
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
        // The header is inflated against the list for layout parameters but not attached, because
        // addHeaderView attaches it below.
        final View header = inflater.inflate(R.layout.N, listView, false /* Do not attach */);

        titleText = header.findViewById(R.id.V4);
        countText = header.findViewById(R.id.Bb);
        durationText = header.findViewById(R.id.Ad);

        artwork = header.findViewById(R.id.e3);

        menuButton = header.findViewById(R.id.p8);
        menuButton.setContentDescription(String.format(getString(R.string.J1),
                getString(R.string.yj)));
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is built from the current header title and the stored track count, so
                // it reflects the most recent load result.
                BusProvider.getBus().post(LPContentMenuEvent.createEditableSingleNameMenu(deviceId, getContainerId(),
                        titleText.getText().toString(), LPUtils.ViewType.PLAYLIST, trackCount > 0));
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
        // The toolbar title is updated before the base class builds the view; the empty-list view
        // is looked up only after super has run.
        updateToolbarTitle();
        super.onViewCreated(view, savedInstanceState);

        emptyText = view.findViewById(R.id.x4);
    }

    @Override
    protected TrackList createTrackList() {
        return new PlaylistTrackList(getContainerId());
    }

    @Override
    protected long getContainerId() {
        // Requires arguments holding KEY_PLAYLIST_ID, as set by newInstance; a missing key reads
        // as 0.
        return getArguments().getLong("KEY_PLAYLIST_ID");
    }

    @Override
    protected long getParentId() {
        return 0;
    }

    @Override
    protected PlayItemQuery.Type getQueryType() {
        return PlayItemQuery.Type.PLAYLIST_TRACKS;
    }

    @Override
    protected LPUtils.ViewType getViewType() {
        return LPUtils.ViewType.PLAYLIST_TRACK;
    }

    @Subscribe
    @Override
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        super.onSongPalServicesBound(event);
    }

    @Override
    protected boolean isCurrentlyPlaying(ViewHolder viewHolder) {
        // A row counts as playing only when the current query is a playlist-track query for this
        // same playlist and the row's trackId equals the queue position. For example, playing
        // playlist 7 at queue position 3 matches the row with trackId 3 here, but not in playlist
        // 8.
        return playingItem != null && playingItem.getPlayItemQuery() != null
                && playingItem.getPlayItemQuery().getType().equals(getQueryType()) &&
                getContainerId() == playingItem.getPlayItemQuery().getPlaylistId()
                && viewHolder.trackId == playingItem.getQueuePosition();
    }

    @Override
    protected LPContentMenuEvent createContentMenuEvent(long trackId, long albumId, String albumArtUri,
                                                        long artistId, long genreId, boolean removable) {
        // Per-track menus carry the playlist id and name, taken from the header title, along with
        // the track's own ids.
        return LPContentMenuEvent.createPlaylistItemMenu(deviceId, trackId, albumId, albumArtUri,
                getTitle(), getContainerId(), getPlaylistName(), artistId, genreId, getViewType(), removable);
    }
}
