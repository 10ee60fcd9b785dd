/*
 * Shows the local player's play queue as a list loaded through a Loader cursor, lets the user
 * reorder rows by dragging a handle, and plays or opens a track when a row is tapped. Each loaded
 * cursor reaches handleLoadFinished, which restores the scroll once, passes the playing track id
 * and the cursor to MyAdapter, and shows or hides the empty view. MyAdapter maps screen positions
 * to cursor rows through a list, so a drag can move rows before the stored queue changes. When a
 * drag ends, itemTouchCallback has the adapter store the new order, and full refreshes wait until
 * a new cursor arrives and a delay passes. Bus registration in initViews lets
 * onSongPalServicesBound build the PlayingItem that keeps the highlighted row current.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LocalPlayerLogHelper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.LPContentMenuEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlEventName;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlayerState;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlaylistOperation;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.protocol.upnp.MobileContentsProvider;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.mediadb.medialib.PlayQueueUtil;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackListFactory;
import com.draratro.songpal.localplayer.playbackservice.OpenResponse;
import com.draratro.songpal.localplayer.playbackservice.PlayItemQuery;
import com.draratro.songpal.localplayer.playbackservice.PlayResponse;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Locale;

public class LPPlayQueueFragment extends LPBaseRecyclerViewFragment implements LoggableScreen {
    private static final String logTag = LPPlayQueueFragment.class.getName();

    /**
     * The adapter's getItemId() reads column 0 as the track id, so "_id" must stay first. The other
     * columns are looked up by name.
     */
    private static final String[] trackColumns = {
                    "_id",
                    "title",
                    "artist",
                    "duration",
                    "bitspersample",
                    "samplingrate"
    };


    /**
     * Created in initRecyclerView and handed to each adapter in createAdapter; view holders call
     * startDrag on it from the drag handle.
     */
    private ItemTouchHelper itemTouchHelper;
    private View emptyView;
    /**
     * Kept so onPause can read the first visible row and handleLoadFinished can scroll back to it
     * with a pixel offset.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Null until onSongPalServicesBound runs with both a playback service and a view helper; its
     * callback pushes the playing track id into the adapter.
     */
    private PlayingItem playingItem;

    /**
     * True until the first loaded cursor has been handled, so scrolling to a saved or playing
     * position happens once per fragment instance and later reloads keep the user's scroll.
     */
    private boolean scrollRestorePending = true;

    /**
     * Allows dragging up and down only, with swipe directions set to 0. Because long-press drag is
     * off, a drag begins only when a holder's drag handle calls startDrag.
     */
    ItemTouchHelper.Callback itemTouchCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {

        // This holds the holder from the previous onSelectedChanged() call. A non-null value here followed by a
        // null holder ends a drag.
        private RecyclerView.ViewHolder draggedHolder;
        // This is the id of the track now directly above the dragged row, or -1 when the row sits
        // at the top. It is null when no move happened since the last onSelectedChanged() call.
        private Long draggedTrackId;

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

            if (getAdapter() == null) {
                return false;
            }


            // The adapter's positions list is updated first, so the source's position read next is
            // where the row now sits, and getItemId(position-1) returns the track shown above it.
            // Example: positions [0,1,2,3], dragging row 0 onto row 2 gives [1,2,0,3]; position is
            // 2 and the id comes from cursor row 2.
            getAdapter().moveItem(source, target);

            int position = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? source.getBindingAdapterPosition() : source.getAdapterPosition();
            // Each onMove overwrites the value, so only the last move of a drag counts; -1 marks a
            // drop at the top of the list.
            if (position > 0) {
                draggedTrackId = getAdapter().getItemId(position-1);
            } else {
                draggedTrackId = -1L;
            }

            return true;

        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

            super.onSelectedChanged(viewHolder, actionState);

            // ItemTouchHelper passes a holder when a drag starts and null when it ends. The
            // dragging flag blocks refreshes during the gesture, and a null holder after a
            // non-null one with a recorded move makes the adapter store the new order. A drag with
            // no move stores nothing.
            if(getAdapter() != null) {
                getAdapter().setDragging(viewHolder != null);
                if (viewHolder == null && draggedHolder != null) {
                    if (draggedTrackId != null) {
                        getAdapter().moveTrack(draggedHolder, draggedTrackId);
                    }
                }
            }
            // Resetting both here makes each drag start with no recorded move.
            draggedHolder = viewHolder;
            draggedTrackId = null;

            // Only the drag state tints the row; clearView restores the normal background
            // afterwards.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                MyAdapter.ViewHolder holder = (MyAdapter.ViewHolder) viewHolder;
                holder.rowView.setBackgroundColor(getResources().getColor(R.color.drag_item_background));
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

            super.clearView(recyclerView, viewHolder);

            // This swaps the drag colour back for the theme's selectable background. It is skipped
            // when getContext() returns null.
            if (getContext() != null) {
                final TypedValue typedValue = new TypedValue();
                getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
                ((MyAdapter.ViewHolder) viewHolder).rowView.setBackgroundResource(typedValue.resourceId);
            }
        }

        // Swiping is disabled, so onSwiped has nothing to handle.
        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        // Drags start only from the drag handle's touch listener, not from a long press on the
        // row.
        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }


        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        }

    };

    /**
     * Binds the track cursor through positions, a list of cursor row indexes in screen order, so
     * dragged rows show their new place before the stored queue changes. Three flags hold off
     * notifyDataSetChanged while a drag, a stored move's delay, or the wait for a new cursor is in
     * progress.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        /**
         * Holds one row's views plus the trackId of the bound track; the listeners read trackId
         * when they fire, so they act on whichever track was bound last.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            TextView artistView;
            TextView durationView;
            ImageView qualityView;
            View rowView;
            View dragHandle;
            View menuButton;
            ItemTouchHelper touchHelper;
            long trackId;
            DeviceId deviceId;
            Context context;
            PlaybackService playbackService;
            PlayingItem playingItem;

            /**
             * itemView is the FrameLayout from onCreateViewHolder; findViewById searches the
             * inflated row inside it.
             */
            public ViewHolder(View itemView, ItemTouchHelper touchHelper, DeviceId deviceId, Context context,
                              PlaybackService playbackService, PlayingItem playingItem) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.track_title);
                artistView = (TextView) itemView.findViewById(R.id.track_artist);
                durationView = (TextView) itemView.findViewById(R.id.track_duration);
                qualityView = (ImageView) itemView
                        .findViewById(R.id.quality_icon);
                rowView = itemView.findViewById(R.id.track_row);
                dragHandle = itemView.findViewById(R.id.drag_handle);
                menuButton = itemView.findViewById(R.id.menu_button);
                this.touchHelper = touchHelper;
                this.deviceId = deviceId;
                this.context = context;
                this.playbackService = playbackService;
                this.playingItem = playingItem;

                dragHandle.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Consuming ACTION_DOWN starts the drag at once; if no touch helper was
                        // given, the touch is not consumed and the handle does nothing.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (ViewHolder.this.touchHelper != null) {
                                ViewHolder.this.touchHelper.startDrag(ViewHolder.this);
                                return true;
                            }
                        }
                        return false;
                    }
                });

                rowView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Taps do nothing until a view helper is available.
                        if(viewHelper == null) {
                            return;
                        }
                        // When playback runs locally or through the BT audio local player the
                        // track is played from here; otherwise the queue item is opened in the
                        // playback service instead.
                        if (viewHelper.isLocalPlaybackAvailable() || viewHelper.isBtAudioLocalPlayer()) {
                            startPlayback(trackId);
                        } else {
                            openPlayQueueItem(trackId);
                        }
                    }
                });

                menuButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The title sent is the text shown in the row, which is the unknown-title
                        // string when the track has none.
                        BusProvider.getBus().post(LPContentMenuEvent
                                .createPlayQueueMenu(ViewHolder.this.deviceId, titleView.getText().toString(), trackId));
                    }
                });
            }
        }


        final Activity activity;
        final LayoutInflater inflater;
        final ItemTouchHelper touchHelper;
        final PlaybackService playbackService;
        final DeviceId deviceId;
        final PlayingItem playingItem;
        Cursor cursor;
        /**
         * Screen position to cursor row index; swapCursor resets it to 0..n-1 and moveItem
         * reorders it.
         */
        ArrayList<Integer> positions = new ArrayList<>();
        /**
         * Milliseconds that moveTrack waits before allowing a refresh.
         */
        long refreshDelay;
        /**
         * Id of the playing track, highlighted in onBindViewHolder; -1 until set.
         */
        long currentTrackId = -1;
        boolean dragging = false;
        /**
         * Set by moveTrack and cleared only by swapCursor, so after a drag is stored the list is
         * not redrawn from the old cursor.
         */
        boolean refreshPending = false;
        /**
         * True during the refreshDelay after a drag is stored.
         */
        boolean orderChanging = false;

        MyAdapter(Activity activity, Cursor cursor, ItemTouchHelper touchHelper,
                  PlaybackService playbackService, DeviceId deviceId, long refreshDelay, final PlayingItem playingItem) {
            super();
            this.activity = activity;
            this.inflater = LayoutInflater.from(activity);
            this.touchHelper = touchHelper;
            this.playbackService = playbackService;
            this.deviceId = deviceId;
            this.refreshDelay = refreshDelay;
            this.playingItem = playingItem;
            // swapCursor calls cursor.getCount(), so the constructor needs a non-null cursor.
            swapCursor(cursor);
        }

        void setCurrentTrackId(long trackId) {
            currentTrackId = trackId;
            // The highlight only changes once a refresh is allowed; during a drag the new id waits
            // for a later refresh.
            refreshIfIdle();
        }

        void swapCursor(Cursor cursor) {
            this.cursor = cursor;
            final int size = cursor.getCount();
            // Example: a cursor with 3 rows gives [0,1,2], dropping any order left from earlier
            // drags.
            positions = new ArrayList<>(size);
            for(int i = 0; i < size; ++i) {
                positions.add(i);
            }
            // Clears the hold set by moveTrack; the refresh still waits if a drag or the delay is
            // in progress.
            refreshPending = false;
            refreshIfIdle();
        }

        void setDragging(boolean dragging) {
            this.dragging = dragging;
        }

        void refreshIfIdle() {
            // All three must be false. A call blocked here is not queued; the next swapCursor,
            // setCurrentTrackId or delayed run from moveTrack tries again.
            if (!dragging && !refreshPending && !orderChanging) {
                notifyDataSetChanged();
            }
        }

        void moveItem(RecyclerView.ViewHolder srcViewHolder, RecyclerView.ViewHolder dstViewHolder) {
            int fromPosition;
            int toPosition;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                fromPosition = srcViewHolder.getBindingAdapterPosition();
                toPosition = dstViewHolder.getBindingAdapterPosition();
                // On newer platforms a holder without a position ends the move without changing
                // positions.
                if (fromPosition == RecyclerView.NO_POSITION || toPosition == RecyclerView.NO_POSITION) return;
            } else {
                fromPosition = srcViewHolder.getAdapterPosition();
                toPosition = dstViewHolder.getAdapterPosition();
            }

            // remove(int) takes an index here because fromPosition is an int; the removed cursor
            // row index is reinserted at toPosition.
            int value = positions.remove(fromPosition);
            positions.add(toPosition, value);
            notifyItemMoved(fromPosition, toPosition);
        }

        void moveTrack(RecyclerView.ViewHolder holder, long nextTrackId) {
            if (holder instanceof ViewHolder) {
                long movedTrackId = ((ViewHolder) holder).trackId;
                // moveMember receives the moved track id, the id of the track now above it (-1 at
                // the top) and whether shuffle is on; the move is logged only when it returns
                // true.
                if (PlayQueueUtil.moveMember(activity, movedTrackId, nextTrackId,
                        LPUtils.isShuffleOn(playbackService))) {
                    // Success
                    LPUtils.logPlayQueueOperation(AlPlaylistOperation.TRACK_ORDER_CHANGED, 0,
                            playbackService.getPlayItemCount());
                }
                // Hold off refreshing until the delay has passed.
                refreshPending = true;
                orderChanging = true;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        orderChanging = false;
                        refreshIfIdle();
                    }
                }, refreshDelay);
            }
        }

        @Override
        public long getItemId(int position) {
            // Reads the cursor row shown at this screen position; column 0 is "_id", and -1 is
            // returned when the row cannot be reached.
            int cursorPosition = positions.get(position);
            if (cursor.moveToPosition(cursorPosition)) {
                return cursor.getLong(0);
            }
            return -1;
        }

        @Override
        public int getItemCount() {
            return positions.size();
        }

        @Override
        public int getItemViewType(int i) {
            // All rows use one layout.
            return 0;
        }

        @Override
        public LPPlayQueueFragment.MyAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Each row is wrapped in a full-width FrameLayout with wrap-content height.
            final FrameLayout frameLayout = new FrameLayout(activity);
            frameLayout.setLayoutParams(
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            final View itemView = inflater.inflate(R.layout.play_queue_item, viewGroup, false);
            frameLayout.addView(itemView);
            return new ViewHolder(frameLayout, touchHelper, deviceId, activity, playbackService, playingItem);
        }

        @Override
        public void onBindViewHolder(LPPlayQueueFragment.MyAdapter.ViewHolder holder, int position) {
            // Maps the screen position through positions, so after a drag the moved row binds the
            // right track.
            int cursorPosition = positions.get(position);
            if (cursor.moveToPosition(cursorPosition)) {
                try {
                    // Title
                    String title = cursor.getString(cursor
                            .getColumnIndexOrThrow("title"));
                    if (TextUtils.isEmpty(title)) {
                        title = activity.getString(R.string.unknown_title);
                    }
                    holder.titleView.setText(title);

                    // Artist
                    String artist = cursor.getString(cursor
                            .getColumnIndexOrThrow("artist"));
                    if (TextUtils.isEmpty(artist)) {
                        artist = activity.getString(R.string.unknown_artist);
                    }
                    holder.artistView.setText(artist);

                    // Time
                    final int t = cursor.getInt(cursor.getColumnIndexOrThrow("duration")) / 1000;
                    final String minutes = String.format(Locale.ENGLISH, "%02d", t / 60);
                    final String seconds = String.format(Locale.ENGLISH, "%02d", t % 60);
                    holder.durationView.setText(minutes + activity.getString(R.string.time_separator) + seconds);

                    // For click
                    holder.trackId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));

                    final int bitpersamples = cursor.getInt(
                            cursor.getColumnIndexOrThrow("bitspersample"));
                    final int samplingrate = cursor.getInt(
                            cursor.getColumnIndexOrThrow("samplingrate"));
                    // The quality icon shows only for formats that LPUtils.isSupportedFormat
                    // accepts.
                    if (LPUtils.isSupportedFormat(bitpersamples, samplingrate)) {
                        holder.qualityView.setVisibility(View.VISIBLE);
                    } else {
                        holder.qualityView.setVisibility(View.GONE);
                    }

                    // Text colors
                    if (currentTrackId == holder.trackId) {
                        holder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.playing_track_text));
                        holder.artistView.setTextColor(ContextCompat.getColor(activity, R.color.playing_track_text));
                        holder.durationView.setTextColor(ContextCompat.getColor(activity, R.color.playing_track_text));
                    } else {
                        holder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.track_title_text));
                        holder.artistView.setTextColor(ContextCompat.getColor(activity, R.color.track_sub_text));
                        holder.durationView.setTextColor(ContextCompat.getColor(activity, R.color.track_sub_text));
                    }

                } catch (IllegalArgumentException e) {
                    SpLog.debug(logTag, "Cursor has not Column", e);
                }
            }
        }
    }

    /**
     * The base class keeps the adapter in a general field; this cast relies on it having been made
     * by createAdapter.
     */
    private LPPlayQueueFragment.MyAdapter getAdapter() {
        return (LPPlayQueueFragment.MyAdapter) adapter;
    }

    public static LPPlayQueueFragment newInstance(DeviceId deviceId) {
        LPPlayQueueFragment fragment = new LPPlayQueueFragment();
        Bundle b = new Bundle();
        // The Bundle is set even without a device, so getArguments() in onPause and
        // handleLoadFinished is not null for fragments made here.
        if (deviceId != null) {
            b.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        }
        fragment.setArguments(b);
        return fragment;
    }

    private void openPlayQueueItem(long id) {
        if (playbackService == null) {
            return;
        }
        // Builds a PLAYQUEUE_TRACKS query for the track, with the other query values 0, and opens
        // it in the playback service.
        playbackService.open(LPUtils.buildQuery(id, 0L, 0L, 0L, null,
                PlayItemQuery.Type.PLAYQUEUE_TRACKS), new PlaybackService.OpenListener() {
                    @Override
                    public void onOpenResponse(OpenResponse openResponse) {
                        if(viewHelper == null) {
                            return;
                        }
                        // Runs only if the view helper still exists when the open response comes
                        // back.
                        viewHelper.registerCallback(null);
                    }
                });
    }

    private void startPlayback(long id) {
        if(viewHelper != null) {
            // Connects BT audio and sets the sound effect state before playback, then logs the
            // play request.
            viewHelper.connectBtAudio();
        }
        if(foundationService != null) {
            // Sound effects are enabled according to whether the foundation service reports a
            // connected device.
            LPUtils.setSoundEffectEnabled(playbackService, foundationService.hasConnectedDevice());
        }
        LocalPlayerLogHelper.logPlayerStateChanging(AlEventName.PLAY_PLAYER, AlPlayerState.Changing.PLAY);
        LPUtils.playQueryWithListener(playbackService, id, 0, 0, 0,
                PlayItemQuery.Type.PLAYQUEUE_TRACKS, new PlaybackService.PlayListener() {
                    @Override
                    public void onPlayResponse(PlayResponse playResponse) {
                        playingItem.refresh();
                    }
                });

    }

    private void prepareMobileContents() {
        MobileContentsProvider provider = this.foundationService.getContentsProvider();
        // If the DMS is already running nothing changes; otherwise it is stopped and then started
        // again.
        if (provider.isDmsRunning()) {
            return;
        }
        provider.stopDms();
        provider.startDms();
    }

    @Override
    protected int getLayoutResId() { return R.layout.fragment_play_queue; }

    @Override
    protected int getLoaderId() { return 19; }

    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAYER_PLAYQUEUE_TRACK;
    }


    @Override
    public void onDestroyView() {
        // Drops the empty view reference so the fragment does not hold a destroyed view.
        emptyView = null;
        super.onDestroyView();
    }


    @Override
    protected void initViews() {
        // Registering with the bus lets onSongPalServicesBound receive connection events;
        // clearViews unregisters, so the two must stay paired.
        BusProvider.getBus().register(this);
    }

    @Override
    protected void clearViews() {
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        final Bundle bundle = getArguments();
        // Saves the first visible row and its pixel offset into the arguments. Example: row 5 with
        // its top at -30 and padding 8 stores -38. KEY_ROTATED is set on every pause, so
        // handleLoadFinished then restores this position rather than jumping to the playing track.
        bundle.putInt("KEY_LIST_POSITION", layoutManager.findFirstVisibleItemPosition());
        final View view = recyclerView.getChildAt(0);
        bundle.putInt("KEY_LIST_OFFSET", view != null ? view.getTop() - recyclerView.getPaddingTop() : 0);
        bundle.putBoolean("KEY_ROTATED", true);
    }

    @Override
    protected RecyclerView.Adapter createAdapter(Object cursor) {
        // The refresh delay is the value returned by the callback's getAnimationDuration(recyclerView, 8, 0, 0).
        return new LPPlayQueueFragment.MyAdapter(getActivity(), (Cursor)cursor, itemTouchHelper,
                playbackService, deviceId, itemTouchCallback.getAnimationDuration(recyclerView, 8, 0, 0), playingItem);
    }

    @Override
    protected void initRecyclerView() {
        // Must run before onPause or handleLoadFinished, both of which use layoutManager.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyView = view.findViewById(R.id.empty_view);

        SongPalToolbar.setActivityTitleText(getActivity(), getString(R.string.play_queue_title));
    }

    @Subscribe
    @Override
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        super.onSongPalServicesBound(event);

        // Stops when the playback service or view helper is missing, leaving playingItem unset.
        if (playbackService == null || viewHelper == null) {
            return;
        }
        // The callback pushes the current track id to the adapter whenever PlayingItem runs it,
        // and does nothing before an adapter exists.
        playingItem = new PlayingItem(playbackService, new Runnable() {
            @Override
            public void run() {
                if (getAdapter() != null) {
                    getAdapter().setCurrentTrackId(playingItem.getTrackId());
                }
            }
        });

        // Mobile contents are prepared only in the mode where row taps open items instead of
        // playing them.
        boolean requestMobileContent = !viewHelper.isLocalPlaybackAvailable() && !viewHelper.isBtAudioLocalPlayer();
        if (requestMobileContent) {
            prepareMobileContents();
        }
    }

    @Override
    public Loader createLoader(int id, final Bundle args) {
        // The id and args are not used; the loader queries play queue tracks with trackColumns.
        Loader loader = TrackListFactory.playQueueTracks(trackColumns).createLoader(getContext());
        return loader;
    }

    @Override
    public void handleLoadFinished(Loader loader, Object data) {
        // Non-cursor results are dropped before the base class sees them.
        if (!(data instanceof Cursor)) return;
        super.handleLoadFinished(loader, data);

        final Bundle bundle = getArguments();
        // Scroll is restored only for the first cursor: to the saved position if onPause has run,
        // otherwise to the service's current play item index.
        if (scrollRestorePending) {
            if (bundle.getBoolean("KEY_ROTATED", false)) {
                layoutManager.scrollToPositionWithOffset(bundle.getInt("KEY_LIST_POSITION"), bundle.getInt("KEY_LIST_OFFSET"));
            } else if (playbackService != null) {
                recyclerView.scrollToPosition(playbackService.getPlayItemListIndex());
            }
            scrollRestorePending = false;
        }

        // The playing id is set before swapCursor so the rebind from the new cursor already
        // highlights it.
        if (playingItem != null) {
            getAdapter().setCurrentTrackId(playingItem.getTrackId());
        }
        getAdapter().swapCursor((Cursor) data);

        // The empty view is shown only when the new cursor has no rows.
        if (getAdapter().getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

}
