/*
 * Tracks page of the local-player tab pager: it fills the base browse fragment's hooks with a
 * TRACKS query and logs entering and leaving the screen when the tab pager reports selection.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.os.Bundle;

import com.draratro.songpal.app.actionlog.LocalPlayerLogHelper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.storage.LPPreference;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.playbackservice.PlayItemQuery;
import com.squareup.otto.Subscribe;

/**
 * Tracks Browse Fragment of Local Player.
 */
public class LPTrackBrowseFragment extends LPBaseTrackBrowseFragment implements LPTabBrowseFragment.OnTabChangedListener {

    public static LPTrackBrowseFragment newInstance(DeviceId deviceId) {
        LPTrackBrowseFragment fragment = new LPTrackBrowseFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAYER_BROWSE_TRACK;
    }

    @Override
    protected boolean isFragmentAttached() {
        // Index 3 is the tracks position in the tab pager's page list, so this page counts as
        // attached only while resumed and saved as the last selected tab.
        return isResumed() && LPPreference.getLastSelectedTab() == 3;
    }

    @Override
    protected PlayItemQuery.Type getQueryType() {
        return PlayItemQuery.Type.TRACKS;
    }

    @Override
    protected long getContainerId() {
        return 0;
    }

    @Override
    protected long getParentId() {
        return 0;
    }

    @Override
    protected void setScreenActive(boolean active) {
        //do nothing
    }

    @Override
    protected void initViews() {
        // Bus registration follows the base class's view setup and teardown hooks.
        BusProvider.getBus().register(this);
    }

    @Override
    protected void clearViews() {
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void onTabSelected() {
        // Screen logging waits until the view helper exists; leaving is logged regardless.
        if (viewHelper != null) {
            viewHelper.logScreen(this);
        }
    }

    @Override
    public void onTabUnselected() {
        LocalPlayerLogHelper.logLeftScreen(this);
    }

    @Override
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        super.onSongPalServicesBound(event);
    }

}
