/*
 * Lists every track by one artist. newInstance stores the device UUID and the artist id in the
 * arguments, and getContainerId reads the id back for createTrackList. The base track browser
 * loads and plays the list under the ARTIST_TRACKS query type. The fragment joins the Otto bus in
 * initViews and leaves it in clearViews.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.os.Bundle;
import android.view.View;

import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.AllTrackList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackList;
import com.draratro.songpal.localplayer.playbackservice.PlayItemQuery;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

/**
 * List all tracks associated with an artist.
 */
public class LPArtistTrackBrowseFragment extends LPBaseTrackBrowseFragment {
    public static LPArtistTrackBrowseFragment newInstance(
            DeviceId deviceId, long artistId) {
        LPArtistTrackBrowseFragment fragment = new LPArtistTrackBrowseFragment();
        Bundle args = new Bundle();
        // deviceId must not be null here, because getUuid is called on it directly.
        args.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        args.putLong("KEY_ARTIST_ID", artistId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAYER_BROWSE_ARTIST_TRACK;
    }

    @Override
    protected void initViews() {
        final Bus bus = BusProvider.getBus();
        bus.register(LPArtistTrackBrowseFragment.this);
    }

    @Override
    protected void clearViews() {
        final Bus bus = BusProvider.getBus();
        bus.unregister(LPArtistTrackBrowseFragment.this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The toolbar title is updated before the base class sets up the view, the same order as
        // in the album track screen.
        updateToolbarTitle();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected TrackList createTrackList() {
        // Tracks are filtered by artist id only, so the list spans all of that artist's albums.
        return new AllTrackList().setArtistId(getContainerId());
    }

    @Override
    protected long getContainerId() {
        // The artist id is this screen's container id; Bundle.getLong returns 0 if the key is
        // absent.
        return getArguments().getLong("KEY_ARTIST_ID");
    }

    @Override
    protected long getParentId() {
        // Artists have no parent ids.
        return 0;
    }

    @Override
    protected PlayItemQuery.Type getQueryType() {
        return PlayItemQuery.Type.ARTIST_TRACKS;
    }

    @Override
    protected LPUtils.ViewType getViewType() {
        return LPUtils.ViewType.ARTIST_TRACK;
    }

    @Subscribe
    @Override
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        super.onSongPalServicesBound(event);
    }
}
