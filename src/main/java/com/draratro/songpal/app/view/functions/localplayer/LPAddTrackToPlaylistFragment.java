/*
 * A track picker that adds checked tracks to one playlist, whose ID, label and menu type come from
 * the fragment arguments. The type chooses the options menu: menu g for 0, menu f for 1, and
 * neither for other values. Item A creates a playlist named after the label and reports the result
 * in a snackbar. Item z makes the adapter dispatch LPPlaylistEditData for the stored playlist ID
 * and the checked tracks. Both items pop the screen, and bus registration is tied to initViews and
 * clearViews.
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
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlaylistOperation;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.util.SnackBarUtil;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.mediadb.medialib.PlaylistUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class LPAddTrackToPlaylistFragment extends LPBaseAddTrackFragment {

    private long playlistId;
    /**
     * Menu selector read from KEY_TYPE; only 0 and 1 add a menu.
     */
    private int type;

    public static LPAddTrackToPlaylistFragment newInstance(DeviceId targetId,
                                                           long itemId, String label,
                                                           int type) {
        LPAddTrackToPlaylistFragment fragment = new LPAddTrackToPlaylistFragment();
        Bundle args = new Bundle();
        // The UUID is stored only when targetId is non-null, so a reader must allow for its
        // absence.
        args.putLong("KEY_PLAYLIST_ID", itemId);
        args.putString("KEY_LABEL", label);
        args.putInt("KEY_TYPE", type);
        if (targetId != null) {
            args.putSerializable("KEY_TARGET_UUID", targetId.getUuid());
        }
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arg = getArguments();
        // Bundle.getLong returns 0 when the key is absent.
        playlistId = arg.getLong("KEY_PLAYLIST_ID");
        type = arg.getInt("KEY_TYPE");
    }

    @Override
    protected int getLoaderId() {
        // Loader id this fragment supplies to its base class.
        return 14;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (type == 0) {
            inflater.inflate(R.menu.g, menu);
        } else if (type == 1) {
            inflater.inflate(R.menu.f, menu);
        }
        // The base class still adds its own items whatever the type is.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAYER_BROWSE_ADD_TRACK_TO_PLAYLIST;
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
        // Creates a playlist named label, where -1 means failure. Otherwise the g9 message and the
        // CREATED log appear only when isTrackChecked(id) holds; if not, the b9 message is shown.
        // Snackbars appear only when getView() is non-null.
        if (i == R.id.A) {
            long id = PlaylistUtil.createPlaylist(getActivity(), label);
            if (id == -1) {
                if (getView() != null) {
                    SnackBarUtil.makeShortMultilineSnackBar(getView(), R.string.h9).show();
                }
            } else if (((LPAddTrackToPlaylistAdapter) adapter).isTrackChecked(id)) {
                String msg = getActivity().getString(R.string.g9, label);
                if (getView() != null && msg != null) {
                    SnackBarUtil.makeShortMultilineTextSnackBar(getView(), msg).show();
                }
                LPUtils.logPlaylistOperationNoIndex(getActivity(), AlPlaylistOperation.CREATED, id);
            } else {
                if (getView() != null) {
                    SnackBarUtil.makeShortMultilineSnackBar(getView(), R.string.b9).show();
                }
            }
            // The screen closes whatever the outcome of the create attempt.
            getFragmentManager().popBackStack();
            return true;
        } if (i == R.id.z) {
            ((LPBaseAddTrackAdapter) adapter).dispatchEditData();
            // Because the A branch returns, reaching this point means the item was z.
            getFragmentManager().popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected CursorAdapter createAdapter() {
        // The adapter starts with a null cursor and shares the base class's checkedIdList.
        return new LPAddTrackToPlaylistAdapter(getContext(), null, checkedIdList);
    }

    private class LPAddTrackToPlaylistAdapter extends LPBaseAddTrackAdapter {
        private LPAddTrackToPlaylistAdapter(Context context, Cursor c, ArrayList<Long> checkedIds) {
            super(context, c, checkedIds);
        }

        @Override
        LPPlaylistEditData createEditData() {
            LPPlaylistEditData result = new LPPlaylistEditData();
            // Pairs the checked track IDs with the playlist ID from the arguments.
            result.setPlaylistTracks(playlistId, checkedIds);
            return result;
        }


        /**
         * Left empty, so no row is dimmed or disabled on this screen.
         */
        @Override
        void bindExtraViews(ViewHolder vh) {

        }
    }

    @Subscribe
    @Override
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        super.onSongPalServicesBound(event);
    }
}
