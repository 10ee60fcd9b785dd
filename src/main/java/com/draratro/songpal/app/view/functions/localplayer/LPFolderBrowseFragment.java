/*
 * Lists media folders in a ListView through a cursor adapter, with one row per folder from
 * FolderList. Each row shows the folder name, the parent path and a thumbnail taken from the
 * folder's own tracks. Tapping a row opens LPFolderTrackBrowseFragment for that folder's id, and
 * the row's menu button posts a single-name content-menu event. The search option posts a
 * keyword-search event. The tab callbacks log entering and leaving this screen, and bus
 * registration is tied to initViews and clearViews.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.FolderList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackListFactory;
import com.squareup.otto.Subscribe;

import java.util.UUID;

public class LPFolderBrowseFragment extends LPBaseListViewFragment implements LPTabBrowseFragment.OnTabChangedListener {
    /**
     * bindView reads all three columns through getColumnIndexOrThrow, so each must stay in this
     * projection or binding throws.
     */
    private static final String[] PROJECTION = {
            "_id",
            "display_name",
            "_data"
    };
    private ThumbnailFactory<Long> thumbnailFactory = new ThumbnailFactory<>();

    /**
     * deviceId must be non-null here, because getUuid is called without a check.
     */
    public static LPFolderBrowseFragment newInstance(DeviceId deviceId) {
        LPFolderBrowseFragment f = new LPFolderBrowseFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected int getLoaderId() {
        return 9;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The search entry is inflated only if the menu does not already contain it, so repeated
        // menu creation does not add it twice.
        if (menu.findItem(R.id.q) == null) {
            inflater.inflate(R.menu.d, menu);
        }
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAYER_BROWSE_FOLDER;
    }

    @Override
    protected boolean isFragmentAttached() {
        // True only while this fragment is resumed and the tab index stored in preferences is 5.
        return isResumed() && 5 == LPPreference.getLastSelectedTab();
    }

    @Override
    protected void initViews() {
        BusProvider.getBus().register(this);
    }

    @Override
    protected void setScreenActive(boolean active) {
    }

    @Override
    protected void clearViews() {
        BusProvider.getBus().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        if (itemId == R.id.q) {
            BusProvider.getBus().post(new LPKeywordSearchOpenEvent(deviceId));
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onTabSelected() {
        // viewHelper can still be null if the tab is selected before it is set, so screen logging
        // is skipped in that case.
        if (null != viewHelper) {
            viewHelper.logScreen(this);
        }
    }

    @Override
    protected CursorAdapter createAdapter() {
        return new LPFolderBrowseAdapter(getContext(), null);
    }

    @Override
    protected DbItemList createItemList() {
        // The folder list comes from the overridable createFolderList, and the three-column
        // projection is applied here.
        return createFolderList()
                .setProjection(PROJECTION);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setOnItemClickListener(this::onItemClick);
    }

    @Override
    public void onTabUnselected() {
        LocalPlayerLogHelper.logLeftScreen(this);
    }

    protected DbItemList createFolderList()
    {
        return new FolderList();
    }

    /**
     * The view must be a row created by the adapter, whose tag holds its ViewHolder. Nothing
     * happens if the arguments are missing or the stored key is not a UUID.
     */
    public void openFolder(View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (getArguments() != null) {
            Object o = getArguments().getSerializable("KEY_TARGET_UUID");
            if (o instanceof UUID) {
                final DeviceId deviceId = DeviceId.of((UUID) o);
                showFragmentDelayed(
                        LPFolderTrackBrowseFragment.newInstance(deviceId, holder.itemId),
                        LPFolderTrackBrowseFragment.class.getName());
            }
        }
    }

    /**
     * Boundイベントを受け取る。
     */
    @Subscribe
    @Override
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        super.onSongPalServicesBound(event);
    }

    private void onItemClick(@SuppressWarnings("unused") AdapterView<?> l, View v, @SuppressWarnings("unused") int position, @SuppressWarnings("unused") long id) {
        openFolder(v);
    }

    /**
     * Flags of 0 mean the adapter does not observe the cursor for changes, so it updates only when
     * a new cursor is given to it.
     */
    private class LPFolderBrowseAdapter extends ResourceCursorAdapter {
        private LPFolderBrowseAdapter(Context context, Cursor cursor) {
            super(context, R.layout.i3, cursor, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            View v = super.newView(context, cursor, viewGroup);
            ViewHolder holder = new ViewHolder(v, deviceId);
            // Ellipsizing at the start keeps the end of a long path visible on one line.
            holder.pathView.setEllipsize(TextUtils.TruncateAt.START);
            holder.pathView.setSingleLine(true);
            v.setTag(holder);
            return v;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            // The id from the row's earlier binding is captured before it is overwritten, so
            // loadThumbnail can tell when a recycled row now shows a different folder. A new
            // holder starts at 0.
            long previousId = holder.itemId;
            holder.itemView.setContentDescription(
                    String.format(getString(R.string.J1), getString(R.string.wj)));

            holder.itemId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));

            String folderName = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
            holder.titleView.setText(folderName);

            String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            holder.thumbnailView.setImageDrawable(loadDrawable(R.drawable.z));
            path = buildPath(folderName, path);
            holder.pathView.setText(path);
            slideInIfAnimated(view);
            loadThumbnail(holder, previousId);
        }

        /**
         * Removes a trailing folder name and its separator from the full path, then adds a leading
         * slash. For example, name "Rock" and path "a/b/Rock" give base 5, substring(0, 3) "a/b",
         * and the result "/a/b". A path equal to the name gives "/".
         */
        private String buildPath(String folderName, String path) {
            if (path.contains(folderName)) {
                int base = folderName.length();
                if (!path.equals(folderName)) {
                    // also strip the separator in front of the folder name
                    base++;
                }
                path = path.substring(0, path.length() - base);
            }
            StringBuilder sb = new StringBuilder();
            sb.append("/");
            sb.append(path);
            return sb.toString();
        }

        private void loadThumbnail(ViewHolder holder, long previousItemId) {
            // When the row is reused for another folder, the pending load for the old id is
            // cancelled and the image cleared, so an old result cannot appear on the new row.
            if (holder.itemId != previousItemId) {
                thumbnailFactory.cancel(previousItemId);
                holder.thumbnailView.setImageBitmap(null);
            }
            // The thumbnail is drawn from the tracks whose parent is this folder, keyed by the
            // folder id.
            TrackList thumbnailList = TrackListFactory.parentTracks(holder.itemId, null);
            thumbnailFactory.load(getContext(),
                    holder.itemId, thumbnailList, getHeaderOffset(), new ThumbnailFactory.Listener<Long>() {
                        @Override
                        public void onLoaded(Long id, Bitmap bitmap) {
                            if (bitmap != null) {
                                holder.thumbnailView.setImageBitmap(bitmap);
                            } else {
                                holder.thumbnailView.setImageDrawable(loadDrawable(R.drawable.z));
                            }
                        }
                    });
        }
    }

    /**
     * Cached per row view through setTag. itemId is reassigned on each bind, so the menu always
     * refers to the folder bound most recently.
     */
    static class ViewHolder {
        long itemId;
        View itemView;
        TextView titleView;
        TextView pathView;
        ImageView thumbnailView;
        DeviceId deviceId;

        public ViewHolder(View view, DeviceId deviceId) {
            titleView = (TextView) view.findViewById(R.id.Ld);
            pathView = (TextView) view.findViewById(R.id.Cb);
            thumbnailView = (ImageView) view.findViewById(R.id.d6);
            // This is the row's menu button, not the whole row. Taps on the row itself go through
            // the list's item-click listener.
            itemView = view.findViewById(R.id.p8);
            this.deviceId = deviceId;
            itemView.setOnClickListener(this::onMenuButtonClick);
        }

        private void onMenuButtonClick(View view) {
            showContextMenu();
        }

        void showContextMenu() {
            // Reads itemId and the title text when the menu opens, so it matches the current
            // binding of the row.
            BusProvider.getBus().post(LPContentMenuEvent.createSingleNameMenu(deviceId,
                    itemId,
                    titleView.getText().toString(),
                    LPUtils.ViewType.FOLDER,
                    true));
        }
    }
}
