/*
 * Shows the tracks of one folder of the local media library, under a header with the folder's
 * name, path, song count, thumbnail and a menu button. newInstance stores the folder id and device
 * UUID in the arguments, and getContainerId reads the folder id back for the track query, the
 * header menu event and the thumbnail load. Two loaders run side by side: the base class loads the
 * track cursor built by createItemList, and loader 10 loads a FolderInfo that fills the header
 * text. The header views are assigned in updateHeaderVisibility, and both the FolderInfo callback
 * and the row binder write into them.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.draratro.songpal.R;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.LPContentMenuEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo.FolderInfo;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.AllTrackList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackListFactory;
import com.draratro.songpal.localplayer.playbackservice.PlayItemQuery;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.squareup.otto.Subscribe;

public class LPFolderTrackBrowseFragment extends LPBaseTrackBrowseFragment {
    /**
     * Columns requested for each track row; bindView reads every one of them by name with
     * getColumnIndexOrThrow, so removing a column here makes binding throw.
     */
    private static final String[] PROJECTION = {"_id", "media_id", "display_name", "artist", "effective_album_id",
            "effective_artist_id", "bitspersample", "samplingrate"};
    /**
     * Header views; they stay null until updateHeaderVisibility assigns them.
     */
    private TextView titleView;
    private TextView pathView;
    private ImageView thumbView;
    private TextView countView;
    private View menuButton;
    /**
     * Thumbnail loader keyed by a Long id; in this screen the only key used is the folder id.
     */
    private ThumbnailFactory<Long> thumbnailFactory = new ThumbnailFactory<>();

    /**
     * The argument keys written here must match the ones read back, such as KEY_FOLDER_ID in
     * getContainerId.
     */
    public static LPFolderTrackBrowseFragment newInstance(DeviceId deviceId, long folderId) {
        LPFolderTrackBrowseFragment fragment = new LPFolderTrackBrowseFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        args.putLong("KEY_FOLDER_ID", folderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAYER_BROWSE_FOLDER_TRACK;
    }

    @Override
    protected void initLoader() {
        super.initLoader();
        // Loader id 10 is the FolderInfo header loader and must equal the id destroyed in
        // destroyLoader; it runs alongside the track loader that super starts.
        LoaderManager.getInstance(this).initLoader(10, null, folderLoaderCallbacks);
    }

    @Override
    protected void initViews() {
        // Registration lets onSongPalServicesBound receive bus events; clearViews unregisters, so
        // the two must stay paired.
        BusProvider.getBus().register(this);
    }

    @Override
    protected void clearViews() {
        BusProvider.getBus().unregister(this);
    }

    @Override
    protected void updateHeaderVisibility(LayoutInflater inflater, ListView listView) {
        View headerView = inflater.inflate(R.layout.N, listView, false);
        this.titleView = headerView.findViewById(R.id.V4);
        this.pathView = (TextView) headerView.findViewById(R.id.Bb);
        // Truncating at the start keeps the end of a long path visible.
        this.pathView.setEllipsize(TextUtils.TruncateAt.START);
        this.menuButton = headerView.findViewById(R.id.p8);
        this.menuButton.setContentDescription(String.format(getString(R.string.J1), getString(R.string.wj)));
        this.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The folder name is read from titleView at click time, so the event carries
                // whatever the FolderInfo loader last wrote there.
                BusProvider.getBus().post(
                        LPContentMenuEvent.createSingleNameMenu(deviceId, getContainerId(), LPFolderTrackBrowseFragment.this.titleView.getText().toString(), LPUtils.ViewType.FOLDER, true));
            }
        });
        pathView.setSingleLine(true);
        this.countView = headerView.findViewById(R.id.Ad);
        this.thumbView = headerView.findViewById(R.id.e3);

        // The header is added as not selectable, and in a ListView it shifts adapter positions by
        // one.
        listView.addHeaderView(headerView, null, false);
        animateIn(headerView.findViewById(R.id.m1));
        fadeInView(this.titleView, true);
        fadeInView(this.pathView, true);
        fadeInView(this.countView, true);
        fadeInView(this.thumbView, true);
        fadeInView(this.menuButton, true);
        // super runs only after the header has been added and its fade-ins started.
        super.updateHeaderVisibility(inflater, listView);
    }

    @Override
    protected CursorAdapter createAdapter() {
        return new LPFolderTrackBrowseAdapter(getContext(), null, playbackService);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs before super so the toolbar title is set before the base view setup.
        updateToolbarTitle();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected TrackList createItemList() {
        // Same query as createTrackList, narrowed to the columns bindView reads.
        return createTrackList().setProjection(PROJECTION);
    }

    @Override
    protected TrackList createTrackList() {
        // Selects all tracks whose parent is this folder.
        return new AllTrackList().setParentId(getContainerId());
    }

    @Override
    protected long getContainerId() {
        return getArguments().getLong("KEY_FOLDER_ID");
    }

    @Override
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        super.onSongPalServicesBound(event);
    }

    @Override
    protected long getParentId() {
        // Returns a fixed 0 here; the folder itself is identified through getContainerId.
        return 0L;
    }

    @Override
    protected PlayItemQuery.Type getQueryType() {
        return PlayItemQuery.Type.FOLDER_TRACKS;
    }

    @Override
    protected LPUtils.ViewType getViewType() {
        return LPUtils.ViewType.FOLDER_TRACK;
    }

    @Override
    protected void destroyLoader() {
        // The header loader is destroyed before the base class tears down its own.
        LoaderManager.getInstance(this).destroyLoader(10);
        super.destroyLoader();
    }

    protected class LPFolderTrackBrowseAdapter extends LPTrackBrowseAdapter {

        protected LPFolderTrackBrowseAdapter(Context context, Cursor c, PlaybackService playback) {
            super(context, c, playback);
        }

        /**
         * Fills one track row, substitutes placeholder strings for an empty title or artist,
         * colors the row if it is the one playing, sets the hi-res badge, and then refreshes the
         * header thumbnail.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final ViewHolder viewHolder = (ViewHolder) view.getTag();
            viewHolder.menuButton.setContentDescription(String.format(getString(R.string.J1), getString(R.string.zj)));
            // The ids are stored on the holder before isCurrentlyPlaying below, which receives the
            // holder to match this row.
            viewHolder.trackId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            viewHolder.mediaId = cursor.getLong(cursor.getColumnIndexOrThrow("media_id"));
            viewHolder.artistId = cursor.getLong(cursor.getColumnIndexOrThrow("effective_artist_id"));
            viewHolder.albumId = cursor.getLong(cursor.getColumnIndexOrThrow("effective_album_id"));
            String title = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
            if (com.draratro.songpal.util.TextUtils.isEmpty(title)) {
                title = getString(R.string.sj);
            }
            viewHolder.titleView.setText(title);
            String artist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
            if (com.draratro.songpal.util.TextUtils.isEmpty(artist)) {
                artist = getString(R.string.qj);
            }
            viewHolder.artistView.setText(artist);

            if (isCurrentlyPlaying(viewHolder)) {
                viewHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.j));
                viewHolder.artistView.setTextColor(ContextCompat.getColor(context, R.color.j));
            } else {
                viewHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.l));
                viewHolder.artistView.setTextColor(ContextCompat.getColor(context, R.color.m));
            }

            // hires badge
            int bitsPerSample = cursor.getInt(cursor.getColumnIndexOrThrow("bitspersample"));
            int samplingRate = cursor.getInt(cursor.getColumnIndexOrThrow("samplingrate"));
            // GONE instead of INVISIBLE lets the row give up the badge's space when the format is
            // not accepted.
            if (LPUtils.isSupportedFormat(bitsPerSample, samplingRate)) {
                viewHolder.hiresBadge.setVisibility(View.VISIBLE);
            } else {
                viewHolder.hiresBadge.setVisibility(View.GONE);
            }

            slideInIfAnimated(view);
            // Each row bind requests the same folder-keyed thumbnail, and the listener writes it
            // to the header's thumbView, not to the row.
            TrackList tracks = TrackListFactory.parentTracks(getContainerId(), null);
            thumbnailFactory.load(getContext(), getContainerId(), tracks, getListPadding(), new ThumbnailFactory.Listener<Long>() {
                @Override
                public void onLoaded(Long id, Bitmap bmp) {
                    if (bmp != null) {
                        thumbView.setImageBitmap(bmp);
                    } else {
                        // With no bitmap a default drawable is shown.
                        thumbView.setImageDrawable(loadDrawable(R.drawable.z));
                    }
                }
            });
        }

    }

    private final LoaderManager.LoaderCallbacks<FolderInfo> folderLoaderCallbacks = new LoaderManager.LoaderCallbacks<FolderInfo>() {

        // If fullPath contains parentPath, removes parentPath's length from the end of fullPath,
        // plus one for the separator when the two differ, then prefixes a slash. Example:
        // parentPath "b", fullPath "a/b" gives length 1 + 1 = 2, substring(0, 1) = "a", result
        // "/a"; equal strings give "/"; no match gives "/" + fullPath.
        private String formatPath(String parentPath, String fullPath) {
            String formatedPath = fullPath;
            if (fullPath.contains(parentPath)) {
                int pathLength = parentPath.length();
                if (!fullPath.equals(parentPath)) {
                    pathLength = pathLength + 1;
                }
                formatedPath = fullPath.substring(0, fullPath.length() - pathLength);
            }
            return "/" + formatedPath;
        }

        @Override
        public Loader<FolderInfo> onCreateLoader(int id, Bundle args) {
            // Loads the FolderInfo for the current folder id.
            return new FolderInfo.Creator(getContainerId())
                    .createLoader(getContext());
        }

        @Override
        public void onLoadFinished(Loader<FolderInfo> loader, FolderInfo data) {
            // getActivity() is passed on as a Context below, so updates stop when it is null.
            if (isDetached() || getActivity() == null) {
                return;
            }

            // A missing FolderInfo clears the header text and hides the menu button, so no menu
            // can open for it.
            if (data == null) {
                titleView.setText("");
                pathView.setText("");
                countView.setText("");
                menuButton.setVisibility(View.GONE);
                return;
            }

            menuButton.setVisibility(View.VISIBLE);

            // The title shows getPath, while the path line shows getName with getPath stripped
            // from its end by formatPath.
            titleView.setText(data.getPath());
            pathView.setText(formatPath(data.getPath(), data.getName()));
            countView.setText(LPUtils.formatItemCount(getActivity(), data.getSongCount(), false));
        }

        @Override
        public void onLoaderReset(Loader<FolderInfo> loader) {
        }

    };
}
