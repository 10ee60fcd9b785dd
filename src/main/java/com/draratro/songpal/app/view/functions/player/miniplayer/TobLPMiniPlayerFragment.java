/*
 * Shows a compact local-player bar that mirrors the playback service's current track, progress and
 * play state, and passes taps on to the service or to other screens. The device id and source come
 * from the arguments that newInstance builds. The services arrive later through a bus connection
 * event, which registers the playback listener, creates the lap timer and posts a UI sync. Track
 * info flows from applyTrackInfo into an async cover art load, and its callback sets the text,
 * clears the selecting flag and posts a meta-info change. A play-item selection arms a one-shot
 * latch, so the refresh after a duration callback waits on a background thread until releaseLatch
 * is called.
 */
package com.draratro.songpal.app.view.functions.player.miniplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LocalPlayerLogHelper;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.TargetLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.LPFullPlayerCloseEvent;
import com.draratro.songpal.app.eventbus.event.LPPlayItemSelectEvent;
import com.draratro.songpal.app.eventbus.event.MiniPlayerChange;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlEventName;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlayerState;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.j2objc.device.DeviceEntry;
import com.draratro.songpal.app.j2objc.information.param.sourcechange.SrcFuncType;
import com.draratro.songpal.app.j2objc.tandem.features.sourcechange.SrcChangeStateSender;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.view.functions.ParcelableFunctionSource;
import com.draratro.songpal.app.view.functions.localplayer.LPLapTimeController;
import com.draratro.songpal.app.view.functions.localplayer.LPUtils;
import com.draratro.songpal.app.view.functions.localplayer.widget.LPImageSwitcher;
import com.draratro.songpal.app.view.functions.player.MiniPlayerAction;
import com.draratro.songpal.app.view.functions.player.volume.TobSingleVolumeControlDialogFragment;
import com.draratro.songpal.app.view.functions.player.widget.MarqueeTextView;
import com.draratro.songpal.app.view.functions.player.widget.PlayPauseButton;
import com.draratro.songpal.databinding.LocalMiniplayerLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.mediadb.medialib.CoverArtFilter;
import com.draratro.songpal.localplayer.mediadb.medialib.CoverArtLoader;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.IPlaybackListener;
import com.draratro.songpal.localplayer.playbackservice.PlayItemInfo;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.util.AndroidThread;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * MiniPlayer Fragment.
 */
public class TobLPMiniPlayerFragment extends Fragment {
    private static final String logTag = TobLPMiniPlayerFragment.class.getSimpleName();

    /**
     * Bundle key under which newInstance stores the device UUID; onCreate reads the same key from
     * the arguments and, as a fallback, from saved state.
     */
    private static final String KEY_TARGET_UUID = "KEY_TARGET_UUID";

    /**
     * Listener for mini player state changes.
     */
    public interface StateListener {
        void onStateChanged();
    }
    // binding
    private LocalMiniplayerLayoutBinding binding;
    // Playback resources
    private FoundationService foundationService;
    /**
     * Set only in onSongPalServicesBound and null until then; most handlers return early while it
     * is null.
     */
    private PlaybackService playbackService;
    /**
     * Resolved from foundationService for deviceId; its state drives the source switch on play and
     * the volume button visibility.
     */
    private DeviceEntry deviceEntry;
    private DeviceId deviceId;
    private FunctionSource source;
    private TargetLog targetLog;
    /**
     * Snapshot of the current item, replaced on each applyTrackInfo and read later by the cover
     * art callback for title and artist.
     */
    private PlayItemInfo playItemInfo;
    // UI update management
    private int position;
    /**
     * Created on service binding; its ticks drive progress updates while playing.
     */
    private LPLapTimeController lapTimeController;
    /**
     * One-shot gate, armed by onPlayItemSelect, counted down by releaseLatch, and cleared after
     * the background wait in awaitLatchThenRefresh.
     */
    private CountDownLatch latch;
    /**
     * Direction used to pick jacket and text animations; DEFAULT makes setTrackText swap text
     * without animation.
     */
    private LPImageSwitcher.TrackChangePosition trackChangePosition;
    /**
     * True from a selected play-item event until the next cover art callback has updated the text.
     */
    private final AtomicBoolean playItemSelecting = new AtomicBoolean();

    /**
     * Handles playback events and refreshes the mini player UI state.
     */
    private final IPlaybackListener playbackListener = new IPlaybackListener() {

        @Override
        public void onPosition(int position) {
            // No-op
        }

        @Override
        public void onDuration(int duration) {
            // The incoming value is compared with the stored position: greater marks NEXT, smaller
            // marks PREV, and equal leaves both direction and position untouched. For example,
            // position 3 and duration 180000 gives NEXT and position 180000.
            if (duration > TobLPMiniPlayerFragment.this.position) {
                trackChangePosition = LPImageSwitcher.TrackChangePosition.NEXT;
                TobLPMiniPlayerFragment.this.position = duration;
            } else if (duration < TobLPMiniPlayerFragment.this.position) {
                trackChangePosition = LPImageSwitcher.TrackChangePosition.PREV;
                TobLPMiniPlayerFragment.this.position = duration;
            }
            // Runs off the main thread because awaitLatchThenRefresh may block on the latch.
            AndroidThread.getInstance().runInBackground(this::awaitLatchThenRefresh);
        }

        @Override
        public void onPlayStateChanged(Const.PlayState playState) {
            // Timer, button and visibility all follow the new state; states other than PLAYING and
            // PAUSED leave the timer and button unchanged.
            updateLapTimer(playState);
            updatePlayPauseButton(playState);
            updateVisibility();
        }

        @Override
        public void onPause() {
            // No-op.
        }

        @Override
        public void onStop() {
            // No-op
        }

        @Override
        public void onSeekComplete() {
            // No-op
        }

        @Override
        public void onRangeChanged(Const.PlaybackRange range) {
            // No-op
        }

        @Override
        public void onModeChanged(Const.RepeatMode repeatMode, Const.ShuffleMode shuffleMode) {
            // No-op
        }

        @Override
        public void onEqPreset(Const.EqPreset eqPreset) {
            // No-op
        }

        @Override
        public void onChannelMap(int[] channelMap) {
            // No-op
        }

        @Override
        public void onError(Const.Error error) {
            // No-op
        }

        private void refreshTrackInfoIfActive() {
            // Skipped when the fragment is not resumed; onResume calls applyTrackInfo itself, so a
            // later resume catches up.
            if (!isResumed()) {
                return;
            }
            applyTrackInfo();
        }

        @Override
        public void onOutputChanged(Const.Output output) {
            // Output changes only re-evaluate which buttons are visible.
            updateVisibility();
        }

        /**
         * Waits for pending track change before refreshing UI.
         */
        private void awaitLatchThenRefresh() {
            // With no pending selection the refresh proceeds at once; otherwise this thread blocks
            // until releaseLatch counts down, or until it is interrupted, in which case it logs
            // and carries on.
            if (latch != null) {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    SpLog.warn(logTag, e.getMessage());
                }
            }
            // Cleared so that later duration callbacks skip the wait until another selection arms
            // a new latch.
            latch = null;
            // The view update has to return to the main thread.
            AndroidThread.getInstance().runOnUiThread(this::refreshTrackInfoIfActive);
        }


    };

    /**
     * Gets the cover art size in pixels for the current display density.
     */
    private int getJacketSize() {
        // Result is the resource dimension times the display density, truncated to int; 40.0 at
        // density 3.0 gives 120. It is used for both the width and the height of the requested
        // cover art.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float jacketSizeDp = getResources().getDimension(R.dimen.f0);
        return (int) (jacketSizeDp * metrics.density);
    }

    /**
     * Creates a new fragment instance for the given device and source.
     *
     * @param deviceId Device identifier.
     * @param source   Source screen.
     */
    public static TobLPMiniPlayerFragment newInstance(DeviceId deviceId, FunctionSource source) {
        // The UUID goes in as a Serializable and the source is wrapped in a Parcelable, so both
        // survive fragment recreation through the arguments bundle; deviceId must be non-null
        // here.
        TobLPMiniPlayerFragment fragment = new TobLPMiniPlayerFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_TARGET_UUID, deviceId.getUuid());
        // "ScreenID" is the key onCreate reads back into source.
        args.putParcelable("ScreenID", new ParcelableFunctionSource(source));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Anything under the key that is not a UUID is ignored and leaves deviceId null.
            Serializable uuid = getArguments().getSerializable(KEY_TARGET_UUID);
            if (uuid instanceof UUID) {
                deviceId = DeviceId.of((UUID) uuid);
            }
            source = getArguments().getParcelable("ScreenID");
        }
        // Saved state is consulted only when the arguments gave no device id.
        if (deviceId == null && savedInstanceState != null) {
            Serializable uuid = savedInstanceState.getSerializable(KEY_TARGET_UUID);
            if (uuid instanceof UUID) {
                deviceId = DeviceId.of((UUID) uuid);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is kept until onDestroyView sets it to null, which is why every UI method
        // checks it first.
        binding = LocalMiniplayerLayoutBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        // Stops the timer if a controller exists; with none this is a no-op.
        updateLapTimer(Const.PlayState.PAUSED);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The timer is stopped and released before the view goes; the controller reference itself
        // stays set.
        if (lapTimeController != null) {
            lapTimeController.stopTimer();
            lapTimeController.release();
        }

        // Pairs with the register in onViewCreated, so bus events stop reaching this fragment once
        // its view is gone.
        BusProvider.getBus().unregister(this);

        if (playbackService != null) {
            LPUtils.removePlaybackListener(playbackService, playbackListener);
        }
        // With the binding dropped, later async callbacks such as cover art results, timer ticks
        // and bus events return early.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle restoration: sync UI with playback state

        trackChangePosition = LPImageSwitcher.TrackChangePosition.DEFAULT;
        // With the direction just reset to DEFAULT, this refresh shows the current track without
        // slide animations; it does nothing until the playback service is bound.
        applyTrackInfo();

        if(playbackService !=null){
            updateVisibility();
            // Logs the current play state each time the fragment resumes with a bound service.
            LocalPlayerLogHelper.logPlayerStateObtained(AlUtils.toPlayStateEventName(LPUtils.getPlayState(playbackService)), AlUtils.toPlayerStateReceive(LPUtils.getPlayState(playbackService)));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // View state initialization

        BusProvider.getBus().register(this);
        // Registration happens before this check, so the fragment stays on the bus even without a
        // binding, and onDestroyView unregisters it either way.
        if (binding == null) {
            return;
        }
        binding.jacketSwitcher.setPlayerType(LPImageSwitcher.PlayerType.MINIPLAYER);
        setupSwitcherFactories();
        // The whole player area opens the full player, not just the jacket.
        binding.playerArea.setOnClickListener(this::onJacketClicked);
        binding.playPauseButton.setOnClickListener(this::onPlayPauseClicked);
        binding.nextButton.setOnClickListener(this::onNextClicked);
        binding.previousButton.setOnClickListener(this::onPreviousClicked);
        binding.volumeButton.setOnClickListener(this::onVolumeClicked);
    }

    /**
     * Initializes track/artist text animation switchers.
     */
    private void setupSwitcherFactories() {
        if (binding == null) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        // Each factory builds a full-width, start-aligned marquee text view hidden from
        // accessibility; the combined text is announced instead through trackInfoArea's content
        // description, set in setTrackText.
        ViewSwitcher.ViewFactory artistFactory = () -> {
            MarqueeTextView artistTextView = new MarqueeTextView(context);
            artistTextView.setTextAppearance(context, R.style.c);
            FrameLayout.LayoutParams tvlp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            tvlp.gravity = Gravity.START;
            artistTextView.setLayoutParams(tvlp);
            artistTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            return artistTextView;
        };
        ViewSwitcher.ViewFactory trackFactory = () -> {
            MarqueeTextView textView = new MarqueeTextView(context);
            textView.setTextAppearance(context, R.style.b);
            FrameLayout.LayoutParams tvlp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            tvlp.gravity = Gravity.START;
            textView.setLayoutParams(tvlp);
            textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            return textView;
        };
        binding.titleSwitcher.setFactory(artistFactory);
        binding.artistSwitcher.setFactory(trackFactory);

    }

    /**
     * Updates the progress bar with the current playback position.
     */
    private void updateProgress() {
        if (!isResumed() || binding == null || playbackService == null) {
            return;
        }
        // Position is in milliseconds and the bar counts whole seconds, so 95500 ms sets progress
        // 95.
        binding.progressBar.setProgress(LPUtils.getCurrentPosition(playbackService) / 1000);
    }

    /**
     * Schedules a progress update on the UI thread.
     */
    private void scheduleProgressUpdate() {
        // The lap timer's listener calls this, and posting keeps the view update on the main
        // thread whichever thread the tick arrives on.
        AndroidThread.getInstance().runOnUiThread(this::updateProgress);
    }

    /**
     * Loads cover art asynchronously for the current track.
     */
    private void loadCoverArt() {
        if (binding == null || playItemInfo == null) {
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        // Cover art is requested square, jacketSize on each side, for the current item's sourceId,
        // and the result is delivered to onCoverArtLoaded.
        final CoverArtLoader coverartloader = CoverArtLoader.getInstance();
        int jacketSize = getJacketSize();
        coverartloader.loadAsync(context, CoverArtFilter.forTrackId(playItemInfo.sourceId),
                jacketSize, jacketSize, this::onCoverArtLoaded);
    }

    /**
     * Called when cover art is loaded. Updates UI based on result.
     */
    private void onCoverArtLoaded(CoverArtFilter filter, Bitmap bitmap) {
        // The load can finish after the fragment has left its activity or lost its view, and the
        // result is dropped in that case.
        if (isDetached() || getActivity() == null || binding == null) {
            return;
        }

        if (bitmap != null) {
            // A null bitmap is also passed to the switcher, with the same direction.
            binding.jacketSwitcher.setJacketBitmap(trackChangePosition, bitmap);
        } else {
            binding.jacketSwitcher.setJacketBitmap(trackChangePosition, null);
        }
        // Ensure UI reflects latest metadata even when artwork is missing.
        setTrackText(
                TextUtils.isEmpty(playItemInfo.title) ? getResources().getText(R.string.sj) : playItemInfo.title,
                TextUtils.isEmpty(playItemInfo.artist) ? getResources().getText(R.string.qj) : playItemInfo.artist);
        // The selection counts as finished only after the new text is in place.
        playItemSelecting.set(false);
        // Posted each time metadata is shown, so listeners can react to the new track.
        BusProvider.getBus().post(new MiniPlayerChange(
                MiniPlayerAction.UPDATE_META_INFO,
                false
        ));
    }

    /**
     * Aligns UI with the current playback state.
     */
    private void syncPlaybackState() {
        if (!isResumed()) {
            return;
        }
        applyTrackInfo();
        // Any state other than playing is shown as paused; the timer is started only when playing
        // and is not stopped here.
        if (LPUtils.isPlaying(playbackService)) {
            updateLapTimer(Const.PlayState.PLAYING);
            updatePlayPauseButton(Const.PlayState.PLAYING);
        } else {
            updatePlayPauseButton(Const.PlayState.PAUSED);
        }
    }

    // === UI event handlers ===

    /**
     * Opens full player when jacket is tapped.
     */
    private void onJacketClicked(View view) {
        LocalPlayerLogHelper.logClick(
                AlUiPart.MINI_PLAYER_SHORTCUT_TO_PLAY,
                AlEventName.SELECTED_MINI_PLAYER_PLAYER
        );

        // Taps are ignored while the play/pause button is animating.
        if (binding.playPauseButton.isAnimating()) {
            return;
        }
        Bundle extras = new Bundle();
        // The extras mark the full player as an overlay and name this class as the current player;
        // the current jacket bitmap travels with the event.
        extras.putBoolean("key_lp_fullplayer_overlay", true);
        extras.putString(
                "KEY_TO_CURRENT_PLAYER",
                TobLPMiniPlayerFragment.class.getName()
        );
        BusProvider.getBus().post(new ScreenTransitionEvent(
                source,
                extras,
                binding.jacketSwitcher.getCurrentJacketBitmap()
        ));
    }

    /**
     * Toggles play/pause on the playback service.
     */
    private void onPlayPauseClicked(View view) {
        if (playbackService == null) {
            return;
        }
        // The state is read before toggling, so "not playing" means this tap starts playback.
        if (!LPUtils.isPlaying(playbackService)) {
            LocalPlayerLogHelper.logClick(
                    AlUiPart.PLAYER_MINI_PLAYER_PLAY,
                    AlEventName.SELECTED_PLAY_ON_MINI_PLAYER_PLAYER
            );
            LocalPlayerLogHelper.logPlayerStateChanging(
                    AlEventName.PLAY_PLAYER,
                    AlPlayerState.Changing.PLAY
            );

            // Copied to a local so the null checks and the later use see the same entry.
            final DeviceEntry dev = deviceEntry;
            if (dev != null && dev.getState() != null) {
                final SrcChangeStateSender srcChT = dev.getState().getSrcChangeStateSender();
                // Before starting, the device is asked to switch to a Bluetooth audio source,
                // preferring classic, then BLE single-stream, then BLE multi-stream. If none is
                // supported, only a warning is logged and playback still toggles.
                if (srcChT.getSupportedSrcTypes().contains(SrcFuncType.BT_AUDIO_CLASSIC)) {
                    srcChT.sendSrcChange(SrcFuncType.BT_AUDIO_CLASSIC);
                } else if (srcChT.getSupportedSrcTypes().contains(SrcFuncType.BT_AUDIO_BLE_SINGLE_STREAM)) {
                    srcChT.sendSrcChange(SrcFuncType.BT_AUDIO_BLE_SINGLE_STREAM);
                } else if (srcChT.getSupportedSrcTypes().contains(SrcFuncType.BT_AUDIO_BLE_MULTI_STREAM)) {
                    srcChT.sendSrcChange(SrcFuncType.BT_AUDIO_BLE_MULTI_STREAM);
                } else {
                    SpLog.warn(logTag, "Does not support BT_AUDIO_CLASSIC or BT_AUDIO_BLE");
                }
            }

            if (foundationService != null) {
                // Sound effects are enabled only when the foundation service reports a connected
                // device.
                LPUtils.setSoundEffectEnabled(playbackService, foundationService.hasConnectedDevice());
            }
        } else {
            LocalPlayerLogHelper.logClick(
                    AlUiPart.PLAYER_MINI_PLAYER_PAUSE,
                    AlEventName.SELECTED_PAUSE_ON_MINI_PLAYER_PLAYER
            );
            LocalPlayerLogHelper.logPlayerStateChanging(
                    AlEventName.PAUSE_PLAYER,
                    AlPlayerState.Changing.PAUSE
            );
        }
        // Both branches end here; the visible button and the timer change later through
        // onPlayStateChanged.
        LPUtils.togglePause(playbackService);
    }

    /**
     * Moves to the next track.
     */
    private void onNextClicked(View view) {
        if (playbackService == null) {
            return;
        }
        // The direction is set before skipping, so the refresh that follows slides in the NEXT
        // direction.
        trackChangePosition = LPImageSwitcher.TrackChangePosition.NEXT;

        LocalPlayerLogHelper.logClick(
                AlUiPart.PLAYER_MINI_PLAYER_NEXT,
                AlEventName.SELECTED_NEXT_ON_MINI_PLAYER_PLAYER
        );
        LocalPlayerLogHelper.logPlayerStateChanging(
                AlEventName.NEXT_TRACK_PLAYER,
                AlPlayerState.Changing.NEXT_TRACK
        );
        LPUtils.next(playbackService);
    }

    /**
     * Moves to the previous track and resets progress.
     */
    private void onPreviousClicked(View view) {
        if (playbackService == null) {
            return;
        }

        trackChangePosition = LPImageSwitcher.TrackChangePosition.PREV;
        LocalPlayerLogHelper.logClick(
                AlUiPart.PLAYER_MINI_PLAYER_PREVIOUS,
                AlEventName.SELECTED_PREVIOUS_ON_MINI_PLAYER_PLAYER
        );
        LocalPlayerLogHelper.logPlayerStateChanging(
                AlEventName.PREVIOUS_TRACK_PLAYER,
                AlPlayerState.Changing.PREVIOUS_TRACK
        );
        LPUtils.previous(playbackService);
        // Progress is zeroed at once rather than waiting for the next timer tick.
        binding.progressBar.setProgress(0);
    }

    /**
     * Opens volume control dialog.
     */
    private void onVolumeClicked(View view) {
        if (deviceEntry == null) {
            return;
        }

        // The dialog is shown on this fragment's manager, with this fragment as its target and the
        // dialog's class name as the tag.
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }
        LoggerWrapper.logBranchUiPartClicked(deviceId, AlUiPart.MINI_PLAYER_VOLUME);
        TobSingleVolumeControlDialogFragment fragment = TobSingleVolumeControlDialogFragment.newInstance(deviceEntry.getSpec().getCapability());

        fragment.setTargetFragment(this, 0);
        fragment.show(fm, TobSingleVolumeControlDialogFragment.class.getName());
    }

    /**
     * Releases the pending track change latch to unblock refresh.
     */
    void releaseLatch() {
        // A no-op when no selection is pending; counting down to zero lets a blocked
        // awaitLatchThenRefresh continue.
        if (latch != null) {
            latch.countDown();
        }
    }

    /**
     * Returns whether a play item selection is in progress.
     */
    boolean isPlayItemSelecting() {
        // Read from elsewhere in the package; true between a selected play-item event and the next
        // cover art result.
        return playItemSelecting.get();
    }

    // === EventBus subscribers ===

    /**
     * Handles full player close event and resets progress.
     */
    @Subscribe
    public void onFullPlayerClose(LPFullPlayerCloseEvent event) {
        if (playbackService == null) {
            return;
        }
        if (binding == null) {
            return;
        }

        // Reset so that the next refresh after the full player closes is not animated; progress is
        // resynced in seconds from the service.
        trackChangePosition = LPImageSwitcher.TrackChangePosition.DEFAULT;
        binding.progressBar.setProgress(LPUtils.getCurrentPosition(playbackService) / 1000);
    }

    /**
     * Handles play item selection and sets up latch for the refresh flow.
     */
    @Subscribe
    public void onPlayItemSelect(LPPlayItemSelectEvent event) {
        // Unselected events change nothing; a selected one sets the flag that onCoverArtLoaded
        // later clears.
        if (event.isSelected()) {
            playItemSelecting.set(true);
            // Blocks the refresh after a track change until releaseLatch() is called.
            latch = new CountDownLatch(1);
        }
    }

    /**
     * Binds to the foundation and playback services once they are connected.
     */
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // Each step returns early if a piece is missing. The foundation service is kept even when
        // the device or playback service is absent, but the listener, timer and sync start only
        // once all of them are present.
        if (isDetached()) {
            return;
        }
        FoundationService service = event.getFoundationService();
        if (service == null) {
            return;
        }
        foundationService = service;
        if (deviceId == null) {
            return;
        }
        final DeviceEntry dev = foundationService.getDeviceEntry(deviceId);
        if (dev == null) {
            SpLog.warn(logTag, "DeviceEntry is null");
            return;
        }
        deviceEntry = dev;
        playbackService = event.getPlaybackService();

        if (playbackService == null) {
            return;
        }
        // Registered here and removed in onDestroyView.
        LPUtils.registerPlaybackListener(playbackService, playbackListener);

        // log
        AlEventName playStateEventName = AlUtils.toPlayStateEventName(LPUtils.getPlayState(playbackService));
        AlPlayerState.Receive playerState = AlUtils.toPlayerStateReceive(LPUtils.getPlayState(playbackService));
        // The list index becomes the starting value of position for onDuration's comparisons.
        position = LPUtils.getPlayItemListIndex(playbackService);
        // The play state is captured now but logged only after output logging has been
        // initialised, through the callback.
        LocalPlayerLogHelper.initOutput(LPUtils.getOutput(playbackService), () -> {
            LocalPlayerLogHelper.logPlayerStateObtained(playStateEventName, playerState);
        });

        // A new controller is created on every connection event that reaches this point.
        initLapTimer();

        // The event may arrive off the main thread, so the sync is posted to it.
        AndroidThread.getInstance().runOnUiThread(this::syncPlaybackState);
    }

    /**
     * Creates and wires the lap timer controller.
     */
    private void initLapTimer() {
        lapTimeController = new LPLapTimeController();
        lapTimeController.setListener(this::scheduleProgressUpdate);
    }

    // === UI state updates ===

    /**
     * Starts or stops lap timer updates for the given playback state.
     */
    private void updateLapTimer(Const.PlayState playState) {
        if (lapTimeController == null) {
            return;
        }

        // Other states leave the timer as it is.
        switch (playState) {
            case PLAYING:
                lapTimeController.startTimer();
                break;
            case PAUSED:
                lapTimeController.stopTimer();
                break;
            default:
                break;
        }
    }

    /**
     * Updates view visibility based on capabilities and orientation.
     */
    private void updateVisibility() {
        if (binding == null) {
            return;
        }
        if (deviceEntry == null || deviceEntry.getState() == null) {
            return;
        }
        // The volume button shows only when the device has some volume control; in that case
        // previous is kept only in landscape, otherwise previous always shows. For example,
        // portrait with volume control shows volume and hides previous.
        if (deviceEntry.getState().getCapability().hasAnyVolumeControl()) {
            binding.volumeButton.setVisibility(View.VISIBLE);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                binding.previousButton.setVisibility(View.VISIBLE);
            } else {
                binding.previousButton.setVisibility(View.GONE);
            }
        } else {
            binding.volumeButton.setVisibility(View.GONE);
            binding.previousButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the play/pause button state.
     */
    private void updatePlayPauseButton(Const.PlayState playState) {
        if (binding == null) {
            return;
        }

        switch (playState) {
            case PLAYING:
                // The button shows the action of the next tap: pause while playing, play while
                // paused.
                binding.playPauseButton.setState(PlayPauseButton.State.PAUSE, true);
                break;
            case PAUSED:
                binding.playPauseButton.setState(PlayPauseButton.State.PLAY, true);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the current track info, updates the progress bar and starts async artwork loading.
     */
    private void applyTrackInfo() {
        if (binding == null || playbackService == null) {
            return;
        }

        // The item is re-read from the service on every call.
        playItemInfo = LPUtils.getCurrentPlayItemInfo(playbackService);
        // For an invalid item, NO_CONTENT is posted and nothing else is updated, including
        // progress and cover art.
        if (LPUtils.isInvalidPlayItem(playItemInfo)) {
            BusProvider.getBus().post(new MiniPlayerChange(
                    MiniPlayerAction.NO_CONTENT,
                    false
            ));
            return;
        }
        if (binding.progressBar != null) {
            // Both max and progress are in whole seconds; a 240000 ms duration gives max 240.
            binding.progressBar.setMax(playItemInfo.duration / 1000);
            binding.progressBar.setProgress(LPUtils.getCurrentPosition(playbackService) / 1000);
        }

        // The title and artist text are set later, in the cover art callback, not here.
        loadCoverArt();
    }

    /**
     * Updates the track text and triggers animations in the switchers.
     */
    private void setTrackText(CharSequence track, CharSequence artist) {
        if (binding == null) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }

        Animation inAnim = null;
        Animation outAnim = null;
        // NEXT and PREV use mirrored animation pairs; DEFAULT leaves both null, so setText swaps
        // without animation.
        if (trackChangePosition == LPImageSwitcher.TrackChangePosition.NEXT) {
            inAnim = AnimationUtils.loadAnimation(context, R.anim.s);
            outAnim = AnimationUtils.loadAnimation(context, R.anim.r);
        } else if (trackChangePosition == LPImageSwitcher.TrackChangePosition.PREV) {
            inAnim = AnimationUtils.loadAnimation(context, R.anim.q);
            outAnim = AnimationUtils.loadAnimation(context, R.anim.t);
        }

        binding.artistSwitcher.setInAnimation(inAnim);
        binding.artistSwitcher.setOutAnimation(outAnim);
        binding.titleSwitcher.setInAnimation(inAnim);
        binding.titleSwitcher.setOutAnimation(outAnim);

        binding.titleSwitcher.setText(track);
        binding.artistSwitcher.setText(artist);

        // Title and artist are joined without a separator to form the area's spoken description.
        binding.trackInfoArea.setContentDescription((track.toString() + artist.toString()));
    }
}
