/*
 * Lists the genres of the local library as one tab of a tabbed browser, each row showing the genre
 * name, its song count and a thumbnail built from the genre's tracks. Rows come from a GenreList
 * cursor narrowed to PROJECTION, loaded by the base class under loader id 7 and bound by
 * LPGenreBrowseAdapter into a ViewHolder created once per row view. Tapping a row opens the
 * genre's track screen for the device UUID stored in the arguments, the row menu button posts a
 * menu event, and the search action posts a keyword-search event. Bus registration follows
 * initViews and clearViews, and tab selection changes drive screen logging.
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
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.DbItemList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.GenreList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackListFactory;
import com.draratro.songpal.util.TextUtils;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;

/**
 * Genre list screen
 */
public class LPGenreBrowseFragment extends LPBaseListViewFragment implements LPTabBrowseFragment.OnTabChangedListener {
    /**
     * Every column here is read in bindView through getColumnIndexOrThrow, so removing one makes
     * binding throw.
     */
    private static final String[] PROJECTION = new String[]{
            "_id",
            "name",
            "numsongs",
    };
    /**
     * Thumbnails are keyed by genre id, which lets loadThumbnail cancel the request for a row's
     * previous genre.
     */
    private ThumbnailFactory<Long> thumbnailFactory = new ThumbnailFactory<>();

    public static LPGenreBrowseFragment newInstance(DeviceId deviceId) {
        LPGenreBrowseFragment fragment = new LPGenreBrowseFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLoaderId() {
        return 7;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The search menu is inflated only when an item with that id is not already in the menu,
        // so the action is never added twice.
        if (null == menu.findItem(R.id.q)) {
            inflater.inflate(R.menu.d, menu);
        }
    }

    @Override
    protected boolean isFragmentAttached() {
        // True only while resumed and while the stored last selected tab is 4; resumed on tab 2,
        // for example, gives false.
        return isResumed() && 4 == LPPreference.getLastSelectedTab();
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAYER_BROWSE_GENRE;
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
    protected void setScreenActive(boolean userVisible) {
        // No-ops.
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.q) {
            // Consumes the click after posting the keyword search request for this device.
            BusProvider.getBus().post(new LPKeywordSearchOpenEvent(deviceId));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabSelected() {
        // Logs this screen on each tab selection, paired with logLeftScreen when the tab is left.
        if (viewHelper != null) {
            viewHelper.logScreen(this);
        }
    }

    @Override
    public void onTabUnselected() {
        LocalPlayerLogHelper.logLeftScreen(this);
    }

    /**
     * Takes the genre id from the row's ViewHolder rather than the id parameter, and does nothing
     * if the arguments are missing or KEY_TARGET_UUID does not hold a UUID.
     */
    private void onGenreClicked(AdapterView<?> parent, View view, int position, long id) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        final Bundle args = getArguments();
        if (args != null) {
            final Serializable serializable = args.getSerializable("KEY_TARGET_UUID");
            if (serializable instanceof UUID) {
                final UUID uuid = (UUID) serializable;
                showFragmentDelayed(LPGenreTrackBrowseFragment.newInstance(DeviceId.of(uuid), viewHolder.itemId), LPGenreTrackBrowseFragment.class.getName());
            }
        }
    }

    @Override
    protected CursorAdapter createAdapter() {
        return new LPGenreBrowseAdapter(getContext(), null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The click listener is attached after the base view setup has run.
        listView.setOnItemClickListener(this::onGenreClicked);
    }

    @Override
    protected DbItemList createItemList() {
        // The genre list is narrowed to the three columns bindView reads.
        return createGenreList().setProjection(PROJECTION);
    }

    protected DbItemList createGenreList() {
        return new GenreList();
    }

    @Override
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        super.onSongPalServicesBound(event);
    }

    private class LPGenreBrowseAdapter extends ResourceCursorAdapter {
        private LPGenreBrowseAdapter(Context context, Cursor c) {
            // Starts with no cursor, and flags 0 mean the adapter registers no content observer of
            // its own.
            super(context, R.layout.i3, c, 0);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final ViewHolder viewHolder = (ViewHolder) view.getTag();
            // The previous genre id is captured before being overwritten, so loadThumbnail can
            // tell whether this recycled row now shows another genre.
            long oldItemId = viewHolder.itemId;
            viewHolder.menuButton.setContentDescription(String.format(getString(R.string.J1), getString(R.string.xj)));
            viewHolder.itemId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            String titleText = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            if (TextUtils.isEmpty(titleText)) {
                titleText = getString(R.string.rj);
            }
            viewHolder.titleView.setText(titleText);
            int trackCount = cursor.getInt(cursor.getColumnIndexOrThrow("numsongs"));
            // The count is formatted from the numsongs column for the row's subtitle.
            viewHolder.songCountView.setText(LPUtils.formatItemCount(context, trackCount, false));

            slideInIfAnimated(view);
            loadThumbnail(viewHolder, oldItemId);
        }

        private void loadThumbnail(ViewHolder holder, long oldItemId) {
            // When the row switches genre, the old id's pending load is cancelled and the image
            // cleared, so neither a late bitmap nor the old picture stays on the row; a new holder
            // starts with itemId 0, so its first bind with a nonzero id cancels id 0.
            if (holder.itemId != oldItemId) {
                thumbnailFactory.cancel(oldItemId);
                holder.thumbView.setImageBitmap(null);
            }
            TrackList tracks = TrackListFactory.genreTracks(holder.itemId, null);
            // The listener writes into the holder captured here; with no bitmap it shows a default
            // drawable.
            thumbnailFactory.load(getContext(), holder.itemId, tracks, getHeaderOffset(), new ThumbnailFactory.Listener<Long>() {
                @Override
                public void onLoaded(Long id, Bitmap bmp) {
                    if (bmp != null) {
                        holder.thumbView.setImageBitmap(bmp);
                    } else {
                        holder.thumbView.setImageDrawable(loadDrawable(R.drawable.A));
                    }
                }
            });
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = super.newView(context, cursor, parent);
            // One holder per inflated view, later fetched by bindView through the tag.
            view.setTag(new ViewHolder(view, deviceId));
            return view;
        }
    }

    /**
     * Caches a row's views together with the genre id it currently shows; bindView rewrites itemId
     * on every bind.
     */
    static class ViewHolder {
        TextView songCountView;
        TextView titleView;
        ImageView thumbView;
        View menuButton;
        long itemId;
        DeviceId deviceId;
        View.OnClickListener menuClickListener;

        public ViewHolder(View view, DeviceId deviceId) {
            titleView = view.findViewById(R.id.Ld);
            songCountView = view.findViewById(R.id.Cb);
            thumbView = view.findViewById(R.id.d6);
            menuButton = view.findViewById(R.id.p8);

            this.deviceId = deviceId;
            // The listener reads itemId and the title at click time, so after recycling it reports
            // the row's current genre rather than the one the holder was created for.
            menuClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BusProvider.getBus().post(
                            LPContentMenuEvent.createSingleNameMenu(ViewHolder.this.deviceId, itemId, titleView.getText().toString(), LPUtils.ViewType.GENRE, true));
                }
            };
            menuButton.setOnClickListener(menuClickListener);
        }
    }
}
