/*
 * Shows a full-screen local music player for one target device. A bus event delivers the
 * foundation and playback services, and the fragment then registers a playback listener. From then
 * on it keeps the seek bar, time labels, track texts, cover art, favorite button, repeat and
 * shuffle buttons and track counter in step with the playback service. Input from the control
 * view, the seek bar and the option menu goes to the playback service, or is posted on the bus so
 * other screens can open the queue, search, a content menu or a direct jump. With the overlay flag
 * set, the cover grows out of the jacket area on first layout and shrinks back before the back
 * stack is popped on close. Position, duration and a rotate flag are written into the arguments on
 * pause and read back when the view or fragment is rebuilt.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LocalPlayerLogHelper;
import com.draratro.songpal.app.actionlog.MultipleEventLogHandler;
import com.draratro.songpal.app.actionlog.TargetLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.LPContentMenuEvent;
import com.draratro.songpal.app.eventbus.event.LPDirectJumpEvent;
import com.draratro.songpal.app.eventbus.event.LPFullPlayerCloseEvent;
import com.draratro.songpal.app.eventbus.event.LPKeywordSearchOpenEvent;
import com.draratro.songpal.app.eventbus.event.LPPlayQueueOpenEvent;
import com.draratro.songpal.app.eventbus.event.LocalContentsFullPlayerCloseRequest;
import com.draratro.songpal.app.eventbus.event.LocalContentsFullPlayerClosedEvent;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlEventName;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlayerState;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlaylistOperation;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.j2objc.device.DeviceEntry;
import com.draratro.songpal.app.j2objc.information.param.sourcechange.SrcFuncType;
import com.draratro.songpal.app.j2objc.tandem.features.sourcechange.SrcChangeStateSender;
import com.draratro.songpal.app.model.player.Action;
import com.draratro.songpal.app.util.AccessibilityUtil;
import com.draratro.songpal.app.util.SnackBarUtil;
import com.draratro.songpal.app.util.TobDeviceUtil;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.functions.ScreenId;
import com.draratro.songpal.app.view.functions.localplayer.LPLapTimeController;
import com.draratro.songpal.app.view.functions.localplayer.LPUtils;
import com.draratro.songpal.app.view.functions.localplayer.widget.LPImageSwitcher;
import com.draratro.songpal.app.view.functions.player.volume.TobVolumeControlFunctionFragment;
import com.draratro.songpal.app.view.functions.player.widget.LocalPlayerControlView;
import com.draratro.songpal.databinding.LocalplayerFullplayerLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.mediadb.medialib.CoverArtFilter;
import com.draratro.songpal.localplayer.mediadb.medialib.CoverArtLoader;
import com.draratro.songpal.localplayer.mediadb.medialib.TrackUtil;
import com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo.TrackInfo;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.IPlaybackListener;
import com.draratro.songpal.localplayer.playbackservice.PlayItemInfo;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.util.AndroidThread;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.squareup.otto.Subscribe;

import java.util.UUID;

/**
 * Acting as a KeyConsumer lets back key presses reach consumeKey. As a LoggableScreen it reports
 * the full-player screen for action logs.
 */
public class TobLPFullPlayerFragment extends TobFullPlayerBaseFragment implements KeyConsumer, LoggableScreen {

    private static final String TAG = TobLPFullPlayerFragment.class.getSimpleName();

    /**
     * Target device, rebuilt from the UUID in the bundle by onCreate. It stays null when the
     * bundle has no UUID, and then showVolumeFragment does nothing.
     */
    private DeviceId deviceId;

    /**
     * Despite their play and pause names, these two drawables are used only on the favorite
     * button. The first is shown for a track already marked favorite and by resetPlayerViews; the
     * second is shown for a track that is not a favorite.
     */
    @DrawableRes
    private static final int ICON_PLAY_DRAWABLE = R.drawable.ic_favorite_on;
    @DrawableRes
    private static final int ICON_PAUSE_DRAWABLE = R.drawable.ic_favorite_off;

    /**
     * Position and duration are stored in whole seconds by onPause and read back by restoreState.
     */
    private static final String KEY_LP_POSITION = "lpCurrentTime";
    private static final String KEY_LP_DURATION_TIME = "lpDurationTime";
    /**
     * Set to true in the arguments by every onPause that has an item and a service. When onCreate
     * reads it back, the first-layout overlay animation is skipped.
     */
    private static final String KEY_ROTATE_SCREEN = "key_rotate_screen";
    /**
     * Holds the device UUID as a Serializable; it is written by newInstance and by
     * onSaveInstanceState.
     */
    private static final String KEY_TARGET_UUID = "KEY_TARGET_UUID";
    /**
     * Read only from the arguments, by hasOverlayFlag. This class never writes it, so the caller
     * must put it into the bundle to get the overlay open and close animations.
     */
    private static final String KEY_LP_FULLPLAYER_OVERLAY = "key_lp_fullplayer_overlay";

    /**
     * Each holder writes a time given in seconds into one bound view: the current position, the
     * track length, and the floating label shown while dragging or during fast-forward and rewind.
     */
    private final TimeViewHolder positionViewHolder = new TimeViewHolder();
    private final TimeViewHolder durationViewHolder = new TimeViewHolder();
    private final TimeViewHolder seekTimeViewHolder = new TimeViewHolder();


    /**
     * Item currently loaded by the playback service. It is replaced in bindService and whenever
     * onDuration sees a different item id. Its duration is in milliseconds and is divided by 1000
     * before it is shown.
     */
    private PlayItemInfo playItemInfo;
    /**
     * Both services stay null until onSongPalServicesBound receives them, so most methods below
     * return early until then.
     */
    private PlaybackService playbackService;
    private FoundationService foundationService;

    /**
     * Last known queue position. onDuration compares the value it receives with this one to choose
     * the direction of the text and cover change.
     */
    private int queueIndex;
    private boolean rotateScreen;
    /**
     * Set by consumeKey and cleared in onCreateView. Without the overlay flag, onDestroyView uses
     * it to open the browser screen after a back press.
     */
    private boolean backPressed;
    /**
     * Becomes true when the opening overlay animation ends, so the opening sequence is not started
     * a second time.
     */
    private boolean overlayHidden;
    /**
     * Assigned only by newInstance and never saved in a bundle. A fragment instance rebuilt by the
     * system therefore starts with no default jacket bitmap.
     */
    private Bitmap initialBitmap;

    /**
     * Pending cover-art request. It is kept so onDestroyView can cancel it, and it is cleared as
     * soon as the result arrives.
     */
    private CoverArtLoader.Ticket ticket;

    /**
     * Direction of the last track change. setTrackTexts uses it to pick the text animation, and it
     * is passed to the image switcher with each cover. onResume resets it to DEFAULT, so texts
     * change without animation until onDuration records a direction.
     */
    private LPImageSwitcher.TrackChangePosition trackChangePosition;
    /**
     * Timer whose listener calls startPositionUpdater to refresh the seek bar on the UI thread. It
     * runs while playing or seeking, and it is stopped on pause and while the user drags the seek
     * bar.
     */
    private LPLapTimeController lapTimeController;

    private DeviceEntry deviceEntry;
    private @Nullable TargetLog targetLog;

    /**
     * View references copied from the binding in onCreateView and set to null again in
     * onDestroyView.
     */
    RelativeLayout touchView;
    TextView artistText;
    TextView titleText;
    TextView marqueeText;
    LPImageSwitcher imageSwitcher;
    ImageView artworkView;
    LinearLayout controlsLayout;
    ImageButton actionButton;
    TextView statusText;
    View durationTime;
    View totalTime;
    View seekTimeArea;
    SeekBar seekBar;
    LocalPlayerControlView playerControl;
    TextView headerText;
    View jacketArea;
    View slideLayout;
    View buttonLayout;
    LinearLayout labelLayout;

    /**
     * The caller's bundle gets the device UUID and is then used as the arguments, so that same
     * object is modified and later holds the saved position as well. A null id or bundle throws
     * here. The bitmap is kept only in a field.
     */
    @NonNull
    public static TobLPFullPlayerFragment newInstance(DeviceId id, Bundle savedInstanceState, @NonNull Bitmap initialBitmap) {
        TobLPFullPlayerFragment fragment = new TobLPFullPlayerFragment();
        savedInstanceState.putSerializable(KEY_TARGET_UUID, id.getUuid());
        fragment.setArguments(savedInstanceState);
        fragment.initialBitmap = initialBitmap;
        return fragment;
    }

    /**
     * Options menu participation is turned on so onCreateOptionsMenu adds the search and queue
     * items.
     */
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Saved state takes precedence over the arguments when onCreate looks for the rotate flag
        // and the UUID. The overlay flag, position and duration are always read from the arguments
        // elsewhere.
        Bundle b = savedInstanceState;
        if (b == null) {
            b = getArguments();
        }
        if (b != null) {
            rotateScreen = b.getBoolean(KEY_ROTATE_SCREEN, false);
            // The instanceof check also fails when the key is missing or holds another type, and
            // deviceId then stays null.
            if(b.getSerializable(KEY_TARGET_UUID) instanceof UUID) {
                UUID uuid = (UUID) b.getSerializable(KEY_TARGET_UUID);
                deviceId = DeviceId.of(uuid);
            }
        }
    }

    /**
     * Each menu is inflated only when its item is not already present. Repeated calls, or an
     * activity that inflated the same menu, therefore do not add duplicates.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (menu.findItem(R.id.menu_keyword_search) == null) {
            inflater.inflate(R.menu.keyword_search_menu, menu);
        }
        if (menu.findItem(R.id.menu_play_queue) == null) {
            inflater.inflate(R.menu.play_queue_menu, menu);
        }
    }

    /**
     * Runs on the first global layout of the image switcher, when its size is known. It squares
     * the switcher and, for a fresh open with the overlay flag, grows the cover from the jacket
     * area and slides the controls in. It removes itself at the end so later layout passes skip
     * all of this.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // A layout pass arriving after onDestroyView has cleared the views returns here,
            // before the listener is removed.
            if (imageSwitcher == null) {
                return;
            }
            // Aspect 1 shrinks the longer side to the shorter one. For a 1080 by 1500 switcher the
            // height becomes 1080.
            fitAspect(imageSwitcher, 1f);
            // Skipped after a rotation, without the overlay flag, or once the opening animation
            // has finished.
            if (!rotateScreen && hasOverlayFlag() && !overlayHidden) {
                animateOverlay(true, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        overlayHidden = true;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                // The slide layout is hidden right after the slide starts. The start callback on
                // the slide's position animator is what makes it visible again.
                animateSlide(true);
                slideLayout.setVisibility(View.INVISIBLE);
            }
            imageSwitcher.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    };

    private LocalplayerFullplayerLayoutBinding binding;

    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAYER_FULL_PLAYER;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = LocalplayerFullplayerLayoutBinding.inflate(inflater,container,false);
        // A layout variant without the meta control area returns the bare root. In that case none
        // of the fields, listeners or player setup below are applied.
        if(binding.metaControlArea == null) {
            return binding.getRoot();
        }

        touchView = binding.touchView;
        artistText = binding.metaControlArea.playerTitleTextView1;
        titleText = binding.metaControlArea.playerTitleTextView3;
        marqueeText = binding.metaControlArea.playerTitleTextView2;
        imageSwitcher = binding.imageSwitcher;
        artworkView = binding.metaControlArea.iconView;
        actionButton = binding.metaControlArea.mediaOptionButton;
        controlsLayout = binding.metaControlArea.controlLayout;
        statusText = binding.metaControlArea.seekBarOverlayText;
        durationTime = binding.metaControlArea.durationTime.getRoot();
        totalTime = binding.metaControlArea.totalTime.getRoot();
        seekTimeArea = binding.seekTimeArea.getRoot();
        seekBar = binding.metaControlArea.seekBar;
        playerControl = binding.metaControlArea.playerControl;
        headerText = binding.headerText;
        jacketArea = binding.jacketArea;
        slideLayout = binding.slideLayout;
        buttonLayout = binding.metaControlArea.buttonLayout;
        labelLayout = binding.metaControlArea.metaInfoLayout;

        // The time holders bind to the included time views. Only the position and total time
        // labels get spoken descriptions; the seek label gets none.
        positionViewHolder.bind(durationTime);
        positionViewHolder.setDescription(getString(R.string.current_time_description));

        durationViewHolder.bind(totalTime);
        durationViewHolder.setDescription(getString(R.string.total_time_description));

        seekTimeViewHolder.bind(seekTimeArea);

        // The passed bitmap is shown until the real cover art loads. The layout listener then does
        // the first-layout sizing and overlay animation.
        imageSwitcher.setDefaultJacketBitmap(initialBitmap);
        imageSwitcher.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // The arguments carry any position and duration saved by an earlier onPause.
        setupPlayer(this.getArguments());
        // Each new view starts with no pending back press, so only a press during this view's
        // lifetime can lead to the browser.
        backPressed = false;

        // Registering as a key consumer routes back presses to consumeKey. The registration is
        // removed in onDestroyView only when the activity is not changing configuration.
        final FragmentActivity activity = this.getActivity();
        if (activity instanceof KeyProvider) {
            ((KeyProvider) activity).addKeyConsumer(this);
        }

        TobLPFullPlayerFragment handlerTimestamp = this;
        // Each timer tick posts a position refresh to the UI thread.
        lapTimeController = new LPLapTimeController();
        lapTimeController.setListener(() -> handlerTimestamp.startPositionUpdater());
        // Both the controls layout and the action button toggle the favorite state; the button
        // layout opens the track context menu.
        controlsLayout.setOnClickListener( v -> handlerTimestamp.onFavoriteClicked(v));
        actionButton.setOnClickListener( v -> handlerTimestamp.onFavoriteClickedButton(v));
        buttonLayout.setOnClickListener( v -> handlerTimestamp.onMenuClicked(v));

        return binding.getRoot();
    }

    private void onFavoriteClicked(final View v) {
        toggleFavorite();
    }

    private void onFavoriteClickedButton(final View v) {
        toggleFavorite();
    }

    private void onMenuClicked(final View v) {
        showContextMenu();
    }

    /**
     * Nothing is logged until onSongPalServicesBound has found the device entry.
     */
    private void logPlayerState(@NonNull AlEventName eventName, @NonNull AlPlayerState.Receive playerState) {
        if(deviceEntry == null) return;
        MultipleEventLogHandler.logScreen(this, TobDeviceUtil.getDevice(deviceEntry));
        LocalPlayerLogHelper.logPlayerStateObtained(eventName, playerState);
    }

    /**
     * The play state is captured now, and the log runs once initOutput has set the outputs. onStop
     * logs leaving the screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The services come from a bus event that may arrive after onStart, and then no player
        // state is logged for this start.
        if (playbackService != null) {
            final AlEventName eventName = AlUtils.toPlayStateEventName(LPUtils.getPlayState(playbackService));
            final AlPlayerState.Receive playerState = AlUtils.toPlayerStateReceive(LPUtils.getPlayState(playbackService));
            LocalPlayerLogHelper.initOutput(LPUtils.getOutput(playbackService), () -> logPlayerState(eventName, playerState));
        }
    }

    @Override
    public void onStop() {
        LocalPlayerLogHelper.logLeftScreen(this);
        super.onStop();
    }

    /**
     * The teardown runs only when an activity and a playback service are both present. Without a
     * playback service only the bus registration is released.
     */
    @Override
    public void onDestroyView() {

        if (getActivity() != null) {
            if(playbackService == null) {
                BusProvider.getBus().unregister(this);
                super.onDestroyView();
                return;
            }

            // Drops the switcher's default bitmap and cancels any pending cover load whose result
            // would otherwise reach cleared views.
            imageSwitcher.setDefaultJacketBitmap(null);
            if (ticket != null) {
                CoverArtLoader.getInstance().cancel(ticket);
            }
            // Removing the listener stops playback callbacks from reaching this fragment after its
            // views are nulled below.
            LPUtils.removePlaybackListener(playbackService, playbackListener);

            // On a configuration change the fragment is rebuilt. The close event, the browser
            // navigation and the key consumer removal therefore happen only on a real close.
            if (!getActivity().isChangingConfigurations()) {
                BusProvider.getBus().post(new LPFullPlayerCloseEvent());
                // Without the overlay, a back press leads to the local player browser. With the
                // overlay, closeOverlay pops the back stack itself when its animation ends.
                if (!hasOverlayFlag() && backPressed) {
                    openLocalPlayerBrowser();
                }

                final FragmentActivity activity = this.getActivity();
                if (activity instanceof KeyProvider) {
                    ((KeyProvider) activity).removeKeyConsumer(this);
                }
            }

            BusProvider.getBus().unregister(this);

            // The timer is stopped and released so no further ticks call startPositionUpdater.
            if(lapTimeController != null) {
                lapTimeController.stopTimer();
                lapTimeController.release();
            }

            this.touchView =null;
            this.artistText =null;
            this.titleText =null;
            this.marqueeText =null;
            this.imageSwitcher =null;
            this.artworkView =null;
            this.controlsLayout =null;
            this.actionButton =null;
            this.statusText =null;
            this.durationTime =null;
            this.totalTime =null;
            this.seekTimeArea =null;
            this.seekBar =null;
            this.playerControl =null;
            this.headerText =null;
            this.jacketArea =null;
            this.slideLayout =null;
            this.buttonLayout =null;
            this.labelLayout =null;
            // The holders drop their bound views as well, so the three fields declared final do
            // not keep the old layout alive.
            positionViewHolder.clear();
            durationViewHolder.clear();
            seekTimeViewHolder.clear();

            this.binding = null;
        }
        super.onDestroyView();
    }

    /**
     * Bus registration happens once the view exists. onSongPalServicesBound and close requests
     * then find the view fields set.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BusProvider.getBus().register(this);
        // bindControls uses playerControl and seekBar, which onCreateView assigned.
        bindControls();
    }

    /**
     * Prepares the full-player look of the switcher and controls. It then applies any position and
     * duration that onPause saved into the arguments.
     */
    private void setupPlayer(Bundle args) {
        imageSwitcher.setPlayerType(LPImageSwitcher.PlayerType.FULLPLAYER);
        showControlView();
        imageSwitcher.setVisibility(View.VISIBLE);
        totalTime.setVisibility(View.VISIBLE);
        buttonLayout.setContentDescription(String.format(getString(R.string.button_description_format),getString(R.string.more_menu)));

        // On a first open both keys are absent and getInt returns 0, so the seek bar starts at 0
        // of 0.
        if (args != null) {
            restoreState(args);
        }
    }

    /**
     * Duration is applied before position because SeekBar clamps progress to its current max. With
     * the default max of 100, a saved position of 150 seconds would otherwise be stored as 100.
     */
    private void restoreState(Bundle savedInstanceState) {
        final int position = savedInstanceState.getInt(KEY_LP_POSITION);
        final int duration = savedInstanceState.getInt(KEY_LP_DURATION_TIME);
        setDuration(duration);
        setPosition(position);
    }

    /**
     * Makes the control view visible; returns early when it is missing.
     */
    private void showControlView() {
        View v = playerControl;
        if (v == null) {
            return;
        }
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Queue and search requests go out on the bus with the device id, for other screens to open.
     * Any other item falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_play_queue) {
            BusProvider.getBus().post(new LPPlayQueueOpenEvent(deviceId));
            return true;
        }
        if (itemId == R.id.menu_keyword_search) {
            BusProvider.getBus().post(new LPKeywordSearchOpenEvent(deviceId));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The services arrive through the bus, and the method stops at the first missing piece. A
     * missing playback service leaves the listener unregistered, and a missing device entry or
     * state leaves the volume panel hidden. bindService runs before the device lookup, so the
     * playback UI works even when no device entry is found.
     */
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // A detached fragment ignores the event and keeps whatever services it already had.
        if(this.isDetached()) {
            return;
        }
        FoundationService tmpFoundationService = event.getFoundationService();
        if(tmpFoundationService == null) {
            return;
        }
        foundationService = tmpFoundationService;

        PlaybackService tmpPlaybackService = event.getPlaybackService();
        if(tmpPlaybackService == null) {
            return;
        }
        playbackService = tmpPlaybackService;

        bindService();

        if(deviceId == null) {
            SpLog.warn(TAG, "DeviceId is null");
        }
        DeviceEntry tmpDeviceEntry = foundationService.getDeviceEntry(deviceId);

        if (tmpDeviceEntry == null) {
            SpLog.warn(TAG, "DeviceEntry is null");
            return;
        }
        deviceEntry = tmpDeviceEntry;

        if (deviceEntry.getState() == null) {
            SpLog.warn(TAG, "DeviceState is null");
            return;
        }

        // The volume panel is added only for devices whose capability reports some form of volume
        // control.
        if (deviceEntry.getState().getCapability().hasAnyVolumeControl()) {
            showVolumeFragment();
        }
    }

    /**
     * The close request may be posted from any thread, and the animations must start on the UI
     * thread.
     */
    @Subscribe
    public void onLocalContentsFullPlayerClose(LocalContentsFullPlayerCloseRequest event) {
        AndroidThread.getInstance().runOnUiThread(() -> closeOverlay());
    }


    /**
     * The artist id comes from the track's database entry, while the album id comes from the
     * current play item.
     */
    private void onArtistClicked(TrackInfo trackInfo, View v) {
        long artistId = trackInfo.getArtistId();
        BusProvider.getBus().post(new LPDirectJumpEvent(deviceId, artistId, playItemInfo.albumId, LPDirectJumpEvent.JumpType.ARTIST));
    }

    /**
     * Called on the UI thread for each timer tick. It is skipped while not resumed, since the
     * views may be gone.
     */
    private void refreshPosition() {

        if(!isResumed() || playbackService == null) {
            return;
        }
        // The service reports milliseconds, and integer division truncates them to seconds: 125900
        // ms becomes 125.
        final int position = LPUtils.getCurrentPosition(playbackService) / 1000;
        setPosition(position);
        // Update seek position view
        if (LPUtils.isFfRewActive(playbackService)) {
            seekTimeViewHolder.updateTime(LPUtils.getCurrentPosition(playbackService) / 1000);
        }
    }

    /**
     * Used when there is no valid item. It empties the views and then reapplies the service's
     * repeat and shuffle modes. It is skipped when not resumed; onResume calls refreshPlayer
     * again, which brings it back here.
     */
    private void resetPlayerUi() {
        if (!isResumed()) {
            return;
        }
        resetPlayerViews();
        updateRepeatUi();
        updateShuffleUi();
    }

    /**
     * Brings the play button, modes, counter, favorite icon and cover in line with the service,
     * but only while resumed.
     */
    private void syncPlayerUi() {
        if (!isResumed()) {
            return;
        }
        updatePlayState();
        updateRepeatUi();
        updateShuffleUi();
        updateTrackUi();
    }

    private void onTrackStateChanged() {
    }

    /**
     * The load is posted to the switcher's message queue instead of running now. Its target size
     * is the switcher's width and height at the time the task runs.
     */
    private void loadJacketAsync() {
        final CoverArtLoader loader = CoverArtLoader.getInstance();
        TobLPFullPlayerFragment handler = this;
        imageSwitcher.post(() -> handler.loadJacketBitmap(loader));
    }

    /**
     * The checks run when the posted task executes, because the view or the item may have been
     * cleared since it was posted.
     */
    private void loadJacketBitmap(CoverArtLoader loader) {
        final Context context = getContext();
        if (imageSwitcher == null || playItemInfo == null || context == null) {
            return;
        }
        TobLPFullPlayerFragment handlerTimestamp = this;
        // The cache lookup is keyed by the track's source id. Its ticket is stored so
        // onDestroyView can cancel the load.
        ticket = loader.loadAsyncFromCache(context, CoverArtFilter.forTrackId(playItemInfo.sourceId),
                imageSwitcher.getWidth(), imageSwitcher.getHeight(), (coverArtFilter, bitmap) -> {
                    handlerTimestamp.onJacketLoaded(coverArtFilter, bitmap);
                });
    }

    /**
     * The texts are set here, after the cover arrives, so the cover and the texts switch together
     * using the same trackChangePosition. A null bitmap still replaces the old cover, leaving the
     * switcher empty instead of showing the previous track's art.
     */
    private void onJacketLoaded(CoverArtFilter coverArtFilter, @Nullable Bitmap bitmap) {
        this.ticket = null;

        // The result may arrive after the fragment has left its activity, and then nothing is
        // touched.
        if (isDetached() || getActivity() == null) {
            return;
        }

        if (bitmap != null) {
            imageSwitcher.setJacketBitmap(trackChangePosition, bitmap);
        } else {
            // Set empty bitmap to remove current jacket
            imageSwitcher.setJacketBitmap(trackChangePosition, null);
        }

        // The title goes to the marquee view and the album goes to the view held in titleText. An
        // empty artist or album is replaced by a placeholder string from resources.
        setTrackTexts(playItemInfo.title,
                TextUtils.isEmpty(playItemInfo.artist) ? getResources().getText(R.string.unknown_artist) : playItemInfo.artist,
                TextUtils.isEmpty(playItemInfo.album) ? getResources().getText(R.string.unknown_album) : playItemInfo.album);
    }

    /**
     * Puts the player into a no-track state: buttons disabled, counter 0/0, time labels hidden,
     * seek bar disabled, and the first favorite drawable shown.
     */
    private void resetPlayerViews() {
        playerControl.disableButtons();
        setTrackTexts(getString(R.string.no_track), "", "");
        imageSwitcher.setDefaultJacketBitmap(null);
        artworkView.setVisibility(View.INVISIBLE);
        statusText.setText(formatCount(0, 0));
        totalTime.setVisibility(View.GONE);
        durationTime.setVisibility(View.GONE);
        seekTimeArea.setVisibility(View.GONE);
        seekBar.setEnabled(false);

        actionButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),ICON_PLAY_DRAWABLE,null));
    }

    /**
     * The listener is registered before the current item is read, so a track change between the
     * two steps still reaches onDuration.
     */
    private void bindService() {
        if (playbackService == null) {
            return;
        }

        LPUtils.registerPlaybackListener(playbackService, playbackListener);
        playItemInfo = LPUtils.getCurrentPlayItemInfo(playbackService);
        onTrackStateChanged();

        // Records the current queue position as the baseline for the change direction in
        // onDuration.
        queueIndex = LPUtils.getPlayItemListIndex(playbackService);
        refreshPlayer();
    }

    /**
     * Called from bindService and onResume. Seek bar values are set directly, and the remaining
     * view updates are posted to the UI thread.
     */
    private void refreshPlayer() {
        if (playbackService == null) {
            return;
        }

        if (LPUtils.isInvalidPlayItem(playItemInfo)){
            TobLPFullPlayerFragment handlerTimestamp = this;
            AndroidThread.getInstance().runOnUiThread(() -> handlerTimestamp.resetPlayerUi());
        }else {
            // Duration is turned from milliseconds into seconds: 215500 ms becomes a max of 215.
            setDuration(playItemInfo.duration / 1000);
            setPosition(LPUtils.getCurrentPosition(playbackService)/1000);
            TobLPFullPlayerFragment handlerTimestamp = this;
            AndroidThread.getInstance().runOnUiThread(() -> handlerTimestamp.syncPlayerUi());
            // The timer is started only when the service is playing; otherwise the position stays
            // where it was set.
            if (LPUtils.isPlaying(playbackService)) {
                if(lapTimeController != null) {
                    lapTimeController.startTimer();
                }
            }
            updateTrackInfoClick();
        }
    }

    /*
     Update artist text click listener.
      */
    private void updateTrackInfoClick() {
        // Needs both the current item and an activity, since the track entry is loaded from the
        // database through the activity.
        if(playItemInfo == null) {
            return;
        }

        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        TrackInfo trackInfo = new TrackInfo.Creator(playItemInfo.sourceId).load(activity);
        if (trackInfo == null) {
            return;
        }

        final View.OnClickListener trackInfoClickListener = v -> onArtistClicked(trackInfo, v);
        Context context = getContext();
        // With TalkBack on, only the artist view receives the listener; otherwise the whole label
        // layout does.
        if(context != null && AccessibilityUtil.isTalkBackEnabled(context)) {
            artistText.setOnClickListener(trackInfoClickListener);
        } else {
            labelLayout.setOnClickListener(trackInfoClickListener);
        }

    }

    /**
     * The button shows PLAYING when isPlaying is true and PAUSED in every other case. The modes
     * are then reapplied from the service.
     */
    private void updatePlayState() {
        if (playbackService == null) return;

        if (LPUtils.isPlaying(playbackService)) {
            setPlayButtonState(Const.PlayState.PLAYING);
        } else {
            setPlayButtonState(Const.PlayState.PAUSED);
        }
        updateRepeatUi();
        updateShuffleUi();
    }

    /**
     * Called for each state change reported by the playback listener. Playing and fast-forward or
     * rewind states keep the timer running, and pause stops it.
     */
    private void updatePlayStateUi(Const.PlayState state) {
        if (playbackService == null || lapTimeController == null) return;

        switch (state) {
            case PLAYING:
                seekTimeArea.setVisibility(View.INVISIBLE);
                lapTimeController.startTimer();
                setPlayButtonState(state);
                break;
            case PAUSED:
                // Hide seek bar time label
                seekTimeArea.setVisibility(View.INVISIBLE);
                lapTimeController.stopTimer();
                setPlayButtonState(state);
                break;
            // Fast-forward and rewind states leave the play button unchanged. They show the
            // floating seek label with the same second value as the seek bar.
            case FF:
            case REW:
            case PAUSED_FF:
            case PAUSED_REW:
                // Show seek bar time label
                seekTimeArea.setVisibility(View.VISIBLE);
                // Update seek position view
                seekTimeViewHolder.updateTime(LPUtils.getCurrentPosition(playbackService) / 1000);
                setPosition(LPUtils.getCurrentPosition(playbackService)/1000);
                lapTimeController.startTimer();
                break;
        }
    }

    private void setPlayButtonState(Const.PlayState state) {
        playerControl.setPlayButtonState(state);
    }

    /**
     * Copies the service's repeat mode onto the control view.
     */
    private void updateRepeatUi() {
        if (playbackService == null) {
            return;
        }

        final Const.RepeatMode repeatMode = LPUtils.getRepeatMode(playbackService);
        playerControl.setRepeatMode(repeatMode);
    }

    /**
     * Copies the service's shuffle mode onto the control view.
     */
    private void updateShuffleUi() {
        if (playbackService == null) {
            return;
        }

        final Const.ShuffleMode mode = LPUtils.getShuffleMode(playbackService);
        playerControl.setShuffleMode(mode);
    }

    /**
     * Moves the switcher between the jacket area's rectangle and its own rectangle using only
     * scale and translation, so its layout never changes. Scaling turns about the view centre,
     * which is why the offsets are taken between centres. Example: a 200 by 200 area centred at
     * (300, 400) and a 1000 by 1000 cover centred at (540, 900) give a start scale of 0.2 and an
     * offset of (-240, -500). Opening animates to 1 and 0; closing animates the other way.
     */
    private boolean animateOverlay(boolean forStart, Animator.AnimatorListener listener) {
        // Returns false without animating when there is no cover bitmap or a view is gone.
        // closeOverlay passes that false on to consumeKey.
        if (imageSwitcher == null
                || imageSwitcher.getCurrentJacketBitmap() == null
                || jacketArea == null) {
            return false;
        }

        Bitmap iconBitmap = imageSwitcher.getCurrentJacketBitmap();

        // visible frame of jacket area
        Rect iconFromRect = getVisibleRect(jacketArea, iconBitmap);

        // visible frame of jacket view
        Rect iconToRect = getVisibleRect(imageSwitcher, iconBitmap);

        float iconStartScaleX = forStart ? (float)iconFromRect.width() / iconToRect.width() : 1;
        float iconStartScaleY = forStart ? (float)iconFromRect.height() / iconToRect.height() : 1;
        float iconEndScaleX = forStart ? 1 : (float)iconFromRect.width() / iconToRect.width();
        float iconEndScaleY = forStart ? 1 : (float)iconFromRect.height() / iconToRect.height();

        float iconStartOffsetX = forStart ? iconFromRect.centerX() - iconToRect.centerX() : 0;
        float iconStartOffsetY = forStart ? iconFromRect.centerY() - iconToRect.centerY() : 0;
        float iconEndOffsetX = forStart ? 0 : iconFromRect.centerX() - iconToRect.centerX();
        float iconEndOffsetY = forStart ? 0 : iconFromRect.centerY() - iconToRect.centerY();

        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(imageSwitcher, "scaleX", iconStartScaleX, iconEndScaleX),
                ObjectAnimator.ofFloat(imageSwitcher, "scaleY", iconStartScaleY, iconEndScaleY),
                ObjectAnimator.ofFloat(imageSwitcher, "translationX", iconStartOffsetX, iconEndOffsetX),
                ObjectAnimator.ofFloat(imageSwitcher, "translationY", iconStartOffsetY, iconEndOffsetY)
        );

        // Closing waits 100 ms so the 180 ms slide-out is already under way when the cover
        // shrinks.
        set.setDuration(220);

        if(!forStart) {
            set.setStartDelay(100);
        }

        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
        return true;
    }

    /**
     * Returns the part of the view's on-screen rectangle that the bitmap covers when it is scaled
     * to fit and centred. A 1000 by 600 view with a square bitmap gives a visible width of 600, so
     * 200 is trimmed from each side. With equal ratios the whole rectangle is returned.
     */
    private Rect getVisibleRect(View view, Bitmap bitmap) {
        final float viewRatio = (float) view.getWidth() / view.getHeight();
        final float bitmapRatio = (float) bitmap.getWidth() / bitmap.getHeight();

        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);

        if (viewRatio > bitmapRatio) {
            float visibleWidth = view.getHeight() * bitmapRatio;
            float offset = (view.getWidth() - visibleWidth) / 2;
            return new Rect(rect.left + (int)offset, rect.top, rect.right - (int)offset, rect.bottom);
        } else if (viewRatio < bitmapRatio) {
            float visibleHeight = view.getWidth() / bitmapRatio;
            float offset = (view.getHeight() - visibleHeight) / 2;
            return new Rect(rect.left, rect.top + (int)offset, rect.right, rect.bottom - (int)offset);
        }

        return rect;
    }

    /**
     * Opening moves the slide layout up from 250 px below its place to its place while fading it
     * in; closing does the reverse. Each run takes 180 ms, and only opening waits 80 ms first.
     * Visibility is changed in the position animator's callbacks: shown when the opening starts,
     * hidden when the closing ends.
     */
    private void animateSlide(boolean isForStart) {
        if (slideLayout == null) {
            return;
        }

        float positionFrom = isForStart ? 250 : 0;
        float positionTo = isForStart ? 0 : 250;
        float alphaFrom = isForStart ? 0 : 1;
        float alphaTo = isForStart ? 1 : 0;

        AnimatorSet set = new AnimatorSet();
        ObjectAnimator positionAnimator = ObjectAnimator.ofFloat(slideLayout, "translationY", positionFrom, positionTo);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(slideLayout, "alpha", alphaFrom, alphaTo);

        set.setDuration(180);
        if(isForStart) {
            set.setStartDelay(80);
        }
        positionAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The null checks cover an animation that is still running after onDestroyView has
                // cleared the view fields.
                if (isForStart && slideLayout != null) {
                    slideLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isForStart && slideLayout != null) {
                    slideLayout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.playTogether(positionAnimator, alphaAnimator);
        set.start();
    }

    /**
     * Starts the slide-out and the cover shrink together. The back stack is popped when the cover
     * animation ends, and only if the fragment is still resumed. The closed event is posted in
     * either case. If animateOverlay returns false, neither happens and false is returned.
     */
    private boolean closeOverlay() {
        animateSlide(false);
        return animateOverlay(false, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (getActivity() != null && isResumed()) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                BusProvider.getBus().post(new LocalContentsFullPlayerClosedEvent());
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * A long press starts fast-forward or rewind, and onControlTouch stops it when the finger
     * lifts. Both the click and the state change are logged before the service is called.
     */
    private void onControlLongClick(View v, Action action) {
        if(playbackService == null) {
            return;
        }
        switch (action) {
            case FAST_FWD:
                LocalPlayerLogHelper.logClick(AlUiPart.PLAYER_FULL_PLAYER_GO_FORWARD, AlEventName.SELECTED_GO_FORWARD_PLAYER);
                LocalPlayerLogHelper.logPlayerStateChanging(AlEventName.GO_FORWARD_PLAYER, AlPlayerState.Changing.GO_FORWARD);
                LPUtils.startFastForward(playbackService);
                break;
            case FAST_RWD:
                LocalPlayerLogHelper.logClick(AlUiPart.PLAYER_FULL_PLAYER_GO_BACK, AlEventName.SELECTED_GO_BACK_PLAYER);
                LocalPlayerLogHelper.logPlayerStateChanging(AlEventName.GO_BACK_PLAYER, AlPlayerState.Changing.GO_BACK);
                LPUtils.startRewind(playbackService);
                break;
            default:
        }
    }

    /**
     * Any release or cancel on the controls ends an active fast-forward or rewind and hides the
     * floating seek label.
     */
    private void onControlTouch(MotionEvent event) {
        if(playbackService == null) {
            return;
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (LPUtils.isFfRewActive(playbackService)) {
                LPUtils.stopFfRew(playbackService);
            }
            // Reset to hide seek time label
            if(seekTimeArea.getVisibility() == View.VISIBLE) {
                seekTimeArea.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * PLAY and PAUSE both call togglePause, so the action decides only which events are logged and
     * whether the source switch below is sent.
     */
    private void onControlClick(View v, Action action) {
        if(playbackService == null) {
            return;
        }
        switch (action) {
            case PLAY:
                LocalPlayerLogHelper.logClick(AlUiPart.PLAYER_FULL_PLAYER_PLAY, AlEventName.SELECTED_PLAY_PLAYER);
                LocalPlayerLogHelper.logPlayerStateChanging(AlEventName.PLAY_PLAYER, AlPlayerState.Changing.PLAY);

                // Before playback resumes, the device is asked to switch to a Bluetooth audio
                // source. Classic is tried first, then BLE single stream, then BLE multi stream,
                // and only the first supported type is sent.
                if (deviceEntry != null && deviceEntry.getState() != null) {
                    SrcChangeStateSender sender = deviceEntry.getState().getSrcChangeStateSender();
                    if (sender.getSupportedSrcTypes().contains(SrcFuncType.BT_AUDIO_CLASSIC)) {
                        sender.sendSrcChange(SrcFuncType.BT_AUDIO_CLASSIC);
                    } else if (sender.getSupportedSrcTypes().contains(SrcFuncType.BT_AUDIO_BLE_SINGLE_STREAM)) {
                        sender.sendSrcChange(SrcFuncType.BT_AUDIO_BLE_SINGLE_STREAM);
                    } else if (sender.getSupportedSrcTypes().contains(SrcFuncType.BT_AUDIO_BLE_MULTI_STREAM)) {
                        sender.sendSrcChange(SrcFuncType.BT_AUDIO_BLE_MULTI_STREAM);
                    } else {
                        SpLog.warn(TAG, "Does not support BT_AUDIO_CLASSIC or BT_AUDIO_BLE");
                    }
                }
                // Sound effects are turned on only while a device is connected.
                if (foundationService != null) {
                    LPUtils.setSoundEffectEnabled(playbackService, foundationService.hasConnectedDevice());
                }


                LPUtils.togglePause(playbackService);
                break;
            case PAUSE:
                LocalPlayerLogHelper.logClick(AlUiPart.PLAYER_FULL_PLAYER_PAUSE, AlEventName.SELECTED_PAUSE_PLAYER);
                LocalPlayerLogHelper.logPlayerStateChanging(AlEventName.PAUSE_PLAYER, AlPlayerState.Changing.PAUSE);
                LPUtils.togglePause(playbackService);
                break;
            case NEXT:
                LocalPlayerLogHelper.logClick(AlUiPart.PLAYER_FULL_PLAYER_NEXT, AlEventName.SELECTED_NEXT_PLAYER);
                LocalPlayerLogHelper.logPlayerStateChanging(AlEventName.NEXT_TRACK_PLAYER, AlPlayerState.Changing.NEXT_TRACK);
                LPUtils.next(playbackService);
                break;
            case PREV:
                LocalPlayerLogHelper.logClick(AlUiPart.PLAYER_FULL_PLAYER_PREVIOUS, AlEventName.SELECTED_PREVIOUS_PLAYER);
                LocalPlayerLogHelper.logPlayerStateChanging(AlEventName.PREVIOUS_TRACK_PLAYER, AlPlayerState.Changing.PREVIOUS_TRACK);
                LPUtils.previous(playbackService);
                // The seek bar drops to 0 at once, without waiting for the service to report the
                // new track.
                setPosition(0);
                break;
        }
    }

    /**
     * Forwards clicks, long presses and touches on the control view to the handlers above, and
     * connects the mode buttons and the seek bar to the service.
     */
    private void bindControls() {

        TobLPFullPlayerFragment handler = this;
        playerControl.setOnControlClickListener((view, action) -> handler.onControlClick(view, action));
        playerControl.setOnControlLongClickListener((view, action) -> handler.onControlLongClick(view, action));
        playerControl.setOnControlTouchListener(event -> handler.onControlTouch(event));

        // The service mode each callback sets: off selected sets ALL, all selected sets ONE, track
        // selected sets NONE. The shuffle callbacks set the mode their names give.
        playerControl.setOnPlayModeChangedListener(new LocalPlayerControlView.OnPlayModeChangedListener() {
            @Override
            public void onRepeatOffSelected() {
                if(playbackService == null) return;
                LPUtils.setRepeatMode(playbackService, Const.RepeatMode.ALL);
            }

            @Override
            public void onRepeatTrackSelected() {
                if(playbackService == null) return;
                LPUtils.setRepeatMode(playbackService, Const.RepeatMode.NONE);
            }

            @Override
            public void onRepeatAllSelected() {
                if(playbackService == null) return;
                LPUtils.setRepeatMode(playbackService, Const.RepeatMode.ONE);
            }

            @Override
            public void onShuffleOn() {
                if(playbackService == null) return;
                LPUtils.setShuffleMode(playbackService, Const.ShuffleMode.ON);
            }

            @Override
            public void onShuffleOff() {
                if(playbackService == null) return;
                LPUtils.setShuffleMode(playbackService, Const.ShuffleMode.OFF);
            }
        });

        // Seek bar progress is in seconds and is multiplied by 1000 for the service, so progress
        // 90 seeks to 90000 ms. During a drag only the labels follow the thumb, and the seek is
        // sent on release.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                if (tracking) {
                    // Update seek time position
                    positionViewHolder.updateTime(progress);
                    seekTimeViewHolder.updateTime(progress);

                } else {
                    Context context = TobLPFullPlayerFragment.this.getContext();
                    if(!fromUser || context == null) {
                        return;
                    }

                    if(AccessibilityUtil.isTalkBackEnabled(context)) {
                        if(playbackService == null || lapTimeController == null) {
                            return;
                        }
                        LocalPlayerLogHelper.logPlayerStateChanging(AlEventName.SEEK_TO_PLAYER, AlPlayerState.Changing.SEEK_TO);
                        LPUtils.seekToPosition(playbackService, seekBar.getProgress() * 1000);
                        lapTimeController.startTimer();
                    }
                }
            }

            // True between the start and the end of a touch drag. Java allows this field to be
            // declared after the method above that reads it.
            private boolean tracking;

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                if(lapTimeController == null) {
                    return;
                }
                // Stopping the timer keeps timer ticks from moving the thumb away from the user's
                // finger.
                tracking = true;
                // for viewing time seconds
                seekTimeArea.setVisibility(View.VISIBLE);
                lapTimeController.stopTimer();
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                if(playbackService == null || lapTimeController == null) {
                    return;
                }
                tracking = false;

                // Hide seek time label
                seekTimeArea.setVisibility(View.INVISIBLE);

                LocalPlayerLogHelper.logPlayerStateChanging(AlEventName.SEEK_TO_PLAYER, AlPlayerState.Changing.SEEK_TO);
                // The timer is restarted even when playback is paused, so the position updates
                // continue.
                LPUtils.seekToPosition(playbackService, seekBar.getProgress() * 1000);
                lapTimeController.startTimer();
            }
        });
    }

    /**
     * Called from timer ticks and playback callbacks that may run off the UI thread, so the
     * refresh is posted to it.
     */
    private void startPositionUpdater() {
        TobLPFullPlayerFragment handler = (TobLPFullPlayerFragment)this;
        AndroidThread.getInstance().runOnUiThread(() -> handler.refreshPosition());
    }

    /**
     * Position in seconds for both the seek bar and the position label.
     */
    private void setPosition(final int position) {
        seekBar.setProgress(position);
        positionViewHolder.updateTime(position);
    }

    /**
     * Duration in seconds sets both the seek bar maximum and the total time label.
     */
    private void setDuration(final int duration) {
        seekBar.setMax(duration);
        durationViewHolder.updateTime(duration);
    }

    /**
     * The favorite flag is read from the database each time, so the icon matches the stored state
     * and not a cached value.
     */
    private void updateFavoriteButton() {

        if(getActivity() == null || this.playItemInfo == null) {
            return;
        }

        final TrackInfo trackInfo = new TrackInfo.Creator(playItemInfo.sourceId).load(getActivity());
        if(trackInfo == null) {
            return;
        }

        if (trackInfo.isFavorite()) {
            actionButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),ICON_PLAY_DRAWABLE,null));
            actionButton.setContentDescription(getString(R.string.remove_favorite_description));
        } else {
            actionButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),ICON_PAUSE_DRAWABLE,null));
            actionButton.setContentDescription(getString(R.string.add_favorite_description));
        }
    }

    /**
     * Loads the current favorite state and writes the opposite. A snackbar reports the result, and
     * one added or removed track is logged only on success. The button is redrawn from the
     * database afterwards, so a failed write leaves the old icon.
     */
    private void toggleFavorite() {

        if(getActivity() == null || this.playItemInfo == null) {
            return;
        }

        final TrackInfo trackInfo = new TrackInfo.Creator(playItemInfo.sourceId).load(getActivity());
        if(trackInfo == null) {
            return;
        }

        if (trackInfo.isFavorite()) {
            final boolean removed = TrackUtil.setFavorite(getActivity(), this.playItemInfo.sourceId, false);
            if (removed) {
                LPUtils.logFavoriteOperationAsync(getActivity(), AlPlaylistOperation.TRACKS_DELETED, 1);
                if(getView()!= null){
                    SnackBarUtil.makeShortSnackBar(getView(),R.string.favorite_removed).show();
                }
            } else {
                if(getView()!= null){
                    SnackBarUtil.makeShortSnackBar(getView(),R.string.favorite_remove_failed).show();
                }
            }

        } else {
            final boolean added = TrackUtil.setFavorite(getActivity(), this.playItemInfo.sourceId, true);
            if (added) {
                LPUtils.logFavoriteOperationAsync(getActivity(), AlPlaylistOperation.TRACKS_ADDED, 1);
                if(getView()!= null){
                    SnackBarUtil.makeShortSnackBar(getView(),R.string.favorite_added).show();
                }
            } else {
                if(getView()!= null){
                    SnackBarUtil.makeShortSnackBar(getView(),R.string.favorite_add_failed).show();
                }
            }
        }

        updateFavoriteButton();
    }

    /**
     * Shows artworkView only when the item's bit depth and sample rate pass isSupportedFormat. It
     * then updates the counter and the favorite icon and starts the cover load.
     */
    private void updateTrackUi() {
        if (playItemInfo == null) {
            return;
        }
        if (LPUtils.isSupportedFormat(playItemInfo.bitDepth, playItemInfo.sampleRate)) {
            artworkView.setVisibility(View.VISIBLE);
        } else {
            artworkView.setVisibility(View.INVISIBLE);
        }

        updateTrackCount();
        updateFavoriteButton();
        loadJacketAsync();
    }

    /**
     * The service's index is zero-based, so the third of ten items shows 3/10. With no service, or
     * a count of zero or less, 0/0 is shown.
     */
    private void updateTrackCount() {
        if(playbackService == null || !(playbackService.getPlayItemCount() > 0)) {
            statusText.setText(formatCount(0, 0));
            statusText.setContentDescription(getString(R.string.track_number_description) + String.format(statusText.getContext().getString(R.string.track_number_format), 0, 0));
            return;
        }

        statusText.setText(formatCount(playbackService.getPlayItemListIndex() + 1, playbackService.getPlayItemCount()));
        statusText.setContentDescription(getString(R.string.track_number_description) + String.format(statusText.getContext().getString(R.string.track_number_format), playbackService.getPlayItemCount(), playbackService.getPlayItemListIndex() + 1));
    }

    /**
     * Joins the two numbers with a slash, for example 3/10.
     */
    private static String formatCount(final int position, final int count) {
        return position + "/" + count;
    }

    /**
     * Needs the track entry and a current item from the service. The current marquee text is
     * passed as the menu's info text, and the current item's source id fills both id arguments.
     */
    private void showContextMenu() {
        if(getActivity() == null || this.playItemInfo == null) {
            return;
        }

        final TrackInfo trackInfo = new TrackInfo.Creator(playItemInfo.sourceId).load(getActivity());
        if(trackInfo == null) {
            return;
        }

        if(playbackService == null || playbackService.getCurrentPlayItemInfo() == null) {
            return;
        }

        long artistId = trackInfo.getArtistId();
        // title and info
        BusProvider.getBus().post(LPContentMenuEvent.createSongMenu(this.deviceId, this.playbackService.getCurrentPlayItemInfo().sourceId, this.playbackService.getCurrentPlayItemInfo().sourceId, getString(R.string.track_menu_title), marqueeText.getText().toString(), artistId,
                playItemInfo.albumId, LPUtils.ViewType.FULLPLAYER, false));
    }


    /**
     * Callbacks from the playback service. Only some of them change the UI; the rest are left
     * empty.
     */
    private final IPlaybackListener playbackListener = new IPlaybackListener() {
        @Override
        public void onStop() {
            // A stop triggers one more position refresh, so the seek bar shows where playback
            // ended.
            TobLPFullPlayerFragment handlerTimestamp = TobLPFullPlayerFragment.this;
            handlerTimestamp.startPositionUpdater();
        }

        @Override
        public void onError(final Const.Error error) {
            // Errors are shown only while the fragment is resumed and attached.
            if (isResumed() && getActivity() != null) {
                final View v = getView();
                LPUtils.showPlaybackError(getActivity(), error, v);
            }
        }

        @Override
        public void onPlayStateChanged(final Const.PlayState state) {
            // PLAYING first calls onTrackStateChanged, and every state, PLAYING included, then
            // reaches updatePlayStateUi.
            switch (state) {
                case PLAYING:
                    TobLPFullPlayerFragment handlerTimestamp = TobLPFullPlayerFragment.this;
                    handlerTimestamp.onTrackStateChanged();
                    break;
            }
            TobLPFullPlayerFragment handler = (TobLPFullPlayerFragment)TobLPFullPlayerFragment.this;
            handler.updatePlayStateUi(state);
        }

        @Override
        public void onSeekComplete() {
            // A completed seek may have moved to another queue entry, so the counter is refreshed.
            updateTrackCount();
        }

        @Override
        public void onRangeChanged(final Const.PlaybackRange range) {
            // not implementation
        }

        @Override
        public void onModeChanged(final Const.RepeatMode repeatMode, final Const.ShuffleMode shuffleMode) {
            updateRepeatUi();
            updateShuffleUi();
        }

        @Override
        public void onPosition(final int position) {
            // not implementation
        }

        @Override
        public void onDuration(final int duration) {
            final long currentQueueId = LPUtils.getCurrentPlayItemInfo(playbackService).id;
            if (playItemInfo.id == currentQueueId) {
                updateTrackCount();
                return;
            }
            if (duration > queueIndex) {
                setMarqueeChange(LPImageSwitcher.TrackChangePosition.NEXT);
                queueIndex = duration;
            } else if (duration < queueIndex) {
                setMarqueeChange(LPImageSwitcher.TrackChangePosition.PREV);
                queueIndex = duration;
            }
            playItemInfo = LPUtils.getCurrentPlayItemInfo(playbackService);

            // An invalid new item resets the views. A valid one gets its duration in seconds,
            // position 0, and a fresh counter, icon and cover.
            if(LPUtils.isInvalidPlayItem(playItemInfo)) {
                resetPlayerViews();
            } else {
                setDuration(playItemInfo.duration/1000);
                setPosition(0);
                updateTrackUi();
                onTrackStateChanged();
            }
        }

        @Override
        public void onChannelMap(final int[] channelMap) {
            // not implementation
        }

        @Override
        public void onOutputChanged(final Const.Output output) {
            // not implementation
        }

        @Override
        public void onEqPreset(final Const.EqPreset equalizerPreset) {
            // not implementation
        }

        @Override
        public void onPause() {
            // not implementation
        }
    };


    /**
     * Stores the direction that setTrackTexts and the next cover change will use.
     */
    private void setMarqueeChange(LPImageSwitcher.TrackChangePosition position) {
        this.trackChangePosition = position;
    }

    /**
     * With NEXT or PREV, the three views play the out animation, and when it ends they receive the
     * new texts and play the in animation. With DEFAULT the texts are set at once.
     */
    private void setTrackTexts(CharSequence marquee, CharSequence artist, CharSequence title) {
        Context context = getContext();
        Animation animationIn = null;
        Animation animationOut = null;
        if (trackChangePosition == LPImageSwitcher.TrackChangePosition.NEXT) {
            animationIn = AnimationUtils.loadAnimation(context, R.anim.track_change_next_in);
            animationOut = AnimationUtils.loadAnimation(context, R.anim.track_change_next_out);
        } else if (trackChangePosition == LPImageSwitcher.TrackChangePosition.PREV) {
            animationIn = AnimationUtils.loadAnimation(context, R.anim.track_change_prev_in);
            animationOut = AnimationUtils.loadAnimation(context, R.anim.track_change_prev_out);
        }

        if (animationIn != null && animationOut != null) {
            final Animation d = animationIn;
            animationOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    marqueeText.setText(marquee);
                    artistText.setText(artist);
                    titleText.setText(title);
                    marqueeText.startAnimation(d);
                    artistText.startAnimation(d);
                    titleText.startAnimation(d);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            marqueeText.startAnimation(animationOut);
            artistText.startAnimation(animationOut);
            titleText.startAnimation(animationOut);
        } else {
            marqueeText.setText(marquee);
            artistText.setText(artist);
            titleText.setText(title);
        }
    }

    /**
     * False when there are no arguments or the flag was never set.
     */
    private boolean hasOverlayFlag() {
        Bundle b = getArguments();
        if (b == null) {
            return false;
        }
        return b.getBoolean(KEY_LP_FULLPLAYER_OVERLAY, false);
    }

    /**
     * Asks, through the bus, for the local player browser screen to be shown.
     */
    private void openLocalPlayerBrowser() {
        BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.LOCAL_PLAYER_BROWSER));
    }

    /**
     * The back press is recorded before anything else, so onDestroyView can open the browser even
     * when this returns false. Without the overlay flag the key is left to others. With it, the
     * result tells whether the close animation started.
     */
    @Override
    public boolean consumeKey() {
        backPressed = true;
        if (!hasOverlayFlag()) {
            return false;
        }
        return closeOverlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming shows the current track without a change animation and then resyncs everything
        // with the service.
        trackChangePosition = LPImageSwitcher.TrackChangePosition.DEFAULT;
        refreshPlayer();
    }

    /**
     * Position and duration go into the arguments bundle, not into outState. They therefore reach
     * the next onCreateView of this instance, and a recreated fragment that gets the same
     * arguments. After this, any later overlay opening animation is skipped.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(playItemInfo == null || playbackService == null) {
            SpLog.error(TAG, "onPause: cannot save data");
        } else {
            Bundle b = getArguments();
            if(b != null) {
                b.putInt(KEY_LP_POSITION, LPUtils.getCurrentPosition(playbackService) / 1000);
                b.putInt(KEY_LP_DURATION_TIME, playItemInfo.duration / 1000);
                b.putBoolean(KEY_ROTATE_SCREEN, true);
            }
        }

        // An active fast-forward or rewind is stopped when the fragment pauses, and its label is
        // hidden.
        if(playbackService != null) {
            // Stop seeking and hide the seek time label
            if(LPUtils.isFfRewActive(playbackService)) {
                LPUtils.stopFfRew(playbackService);
                seekTimeArea.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Only the device UUID is saved here; all other state lives in the arguments.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if(deviceId != null) {
            outState.putSerializable(KEY_TARGET_UUID, deviceId.getUuid());
        }
    }

    /**
     * Replacing the fragment in the container keeps a single volume panel even when the services
     * event arrives more than once.
     */
    private void showVolumeFragment() {
        if(deviceId == null) {
            return;
        }
        TobVolumeControlFunctionFragment details = TobVolumeControlFunctionFragment.newInstance(deviceId);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        transaction.replace(R.id.volume_control_container, details, null);
        transaction.commit();
    }

    /**
     * Shrinks the longer side to match the given aspect. With aspect 1, a view taller than it is
     * wide gets its height set to its width, and a wider view gets its width set to its height. An
     * exact match only reapplies the same params.
     */
    private static void fitAspect(View view, float aspect) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        float viewAspect = (float) view.getWidth() / view.getHeight();
        if (aspect > viewAspect) {
            params.height = view.getWidth();
        } else if (aspect < viewAspect) {
            params.width = view.getHeight();
        }
        view.setLayoutParams(params);
    }
}
