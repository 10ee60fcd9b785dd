/*
 * A track picker that adds the user's checked tracks to favorites. IDs passed in as already added
 * appear checked, dimmed and disabled, so they can't be picked again. Choosing the z menu item
 * makes the adapter dispatch an LPPlaylistEditData holding the checked IDs, and then the screen
 * pops. The fragment registers with the event bus in initViews and unregisters in clearViews, so
 * service-bound events reach it only between those calls.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.CursorAdapter;

import com.draratro.songpal.R;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class LPAddTrackToFavoriteFragment extends LPBaseAddTrackFragment {

    /**
     * Stays null when the argument is missing or is not an ArrayList.
     */
    private ArrayList<Long> addedIds;

    public static LPAddTrackToFavoriteFragment newInstance(DeviceId targetId, String label, ArrayList addedIds){
        LPAddTrackToFavoriteFragment fragment = new LPAddTrackToFavoriteFragment();
        Bundle args = new Bundle();
        args.putString("KEY_LABEL", label);
        // The target UUID is stored only for a non-null targetId.
        if (targetId != null) {
            args.putSerializable("KEY_TARGET_UUID", targetId.getUuid());
        }
        args.putSerializable("KEY_ADDED_ID_LIST", addedIds);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arg = getArguments();
        // instanceof is false for a missing entry, so addedIds is then left unset.
        if(arg.getSerializable("KEY_ADDED_ID_LIST") instanceof ArrayList){
            addedIds = (ArrayList<Long>)arg.getSerializable("KEY_ADDED_ID_LIST");
        }
    }

    @Override
    protected int getLoaderId() {
        // Loader id this fragment supplies to its base class.
        return 22;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.f, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAYER_BROWSE_ADD_TRACK_TO_FAVORITE;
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
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.z) {
            ((LPBaseAddTrackAdapter) adapter).dispatchEditData();
            getFragmentManager().popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected CursorAdapter createAdapter() {
        // The adapter starts with a null cursor and shares the base class's checkedIdList.
        return new LPAddTrackToFavoriteAdapter( getContext(), null, checkedIdList);
    }
    private class LPAddTrackToFavoriteAdapter extends LPBaseAddTrackAdapter {

        private LPAddTrackToFavoriteAdapter(Context context, Cursor c, ArrayList<Long> checkedIds) {
            super(context, c, checkedIds);
        }

        @Override
        LPPlaylistEditData createEditData() {
            LPPlaylistEditData result = new LPPlaylistEditData();
            // Only track IDs are set here, with no playlist ID, unlike the playlist variant.
            result.setTracks(checkedIds);
            return result;
        }

        @Override
        void bindExtraViews(ViewHolder vh) {
            // Rows are recycled, so both branches reset alpha and enabled state; already added
            // rows are forced checked at 0.38 alpha.
            if(addedIds.contains(vh.mediaId)){
                vh.checkBox.setChecked(true);
                vh.rowLayout.setAlpha((float) 0.38);
                vh.rowLayout.setEnabled(false);
            }else {
                vh.rowLayout.setAlpha((float) 1.0);
                vh.rowLayout.setEnabled(true);
            }
        }
    }

    @Subscribe
    @Override
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // Overridden only to carry @Subscribe on this class, so the bus it registers with delivers
        // the event to the base handler.
        super.onSongPalServicesBound(event);
    }
}
