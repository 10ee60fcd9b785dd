/*
 * Lists tracks from a media-library cursor and starts playback when a row is tapped. bindView
 * copies each row's ids into the row's ViewHolder, so taps and the row's menu button can act
 * without going back to the cursor. A tap either plays the track through PlaybackService or opens
 * it and then registers playerCallback with the view helper; both paths refresh playingItem and
 * redraw the list so the playing row is recolored. Subclasses supply the container id, parent id,
 * query type and screen. Content-menu, play-item-selection and keyword-search requests are posted
 * as events on the shared bus.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.content.Context;
import android.database.Cursor;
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LocalPlayerLogHelper;
import com.draratro.songpal.app.controller.player.DlnaPlayerActionCallback;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.LPContentMenuEvent;
import com.draratro.songpal.app.eventbus.event.LPKeywordSearchOpenEvent;
import com.draratro.songpal.app.eventbus.event.LPPlayItemSelectEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlEventName;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlayerState;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.protocol.upnp.MobileContentsProvider;
import com.draratro.songpal.app.storage.LPPreference;
import com.draratro.songpal.app.util.ActivityUtil;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo.TrackInfo;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.AllTrackList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackList;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.OpenResponse;
import com.draratro.songpal.localplayer.playbackservice.PlayItemInfo;
import com.draratro.songpal.localplayer.playbackservice.PlayItemQuery;
import com.draratro.songpal.localplayer.playbackservice.PlayResponse;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

/**
 * Track 一覧表示用 Fragment の共通実装。
 */
public abstract class LPBaseTrackBrowseFragment extends LPBaseListViewFragment {
    /** Tag for logging. */
    private static final String TAG = LPBaseTrackBrowseFragment.class.getSimpleName();

    /**
     * Projection set on every track list in createItemList. bindView looks up each of these names
     * with getColumnIndexOrThrow, so a name dropped here makes binding throw
     * IllegalArgumentException.
     */
    protected static final String[] TRACK_COLUMNS = {
            "_id",
            "media_id",
            "title",
            "artist",
            "effective_artist_id",
            "effective_album_id",
            "bitspersample",
            "samplingrate",
            "is_favorites"
    };

    /**
     * Registered with the view helper only after an open response arrives in openTrack. The
     * Runnable touches adapter views, so onError posts it to the main thread, and it null-checks
     * both fields because the list may already be gone.
     */
    private final DlnaPlayerActionCallback playerCallback = new DlnaPlayerActionCallback() {
        @Override
        public void onResult(int errorCode) {
            SpLog.debug(TAG, "onFail " + errorCode);
        }

        @Override
        public void onError() {
            SpLog.debug(TAG, "onSuccess");
            ActivityUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (playingItem != null) {
                        playingItem.refresh();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    /**
     * Together with the tapped row's trackId, these three hooks build the query for both the open
     * path and the play path.
     */
    protected abstract long getContainerId();

    protected abstract long getParentId();

    protected abstract PlayItemQuery.Type getQueryType();

    @Override
    public abstract AlScreen getScreen();

    protected String getTitle() {
        return getString(R.string.V2);
    }

    protected LPUtils.ViewType getViewType() {
        return LPUtils.ViewType.TRACK;
    }

    @Override
    protected int getLoaderId() {
        return 6;
    }

    @Override
    protected void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        super.onSongPalServicesBound(event);

        LPViewHelper viewHelper = this.viewHelper;
        // Nothing is done when there is no helper or when local or BT audio playback is available.
        // Only the open path, which runs when neither is available, needs the DMS, so the DMS is
        // checked only in that case.
        if (viewHelper == null || viewHelper.isLocalPlaybackAvailable() || viewHelper.isBtAudioLocalPlayer()) {
            return;
        }
        ensureContentsReady();
    }

    @Override
    protected CursorAdapter createAdapter() {
        // The adapter starts with no cursor, so it shows no rows until a cursor is supplied.
        return new LPTrackBrowseAdapter(getContext(), null, playbackService);
    }

    protected TrackList createTrackList() {
        return new AllTrackList();
    }

    @Override
    protected TrackList createItemList() {
        // Subclasses change which tracks are listed through createTrackList, but the projection is
        // always TRACK_COLUMNS.
        return createTrackList().setProjection(TRACK_COLUMNS);
    }

    protected LPContentMenuEvent createContentMenuEvent(long mediaId, long trackId, String title, long artistId, long albumId, boolean favorite) {
        // Adds this screen's title and view type to the row's ids and favorite flag.
        return LPContentMenuEvent.createSongMenu(deviceId, mediaId, trackId, title,
                getTitle(), artistId, albumId, getViewType(), favorite);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // position and id are ignored; the ids come from the ViewHolder stored as the row view's
        // tag.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onTrackClicked(view);
            }
        });
    }

    public void onTrackClicked(View view) {
        LPViewHelper viewHelper = this.viewHelper;
        if (viewHelper == null) {
            return;
        }

        // newView tags every row view from this adapter with a ViewHolder, so the cast holds for
        // clicks on list rows.
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        // Plays at once when local or BT audio playback is available; otherwise opens the track
        // and waits for the open response.
        if (viewHelper.isLocalPlaybackAvailable() || viewHelper.isBtAudioLocalPlayer()) {
            playTrack(viewHolder);
        } else {
            openTrack(viewHolder);
        }
    }

    /**
     * 選択された Track を OPEN する。
     *
     * @param viewHolder 選択された Track の View Holder.
     */
    private void openTrack(ViewHolder viewHolder) {
        PlaybackService playbackService = this.playbackService;
        if (playbackService == null) {
            return;
        }

        // Query built from the row's trackId and the subclass-supplied ids and type.
        PlayItemQuery baseQuery = LPUtils.buildQuery(viewHolder.trackId, getContainerId(), getParentId(), 0L, null, getQueryType());
        playbackService.open(
                baseQuery, new PlaybackService.OpenListener() {
                    @Override
                    public void onOpenResponse(OpenResponse openResponse) {
                        // The helper is read again inside the response, because the fragment may
                        // have lost it while the open was pending.
                        final LPViewHelper viewHelper = LPBaseTrackBrowseFragment.this.viewHelper;
                        if (viewHelper == null) {
                            return;
                        }

                        viewHelper.registerCallback(playerCallback);
                    }
                });
    }

    /**
     * 選択された Track を PLAY する。
     *
     * @param viewHolder 選択された Track の View Holder.
     */
    private void playTrack(ViewHolder viewHolder) {
        if (playbackService == null) {
            return;
        }

        // Runs before the play request, so the comparison uses the item that is current before the
        // new track replaces it.
        postPlayItemSelect(viewHolder.mediaId);

        LPViewHelper viewHelper = this.viewHelper;
        if (viewHelper != null) {
            viewHelper.connectBtAudio();
        }

        FoundationService fService = foundationService;
        if (fService != null) {
            // Sound effects are enabled only when FoundationService reports a connected device.
            LPUtils.setSoundEffectEnabled(playbackService, fService.hasConnectedDevice());
        }

        // May show a one-time notice before playback starts; it does not block the play request
        // below.
        showHiresRestrictionDialog(viewHolder.mediaId);

        LocalPlayerLogHelper.logPlayerStateChanging(AlEventName.PLAY_PLAYER, AlPlayerState.Changing.PLAY);
        LPUtils.playQueryWithListener(playbackService,
                viewHolder.trackId,
                getContainerId(),
                getParentId(),
                0,
                getQueryType(),
                new PlaybackService.PlayListener() {
                    @Override
                    public void onPlayResponse(PlayResponse playResponse) {
                        // Refreshing playingItem and redrawing lets isCurrentlyPlaying recolor the
                        // rows for the new track.
                        if (playingItem != null) {
                            playingItem.refresh();
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
        );
    }

    /**
     * 選択された Track が再生中の Track と異なるかを LPPlayItemSelectEvent で通知する。
     *
     * @param mediaId 選択された MediaId
     */
    private void postPlayItemSelect(long mediaId) {
        LPViewHelper viewHelper;
        if ((viewHelper = this.viewHelper) == null || playbackService == null) {
            return;
        }

        // No selection event is posted when DLNA is supported.
        if (viewHelper.isDlnaSupported()) {
            return;
        }

        // The event carries true when the tapped track differs from the current one or when
        // nothing is current. For example, current sourceId 42 and tapped mediaId 42 post false;
        // mediaId 43 posts true.
        PlayItemInfo playItemInfo = LPUtils.getCurrentPlayItemInfo(playbackService);
        if (playItemInfo != null) {
            BusProvider.getBus()
                    .post(new LPPlayItemSelectEvent(playItemInfo.sourceId != mediaId));
        } else {
            BusProvider.getBus()
                    .post(new LPPlayItemSelectEvent(true));
        }
    }

    /**
     * Track に対応した ViewHolder。
     */
    class ViewHolder {
        TextView titleView;
        TextView artistView;
        View menuButton;
        DeviceId deviceId;
        ImageView hiresBadge;

        long trackId;
        long mediaId;
        long artistId;
        long albumId;
        boolean favorite;

        public ViewHolder(View view, final DeviceId deviceId) {
            titleView = view.findViewById(R.id.Ld);
            artistView = view.findViewById(R.id.Cb);
            hiresBadge = view.findViewById(R.id.M5);

            menuButton = view.findViewById(R.id.p8);

            this.deviceId = deviceId;

            // The menu button uses the holder's current fields at click time, not the values from
            // when the listener was set.
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showContentMenu();
                }
            });
        }

        void showContentMenu() {
            // The title is read from the TextView, so a track without a title sends the
            // placeholder text that bindView put there.
            BusProvider.getBus()
                    .post(createContentMenuEvent(mediaId, trackId, titleView.getText().toString(),
                            artistId, albumId, favorite));
        }
    }

    /**
     * Track 用のAdapter 実装。
     */
    protected class LPTrackBrowseAdapter extends ResourceCursorAdapter {

        PlaybackService playbackService;
        protected Context context;

        protected LPTrackBrowseAdapter(Context context, Cursor cursor, PlaybackService playbackService) {
            super(context, R.layout.j3, cursor,
                    0 // need not AUTO_REQUERY
            );
            this.playbackService = playbackService;
            this.context = context;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            // The menu button's accessibility text is formatted from two string resources on every
            // bind.
            viewHolder.menuButton.setContentDescription(String.format(getString(R.string.J1), getString(R.string.zj)));
            viewHolder.trackId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            viewHolder.mediaId = cursor.getLong(cursor.getColumnIndexOrThrow("media_id"));
            viewHolder.artistId = cursor.getLong(cursor.getColumnIndexOrThrow("effective_artist_id"));
            viewHolder.albumId = cursor.getLong(cursor.getColumnIndexOrThrow("effective_album_id"));

            String content = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            // An empty or missing title falls back to a placeholder string; the artist is handled
            // the same way below.
            if (TextUtils.isEmpty(content)) {
                content = getString(R.string.sj);
            }
            viewHolder.titleView.setText(content);

            content = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
            if (TextUtils.isEmpty(content)) {
                content = getString(R.string.qj);
            }
            viewHolder.artistView.setText(content);

            // The playing row uses one color for both lines; other rows use separate title and
            // artist colors. Rows are recolored only on rebind, which is why playback callbacks
            // call notifyDataSetChanged.
            if (isCurrentlyPlaying(viewHolder)) {
                viewHolder.titleView.setTextColor(ContextCompat.getColor(this.context, R.color.j));
                viewHolder.artistView.setTextColor(ContextCompat.getColor(this.context, R.color.j));
            } else {
                viewHolder.titleView.setTextColor(ContextCompat.getColor(this.context, R.color.l));
                viewHolder.artistView.setTextColor(ContextCompat.getColor(this.context, R.color.m));
            }

            // The badge shows only when LPUtils.isSupportedFormat accepts the row's bit depth and
            // sampling rate; otherwise it is GONE and takes no space.
            boolean show_hires_flag = LPUtils.isSupportedFormat(
                    cursor.getInt(cursor.getColumnIndexOrThrow("bitspersample")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("samplingrate")));
            viewHolder.hiresBadge.setVisibility(show_hires_flag ? View.VISIBLE : View.GONE);

            // Any non-zero stored value counts as a favorite.
            if (cursor.getInt(cursor.getColumnIndexOrThrow("is_favorites")) != 0) {
                viewHolder.favorite = true;
            } else {
                viewHolder.favorite = false;
            }

            slideInIfAnimated(view);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            View result = super.newView(context, cursor, viewGroup);
            // The holder is attached once per inflated view; a recycled view keeps its holder and
            // its menu listener.
            result.setTag(new ViewHolder(result, deviceId));
            return result;
        }
    }

    protected boolean isCurrentlyPlaying(ViewHolder viewHolder) {
        // The row's mediaId is compared against the playing item's queue id; with no playing item,
        // no row is marked.
        return (playingItem != null &&
                viewHolder.mediaId == playingItem.getQueueId());
    }

    /**
     * DMS が起動していなければ停止してから起動し直す。
     */
    private void ensureContentsReady() {
        FoundationService foundationService = this.foundationService;
        if (foundationService != null) {
            MobileContentsProvider contentsProvider = foundationService.getContentsProvider();
            // The provider is stopped and then started only when the DMS is not running; a running
            // DMS is left alone.
            if (!contentsProvider.isDmsRunning()) {
                contentsProvider.stopDms();
                contentsProvider.startDms();
            }
        }
    }

    /**
     * Hi-res 制限のダイアログを表示する。
     *
     * @param mediaId 選択された Track の MediaId
     */
    private void showHiresRestrictionDialog(long mediaId) {
        // Skipped unless the fragment is resumed, attached to an activity and has a playback
        // service.
        if (!isResumed() || getActivity() == null) {
            return;
        }

        if (playbackService == null) {
            return;
        }

        // Once the dialog has been shown, the preference is set below, so later calls return here
        // and the dialog appears at most once while the preference stays set.
        if (LPPreference.isHiresRestricted()) {
            return;
        }

        TrackInfo info = (new TrackInfo.Creator(mediaId)).load(getActivity());
        // The dialog is shown only when track info loads and every condition holds: the format
        // passes isSupportedFormat, LDAC is on for local output, source direct is OFF, output is
        // LOCAL and crossfade is on. If any check fails, nothing is shown.
        if (info == null
                || !LPUtils.isSupportedFormat(info.getBitsPerSample(), info.getSamplingRate())
                || !LPUtils.isLdacOnLocalOutput(playbackService)
                || LPUtils.getSourceDirect(playbackService) != Const.SourceDirect.OFF
                || LPUtils.getOutput(playbackService) != Const.Output.LOCAL
                || !LPUtils.isCrossfadeOn(playbackService)) {
            return;
        }

        new OkDialogFragment.Builder(R.string.m7)
                .setType(OkDialogFragment.Type.HIRES_RESTRICTION)
                .build()
                .show(getActivity().getSupportFragmentManager(), OkDialogFragment.class.getName());

        LPPreference.setHiresRestriction(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflates the search menu only when the search item is not already present, so a repeated
        // call does not add it twice.
        if (menu.findItem(R.id.q) == null) {
            inflater.inflate(R.menu.d, menu);
        }
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item posts an open-search event for this device and claims the click; every
        // other item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.q:
                BusProvider.getBus().post(new LPKeywordSearchOpenEvent(deviceId));
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
