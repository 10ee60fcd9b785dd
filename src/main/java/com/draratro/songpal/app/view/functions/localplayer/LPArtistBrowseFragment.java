/*
 * Shows the artists in the media database as a cursor-backed list. createItemList builds an
 * ArtistList limited to four columns, and the adapter binds those columns by name into a
 * ViewHolder kept as each row's tag. Row thumbnails come from a ThumbnailFactory keyed by artist
 * id, and a pending request is cancelled when a recycled row switches to another artist. Tapping a
 * row opens that artist's album list; the row menu and the search option post events on the Otto
 * bus, which the fragment joins in initViews and leaves in clearViews. Tab selection logs screen
 * entry and tab unselection logs screen exit.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LocalPlayerLogHelper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.LPContentMenuEvent;
import com.draratro.songpal.app.eventbus.event.LPKeywordSearchOpenEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.storage.LPPreference;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.AllTrackList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.ArtistList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.DbItemList;
import com.draratro.songpal.util.TextUtils;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;

/**
 * Show the list of artists.
 */
public class LPArtistBrowseFragment extends LPBaseListViewFragment
        implements LPTabBrowseFragment.OnTabChangedListener {
    /**
     * This projection is applied in createItemList. bindView looks up each name with
     * getColumnIndexOrThrow, so removing a column here makes binding throw
     * IllegalArgumentException.
     */
    private static final String[] COLUMNS = new String[]{
            "_id",
            "artist",
            "numsongs",
            "artist_item_type"
    };

    /**
     * One holder is made per inflated row in newView and reused when the row is recycled. Its id
     * is rewritten on every bind, so the menu listener posts the artist the row shows at click
     * time, not the one it was created for.
     */
    static class ViewHolder {
        public ViewHolder(View view, DeviceId deviceId) {
            nameView = (TextView) view.findViewById(R.id.Ld);
            countView = (TextView) view.findViewById(R.id.Cb);
            artworkView = (ImageView) view.findViewById(R.id.d6);
            menuView = view.findViewById(R.id.p8);

            this.deviceId = deviceId;
            this.menuView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Bus bus = BusProvider.getBus();
                            bus.post(LPContentMenuEvent.createSingleNameMenu(
                                    ViewHolder.this.deviceId, id, nameView.getText().toString(), LPUtils.ViewType.ARTIST, true));
                        }
                    });
        }

        DeviceId deviceId;
        /**
         * A new holder starts with id 0. bindView compares the new id against this value to detect
         * that a row was recycled.
         */
        long id;
        TextView nameView;
        TextView countView;
        ImageView artworkView;
        View menuView;
    }

    private class LPArtistBrowseAdapter extends ResourceCursorAdapter {
        private LPArtistBrowseAdapter(Context context, Cursor c) {
            super(context, R.layout.i3, c, 0);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();

            holder.menuView.setContentDescription(
                    String.format(getString(R.string.J1), getString(R.string.vj)));

            // The old id is captured before it is overwritten so that loadThumbnail can cancel the
            // request still running for it.
            final long prevId = holder.id;
            holder.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));

            String name = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
            // An empty artist name is replaced by one of two placeholder strings, chosen by the
            // artist_item_type column.
            if (TextUtils.isEmpty(name)) {
                // The placeholder text depends on the artist item type.
                if (1000L == cursor.getLong(cursor.getColumnIndexOrThrow("artist_item_type"))) {
                    name = getString(R.string.tj);
                } else {
                    name = getString(R.string.qj);
                }
            }
            holder.nameView.setText(name);

            final int trackCount = cursor.getInt(cursor.getColumnIndexOrThrow("numsongs"));
            holder.countView.setText(LPUtils.formatItemCount(context, trackCount, false));

            // Runs on every bind, so recycled rows go through the same entry handling as new ones.
            slideInIfAnimated(view);

            loadThumbnail(holder, prevId);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = super.newView(context, cursor, parent);
            view.setTag(new ViewHolder(view, deviceId));
            return view;
        }

        private void loadThumbnail(final ViewHolder holder, long prevId) {
            // On the first bind prevId is 0, so for artist 42 the factory cancels key 0 and clears
            // the image. Rebinding the same row to artist 42 skips both steps and keeps the
            // current bitmap until the new load answers.
            if (holder.id != prevId) {
                // Cancel current request.
                thumbnailFactory.cancel(prevId);
                holder.artworkView.setImageBitmap(null);
            }

            // The factory receives every track of the artist in this sort order. Which track's art
            // is chosen is decided inside ThumbnailFactory.
            AllTrackList trackList = new AllTrackList().setArtistId(holder.id);
            trackList.setSortOrder("effective_album_kana_order,disc, track, display_name_key, media_id");
            // The listener captures the holder, so a late answer paints into whichever artist the
            // row shows by then. The cancel above is what stops an answer for a previous artist
            // from landing.
            thumbnailFactory.load(getContext(),
                    holder.id, trackList, getHeaderOffset(), new ThumbnailFactory.Listener<Long>() {
                        @Override
                        public void onLoaded(Long id, Bitmap art) {
                            // A null bitmap falls back to the default artist drawable.
                            if (null != art) {
                                holder.artworkView.setImageBitmap(art);
                            } else {
                                holder.artworkView.setImageDrawable(loadDrawable(R.drawable.u));
                            }
                        }
                    }
            );
        }
    }

    /**
     * All rows share one factory, and requests are keyed by artist id so each can be cancelled on
     * its own.
     */
    private ThumbnailFactory<Long> thumbnailFactory = new ThumbnailFactory<>();

    public static LPArtistBrowseFragment newInstance(DeviceId deviceId) {
        LPArtistBrowseFragment fragment = new LPArtistBrowseFragment();
        Bundle args = new Bundle();
        // deviceId must not be null here, because getUuid is called on it directly.
        args.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Build menu only once.
        if (null == menu.findItem(R.id.q)) {
            inflater.inflate(R.menu.d, menu);
        }
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAYER_BROWSE_ARTIST;
    }

    @Override
    protected int getLoaderId() {
        return 0;
    }

    @Override
    protected boolean isFragmentAttached() {
        // Counts as attached only when isResumed() holds and the last selected tab stored in LPPreference
        // is 1.
        return isResumed() &&
                1 == LPPreference.getLastSelectedTab();
    }

    @Override
    protected void initViews() {
        final Bus bus = BusProvider.getBus();
        bus.register(LPArtistBrowseFragment.this);
    }

    @Override
    protected void setScreenActive(boolean active) {
    }

    @Override
    protected void clearViews() {
        final Bus bus = BusProvider.getBus();
        bus.unregister(LPArtistBrowseFragment.this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item does not navigate by itself; it posts an open event carrying this
        // fragment's deviceId and reports the selection as handled.
        if (item.getItemId() == R.id.q) {
            final Bus bus = BusProvider.getBus();
            bus.post(new LPKeywordSearchOpenEvent(deviceId));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabSelected() {
        // viewHelper can be null when the tab changes before the view helper exists, so screen
        // logging is skipped in that case.
        if (null != viewHelper) {
            viewHelper.logScreen(LPArtistBrowseFragment.this);
        }
    }

    @Override
    protected CursorAdapter createAdapter() {
        // The adapter starts without a cursor, so the list stays empty until one is swapped in.
        return new LPArtistBrowseAdapter(getContext(), null);
    }

    @Override
    protected DbItemList createItemList() {
        // The four columns are applied to whatever createArtistList returns.
        return createArtistList().setProjection(COLUMNS);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The artist id comes from the row's holder, not from the adapter id passed to
                // this callback.
                ViewHolder holder = (ViewHolder) view.getTag();
                Bundle args = getArguments();
                if (null != args) {
                    Serializable serializable = args.getSerializable("KEY_TARGET_UUID");
                    // If the arguments hold no UUID, the tap does nothing.
                    if (serializable instanceof UUID) {
                        DeviceId deviceId = DeviceId.of((UUID) serializable);
                        showFragmentDelayed(LPArtistAlbumBrowseFragment.newInstance(deviceId, holder.id),
                                LPArtistAlbumBrowseFragment.class.getName());
                    }
                }
            }
        });
    }

    // Create the list of artists.
    protected DbItemList createArtistList() {
        // An override must return a list that can supply all four COLUMNS, or bindView will throw
        // on the first row.
        return new ArtistList();
    }

    @Subscribe
    @Override
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        super.onSongPalServicesBound(event);
    }

    @Override
    public void onTabUnselected() {
        // Pairs with onTabSelected: entering the tab logs the screen and leaving it logs the exit.
        LocalPlayerLogHelper.logLeftScreen(this);
    }
}
