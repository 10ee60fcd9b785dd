/*
 * Drives the full-screen local player screen. After the view is built, the fragment registers on
 * the event bus and waits for a services-connected event. That event binds the playback service,
 * which registers a listener and reads the current item. From then on, playback callbacks and a
 * periodic lap timer keep the seek bar, time labels, track texts, cover art, track counter and
 * favourite button in step with the service. Taps on the control view, seek bar and buttons become
 * playback-service calls, action-log events or bus events. When opened as an overlay, the cover
 * art grows out of an anchor view on first layout, and closing plays the reverse animation before
 * popping the back stack. onDestroyView nulls every view field, so deferred callbacks check for
 * null or isAdded() before touching views.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.BtBcGroupLog;
import com.draratro.songpal.app.actionlog.BtMcGroupLog;
import com.draratro.songpal.app.actionlog.LocalPlayerLogHelper;
import com.draratro.songpal.app.actionlog.MultipleEventLogHandler;
import com.draratro.songpal.app.actionlog.PartyConnectGroupLog;
import com.draratro.songpal.app.actionlog.StereoPairGroupLog;
import com.draratro.songpal.app.actionlog.TargetLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.controller.localplayer.LPBTAudioConnector;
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
import com.draratro.songpal.app.j2objc.actionlog.param.AlFunctionSource;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlayerState;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlaylistOperation;
import com.draratro.songpal.app.j2objc.actionlog.param.AlProtocol;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.model.player.Action;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.util.AccessibilityUtil;
import com.draratro.songpal.app.util.SnackBarUtil;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.functions.ScreenId;
import com.draratro.songpal.app.view.functions.localplayer.LPLapTimeController;
import com.draratro.songpal.app.view.functions.localplayer.LPUtils;
import com.draratro.songpal.app.view.functions.localplayer.widget.LPImageSwitcher;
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
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.squareup.otto.Subscribe;

public class LPFullPlayerFragment extends FullPlayerBaseFragment implements KeyConsumer, LoggableScreen {
    private static final String TAG = "LPFullPlayerFragment";

    // for zone handling
    private FoundationService foundationService = null;

    // for player control
    private PlaybackService playbackService = null;
    /**
     * Snapshot of the item the service is playing, replaced in bindPlaybackService and in
     * onDuration when the media id changes. toggleTrackInLibrary, showTrackMenu,
     * updateAddRemoveButton and setupArtistClick read its sourceId directly, so they rely on the
     * service having been bound first.
     */
    @Nullable private PlayItemInfo playItemInfo = null;

    // for Event logger
    @Nullable private TargetLog targetLog = null;

    /**
     * Read from the "key_rotate_screen" argument in onCreate. onPause writes true into the same
     * arguments, so a fragment recreated from them, for example after rotation, skips the opening
     * overlay animation in layoutListener.
     */
    private boolean rotateScreen = false;
    /**
     * Set by consumeKey and reset in onCreateView. onDestroyView reads it to decide whether
     * leaving a non-overlay player should open the local player browser.
     */
    private boolean backPressed;

    /**
     * These view fields are assigned from the binding in onCreateView and set back to null in
     * onDestroyView. Code that may run after the view is gone has to test them or isAdded() first.
     */
    LocalPlayerControlView controlView;
    SeekBar seekBar;
    RelativeLayout rootLayout;
    TextView artistText, albumText, titleText;
    LPImageSwitcher jacketSwitcher;
    TextView trackCounter;
    ImageView badgeView;
    ImageButton addRemoveButton;
    LinearLayout addRemoveArea;
    LinearLayout artistArea;
    View menuButton;

    /**
     * Root views of the three time sub-layouts. Each is bound into its own TimeViewHolder, which
     * formats the seconds it is given.
     */
    View currentTimeView;
    View durationView;
    View seekOverlayView;

    /**
     * Created in onCreateView. Each tick calls updatePositionOnUi, so starting and stopping it
     * controls whether the seek bar advances on its own.
     */
    LPLapTimeController lapTimeController;

    /**
     * Final and created with the fragment, so they outlive the view. They are bound to views in
     * onCreateView and cleared in onDestroyView.
     */
    private final TimeViewHolder positionHolder = new TimeViewHolder();
    private final TimeViewHolder durationHolder = new TimeViewHolder();
    private final TimeViewHolder seekOverlayHolder = new TimeViewHolder();

    /**
     * Last play-list index seen. onDuration compares the new index against it to choose the slide
     * direction for the next text and jacket change.
     */
    private int trackIndex;

    private LocalplayerFullplayerLayoutBinding binding;
    @Nullable TextView headerText;
    /**
     * Its on-screen rect is where the jacket animation starts when the player opens and where it
     * ends when the player closes.
     */
    @Nullable View jacketAnchorView;
    @Nullable View lowerPanelView;
    /**
     * Becomes true only when the opening jacket animation ends. While false, a later layout pass
     * that still has this listener attached may start the opening animation again.
     */
    private boolean overlayVisible = false;
    /**
     * Held only on the instance, not in the arguments, so an instance the system recreates from
     * its arguments starts with null here and shows no initial jacket.
     */
    @Nullable private Bitmap initialBitmap;
    /**
     * Cleared in the load callback and cancelled in onDestroyView if still pending, so a late
     * result is not delivered for a destroyed view.
     */
    @Nullable CoverArtLoader.Ticket coverArtTicket; // temp object only for loadCoverArt

    /**
     * NEXT or PREV makes setTrackTexts and the jacket switcher slide in that direction. Null or
     * DEFAULT swaps content without animation. onResume resets it to DEFAULT.
     */
    @Nullable
    private LPImageSwitcher.TrackChangePosition trackChangePosition;

    /**
     * Otto delivers events on the thread that posted them, so the close is re-posted to the main
     * looper because closeFullPlayer starts animators and pops the back stack.
     */
    @Subscribe
    public void onLocalContentsFullPlayerClose(final LocalContentsFullPlayerCloseRequest event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                closeFullPlayer();
            }
        });
    }

    /**
     * Entry point once the app services are connected. It binds the playback service first, so the
     * player UI refreshes even if the device model lookup below fails. It then resolves the device
     * model and picks an action-log target. Nothing happens while the fragment is being removed.
     */
    @Subscribe public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        if (isRemoving()) {
            return;
        }
        foundationService = event.getFoundationService();
        if (foundationService == null) {
            return;
        }
        // setup playback service
        playbackService = event.getPlaybackService();
        bindPlaybackService();

        // for zone handling
        zoneModel = foundationService.getZoneModel(deviceId);
        // When the device belongs to a zone, the model of the zone's current device is used
        // instead of the one looked up directly by id.
        if (zoneModel != null) {
            this.deviceModel = zoneModel.getCurrentZone().getZoneDeviceModel();
        } else {
            this.deviceModel = foundationService.getDeviceModel(deviceId);
        }

        // Returning here leaves targetLog unchanged, and logPlayerState then logs nothing because
        // deviceModel is null.
        if (deviceModel == null) {
            SpLog.error(TAG, "mDeviceModel is null");
            return;
        }

        // Checks capabilities in a fixed order and the first match wins. For example, a device
        // reporting both BT MC group and stereo pair gets a BtMcGroupLog. If no capability
        // matches, targetLog keeps its earlier value, which starts as null.
        if (deviceModel.getDevice().getTandem() != null) {
            if (deviceModel.getDevice().getTandem().getCapability().isBtMcGroup()) {
                // BT MC zone
                targetLog = BtMcGroupLog.create(
                        foundationService.getFoundation(),
                        foundationService.getBtMcGroupModel(deviceId),
                        deviceModel.getDevice());
            } else if (deviceModel.getDevice().getTandem().getCapability().isBtStereoPair()
                    || deviceModel.getDevice().getTandem().getCapability().isBtStereoPairNonEditable())  {
                // Stereo zone
                targetLog = StereoPairGroupLog.create(
                        foundationService.getFoundation(),
                        foundationService.getBtMcGroupModel(deviceId),
                        deviceModel.getDevice());
            } else if (deviceModel.getDevice().getTandem().getCapability().isWirelessPartyChain())  {
                // BT BC zone
                targetLog = new BtBcGroupLog(deviceModel.getDevice());
            } else if (deviceModel.getDevice().getTandem().getCapability().isBtPartyConnect()
                    || deviceModel.getDevice().getTandem().getCapability().isBtPartyConnectNonEditable()) {
                // BT PartyConnect zone
                targetLog = new PartyConnectGroupLog(deviceModel.getDevice());
            }
        }
    }

    /**
     * Called from onViewCreated, after the views are bound. Every handler returns early while
     * playbackService is still null, because the service only arrives later through
     * onSongPalServicesBound.
     */
    private void setupControlListeners() {
        controlView.setOnControlClickListener(new LocalPlayerControlView.OnActionButtonClickListener() {
            @Override
            public void onActionClick(View v, @NonNull Action action) {
                if (playbackService == null) {
                    return;
                }

                switch (action) {
                    // Logs the click and the state change. It asks the connector to route BT audio
                    // when a device model is known, and sets sound effects from whether any device
                    // is connected. Only then does it call togglePause, the same call PAUSE uses.
                    case PLAY:
                        LocalPlayerLogHelper.logClick(AlUiPart.PLAYER_FULL_PLAYER_PLAY,
                                AlEventName.SELECTED_PLAY_PLAYER);
                        LocalPlayerLogHelper.logPlayerStateChanging(AlEventName.PLAY_PLAYER,
                                AlPlayerState.Changing.PLAY);
                        if (deviceModel != null) {
                            SpLog.debug(TAG, "changeFuncAsync");
                            // Requests BLE audio only when the device exposes a BLE tandem
                            // transport; otherwise the connector is told false.
                            boolean isBleAudio = deviceModel.getDevice().getTandem(Transport.BLE) != null;
                            LPBTAudioConnector.connectBtAudio(deviceModel, zone, isBleAudio);
                        }
                        if (foundationService != null) {
                            LPUtils.setSoundEffectEnabled(playbackService, foundationService.hasConnectedDevice());
                        }
                        LPUtils.togglePause(playbackService);
                        break;
                    case PAUSE:
                        LocalPlayerLogHelper.logClick(AlUiPart.PLAYER_FULL_PLAYER_PAUSE,
                                AlEventName.SELECTED_PAUSE_PLAYER);
                        LocalPlayerLogHelper.logPlayerStateChanging(AlEventName.PAUSE_PLAYER,
                                AlPlayerState.Changing.PAUSE);
                        LPUtils.togglePause(playbackService);
                        break;
                    case NEXT:
                        LocalPlayerLogHelper.logClick(AlUiPart.PLAYER_FULL_PLAYER_NEXT,
                                AlEventName.SELECTED_NEXT_PLAYER);
                        LocalPlayerLogHelper.logPlayerStateChanging(AlEventName.NEXT_TRACK_PLAYER,
                                AlPlayerState.Changing.NEXT_TRACK);
                        LPUtils.next(playbackService);
                        break;
                    // After asking for the previous track, the seek bar and elapsed label are
                    // reset to 0 at once instead of waiting for the next timer tick or onDuration.
                    case PREV:
                        LocalPlayerLogHelper.logClick(AlUiPart.PLAYER_FULL_PLAYER_PREVIOUS,
                                AlEventName.SELECTED_PREVIOUS_PLAYER);
                        LocalPlayerLogHelper.logPlayerStateChanging(AlEventName.PREVIOUS_TRACK_PLAYER,
                                AlPlayerState.Changing.PREVIOUS_TRACK);
                        LPUtils.previous(playbackService);
                        setElapsedTime(0);
                        break;
                }
            }
        });

        // Long presses only start fast-forward or rewind. Ending it is left to the touch listener
        // below when the finger is lifted.
        controlView.setOnControlLongClickListener(new LocalPlayerControlView.OnActionButtonLongClickListener() {
            @Override
            public void onActionLongClick(View view, Action action) {
                if (playbackService == null) {
                    return;
                }

                switch (action) {
                    case FAST_FWD:
                        LocalPlayerLogHelper.logClick(AlUiPart.PLAYER_FULL_PLAYER_GO_FORWARD,
                                AlEventName.SELECTED_GO_FORWARD_PLAYER);
                        LocalPlayerLogHelper.logPlayerStateChanging(AlEventName.GO_FORWARD_PLAYER,
                                AlPlayerState.Changing.GO_FORWARD);
                        LPUtils.startFastForward(playbackService);
                        break;
                    case FAST_RWD:
                        LocalPlayerLogHelper.logClick(AlUiPart.PLAYER_FULL_PLAYER_GO_BACK,
                                AlEventName.SELECTED_GO_BACK_PLAYER);
                        LocalPlayerLogHelper.logPlayerStateChanging(AlEventName.GO_BACK_PLAYER,
                                AlPlayerState.Changing.GO_BACK);
                        LPUtils.startRewind(playbackService);
                        break;
                }
            }
        });

        controlView.setOnControlTouchListener(new LocalPlayerControlView.OnActionButtonTouchListener() {
            @Override
            public void onActionTouch(MotionEvent event) {
                if (playbackService == null) {
                    return;
                }

                // On release or cancel, any active FF/REW is stopped and the seek overlay that
                // onPlayStateChanged showed for FF/REW is hidden.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if(LPUtils.isFfRewActive(playbackService)) {
                        LPUtils.stopFfRew(playbackService);
                    }

                    if(seekOverlayView.getVisibility() == View.VISIBLE) {
                        seekOverlayView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // The mode sent to the service is not the one in the callback's name: repeat-off sends
        // ALL, repeat-track sends NONE and repeat-all sends ONE. The buttons are redrawn later
        // from what the service reports, through onModeChanged and refreshRepeatMode.
        controlView.setOnPlayModeChangedListener(new LocalPlayerControlView.OnPlayModeChangedListener() {
            @Override
            public void onRepeatOffSelected() {
                if (playbackService == null) {
                    return;
                }
                LPUtils.setRepeatMode(playbackService, Const.RepeatMode.ALL);
            }

            @Override
            public void onRepeatTrackSelected() {
                if (playbackService == null) {
                    return;
                }
                LPUtils.setRepeatMode(playbackService, Const.RepeatMode.NONE);
            }

            @Override
            public void onRepeatAllSelected() {
                if (playbackService == null) {
                    return;
                }
                LPUtils.setRepeatMode(playbackService, Const.RepeatMode.ONE);
            }

            @Override
            public void onShuffleOn() {
                if (playbackService == null) {
                    return;
                }
                LPUtils.setShuffleMode(playbackService, Const.ShuffleMode.ON);
            }

            @Override
            public void onShuffleOff() {
                if (playbackService == null) {
                    return;
                }
                LPUtils.setShuffleMode(playbackService, Const.ShuffleMode.OFF);
            }
        });

        // Progress is in seconds, because setDuration sets the max to the track length in seconds.
        // Seeks multiply by 1000 to give milliseconds, so progress 75 seeks to 75000 ms.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // True from onStartTrackingTouch to onStopTrackingTouch. While true, progress changes
            // only update the time labels; the seek is sent once on release.
            public boolean tracking;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (tracking) {
                    positionHolder.updateTime(progress);
                    seekOverlayHolder.updateTime(progress);
                    return;
                }

                // Progress set by code through setElapsedTime arrives with fromUser false and is
                // ignored. With TalkBack on, a user change that is not a touch drag seeks
                // immediately and restarts the timer.
                Context context = LPFullPlayerFragment.this.getContext();
                if (fromUser && context != null && AccessibilityUtil.isTalkBackEnabled(context)
                        && playbackService != null && lapTimeController != null) {
                    // Update playback time when the seek bar progress is change by Talk Back
                    LocalPlayerLogHelper.logPlayerStateChanging(AlEventName.SEEK_TO_PLAYER,
                            AlPlayerState.Changing.SEEK_TO);
                    LPUtils.seekToPosition(playbackService, seekBar.getProgress() * 1000);
                    lapTimeController.startTimer();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // lapTimeController is null before onCreateView, and in that case the drag is
                // ignored entirely, tracking included.
                if (lapTimeController == null) {
                    return;
                }

                // Stopping the timer keeps periodic position updates from overwriting the progress
                // the user is dragging. onStopTrackingTouch starts it again after seeking.
                tracking = true;
                seekOverlayView.setVisibility(View.VISIBLE);
                lapTimeController.stopTimer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // If the service is not bound, tracking stays true. Later progress changes then
                // keep updating only the labels.
                if (playbackService == null || lapTimeController == null) {
                    return;
                }

                tracking = false;
                seekOverlayView.setVisibility(View.INVISIBLE);
                LocalPlayerLogHelper.logPlayerStateChanging(AlEventName.SEEK_TO_PLAYER,
                        AlPlayerState.Changing.SEEK_TO);
                LPUtils.seekToPosition(playbackService, seekBar.getProgress() * 1000);
                lapTimeController.startTimer();
            }
        });
    }

    private void showControlView() {
        if (controlView == null) {
            return;
        }
        controlView.setVisibility(View.VISIBLE);
    }

    /**
     * Takes seconds. setProgress raises a listener call with fromUser false, which never seeks;
     * during a drag it only refreshes the labels.
     */
    private void setElapsedTime(int elapsedSeconds) {
        positionHolder.updateTime(elapsedSeconds);
        seekBar.setProgress(elapsedSeconds);
    }

    /**
     * onCreateView passes getArguments() here. restoreSavedState therefore reads the times that
     * onPause wrote into the arguments bundle.
     */
    private void initFromArguments(@Nullable Bundle savedInstanceState) {
        jacketSwitcher.setPlayerType(LPImageSwitcher.PlayerType.FULLPLAYER);
        showControlView();
        jacketSwitcher.setVisibility(View.VISIBLE);
        durationView.setVisibility(View.VISIBLE);
        // The menu button's content description is built by formatting one string resource with
        // another.
        menuButton.setContentDescription(String.format(getString(R.string.J1), getString(R.string.zj)));

        restoreSavedState(savedInstanceState);
    }

    /**
     * Assumes arguments are set, which newInstance always does. Missing the key means false, the
     * non-overlay behaviour.
     */
    private boolean isOverlayRequested() {
        return getArguments().getBoolean("key_lp_fullplayer_overlay", false);
    }

    private void onAddRemoveClicked(View view) {
        toggleTrackInLibrary();
    }

    private void onAddRemoveAreaClicked(View view) {
        toggleTrackInLibrary();
    }

    private void onMenuClicked(View view) {
        showTrackMenu();
    }

    /**
     * Runs as the callback that onStart hands to LocalPlayerLogHelper.initOutput. Nothing is
     * logged without a device model. The extra target-log record is written only for PLAYING and
     * only when onSongPalServicesBound chose a target.
     */
    private void logPlayerState(AlEventName triggerEvent, AlPlayerState.Receive playerState) {
        if (deviceModel != null) {
            MultipleEventLogHandler.logScreen(this, deviceModel.getDevice());
            LocalPlayerLogHelper.logPlayerStateObtained(triggerEvent, playerState);
            if (playerState == AlPlayerState.Receive.PLAYING) {
                // Logging further information the PlayStatus event
                PlayerModel playerModel = deviceModel.getPlayerModel();
                if (targetLog != null) {
                    AlFunctionSource functionSource =
                            AlUtils.toFunctionSource(playerModel.getFunctionSource().getType());
                    AlProtocol protocol = AlProtocol.fromProtocol(playerModel.getProtocol());
                    targetLog.onPlayingStatus(functionSource, protocol);
                }
            }
        }
    }

    /**
     * Combines the artist id from the loaded TrackInfo with the album id of the current item into
     * one direct-jump request on the bus.
     */
    private void onArtistClicked(TrackInfo trackInfo, View v) {
        long artistId = trackInfo.getEffectiveArtistId();
        BusProvider.getBus().post(new LPDirectJumpEvent(deviceId, artistId, playItemInfo.albumId, LPDirectJumpEvent.JumpType.ARTIST));
    }

    /**
     * Loads TrackInfo for the current sourceId and captures it in the listener. With TalkBack on,
     * only the artist text is clickable; otherwise the whole artist area is. Called from
     * refreshPlaybackFromService, so it is set up again each time that runs.
     */
    private void setupArtistClick() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        final TrackInfo trackInfo = new TrackInfo.Creator(playItemInfo.sourceId).load(activity);
        if (trackInfo == null) {
            return;
        }

        View.OnClickListener artistClickListener = v -> onArtistClicked(trackInfo, v);
        if (getContext() != null &&
                AccessibilityUtil.isTalkBackEnabled(getContext())) {
            artistText.setOnClickListener(artistClickListener);
        } else {
            artistArea.setOnClickListener(artistClickListener);
        }
    }

    /**
     * Placeholder state for an invalid play item: buttons disabled, placeholder title with empty
     * artist and album, no jacket or badge, counter "0/0", time views gone and the seek bar
     * disabled.
     */
    private void resetUi() {
        controlView.disableButtons();
        setTrackTexts(getString(R.string.A4), "", "");
        jacketSwitcher.setDefaultJacketBitmap(null);
        badgeView.setVisibility(View.INVISIBLE);
        trackCounter.setText(formatTrackCount(0, 0));
        seekOverlayView.setVisibility(View.GONE);
        durationView.setVisibility(View.GONE);
        currentTimeView.setVisibility(View.GONE);
        seekBar.setEnabled(false);
        addRemoveButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.w2, null));
    }

    /**
     * For NEXT or PREV, the outgoing animation runs on all three views first. The texts are only
     * swapped, and the incoming animation started, when it ends. Any other value of
     * trackChangePosition sets the texts at once.
     */
    private void setTrackTexts(CharSequence title, CharSequence artist, CharSequence album) {

        Animation animationView ;
        Animation animationText ;
        if (trackChangePosition == LPImageSwitcher.TrackChangePosition.NEXT) {
            animationText = AnimationUtils.loadAnimation(getContext(), R.anim.m);
            animationView = AnimationUtils.loadAnimation(getContext(), R.anim.n);
        } else if (trackChangePosition == LPImageSwitcher.TrackChangePosition.PREV) {
            animationText = AnimationUtils.loadAnimation(getContext(), R.anim.o);
            animationView = AnimationUtils.loadAnimation(getContext(), R.anim.p);
        } else {
            animationText = null;
            animationView = null;
        }

        if (animationText == null || animationView == null) {
            titleText.setText(title);
            artistText.setText(artist);
            albumText.setText(album);
        } else {
            // The parameter of onAnimationEnd is named animationView, so `animation` inside that
            // method resolves to this incoming text animation rather than to the listener
            // argument.
            final Animation animation = animationText;
            animationView.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animationView) {
                    // The screen may have been closed meanwhile; onDestroyView cleared the texts.
                    if (titleText == null) {
                        return;
                    }
                    titleText.setText(title);
                    artistText.setText(artist);
                    albumText.setText(album);
                    titleText.startAnimation(animation);
                    artistText.startAnimation(animation);
                    albumText.startAnimation(animation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // texts are replaced once the outgoing animation ends
            titleText.startAnimation(animationView);
            artistText.startAnimation(animationView);
            albumText.startAnimation(animationView);
        }
    }

    private void onPlaybackStarted() {
    }

    /**
     * Posted to the jacket view so its width and height are read on the UI thread once it is laid
     * out, and used as the decode size. The track texts are set inside the load callback, so the
     * new art and the new texts change together.
     */
    private void loadCoverArt() {
        final CoverArtLoader loader = CoverArtLoader.getInstance();
        // read the jacket size on the UI thread
        jacketSwitcher.post(new Runnable() {
            @Override
            public void run() {
                // fragment might be popped while pending at the time
                if (jacketSwitcher == null) {
                    return;
                }
                // The ticket is kept so onDestroyView can cancel a load that has not finished.
                coverArtTicket = loader.loadAsyncFromCache(getContext(),
                        CoverArtFilter.forTrackId(playItemInfo.sourceId),
                        jacketSwitcher.getWidth(), jacketSwitcher.getHeight(),
                        new CoverArtLoader.Listener() {
                            @Override
                            public void onCoverArtLoaded(CoverArtFilter filter, @Nullable Bitmap bitmap) {
                                // Cleared first so onDestroyView does not cancel a load that has
                                // already delivered.
                                coverArtTicket = null;

                                // Checks isRemoving() and getActivity() but not the view fields.
                                // jacketSwitcher is used next.
                                if (isRemoving() || getActivity() == null) {
                                    // UI has gone meanwhile.
                                    return;
                                }

                                if (bitmap != null) {
                                    jacketSwitcher.setJacketBitmap(trackChangePosition, bitmap);
                                } else {
                                    jacketSwitcher.setJacketBitmap(trackChangePosition, null);
                                }
                                // Empty artist or album is replaced by a resource string, and the
                                // title is passed through as is.
                                setTrackTexts(playItemInfo.title,
                                        TextUtils.isEmpty(playItemInfo.artist)
                                                ? getResources().getText(R.string.qj)
                                                : playItemInfo.artist,
                                        TextUtils.isEmpty(playItemInfo.album)
                                                ? getResources().getText(R.string.pj)
                                                : playItemInfo.album);
                            }
                        });
            }
        });
    }


    /**
     * Writes the device UUID under "KEY_TARGET_UUID" into the caller's bundle, which must not be
     * null. A null deviceId leaves the key absent. The bitmap is kept on the instance only.
     */
    public static LPFullPlayerFragment newInstance(@Nullable DeviceId deviceId,
                                                   Bundle args,
                                                   @Nullable Bitmap initialBitmap) {
        LPFullPlayerFragment fragment = new LPFullPlayerFragment();
        if (deviceId != null) {
            args.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        }
        fragment.setArguments(args);
        fragment.initialBitmap = initialBitmap;
        return fragment;
    }

    /**
     * Branches on the stored favourite flag and asks TrackUtil to flip it. On success it logs one
     * added or deleted track and shows the matching snackbar; on failure it shows a different
     * snackbar. The button is redrawn from storage in both cases. Example: a favourite track with
     * setFavorite(false) succeeding logs TRACKS_DELETED with 1 and shows the F7 message.
     */
    private void toggleTrackInLibrary() {
        TrackInfo trackInfo = new TrackInfo.Creator(playItemInfo.sourceId).load(getActivity());
        if (trackInfo == null) {
            return;
        }

        if(trackInfo.isFavorite()) {
            if (TrackUtil.setFavorite(getActivity(), playItemInfo.sourceId, false)) {
                LPUtils.logFavoriteOperationAsync(getActivity(), AlPlaylistOperation.TRACKS_DELETED, 1);
                if (getView() != null) {
                    SnackBarUtil.makeShortMultilineSnackBar(getView(), R.string.F7).show();
                }
            } else if (getView() != null) {
                SnackBarUtil.makeShortMultilineSnackBar(getView(), R.string.G7).show();
            }
        } else {
            if (TrackUtil.setFavorite(getActivity(), playItemInfo.sourceId, true)) {
                LPUtils.logFavoriteOperationAsync(getActivity(), AlPlaylistOperation.TRACKS_ADDED, 1);
                if (getView() != null) {
                    SnackBarUtil.makeShortMultilineSnackBar(getView(), R.string.D7).show();
                }
            } else if (getView() != null) {
                SnackBarUtil.makeShortMultilineSnackBar(getView(), R.string.E7).show();
            }
        }

        updateAddRemoveButton();
    }

    /**
     * Needs both the stored track info and a current service item. The menu event takes the source
     * id from the service's current item for two arguments, the title from the text currently on
     * screen, and the album id from playItemInfo.
     */
    private void showTrackMenu() {
        TrackInfo trackInfo = new TrackInfo.Creator(playItemInfo.sourceId).load(getActivity());
        if (trackInfo == null) {
            return;
        }
        if(playbackService == null || playbackService.getCurrentPlayItemInfo() == null) {
            return;
        }

        long artistId = trackInfo.getEffectiveArtistId();
        BusProvider.getBus().post(LPContentMenuEvent.createSongMenu(deviceId, playbackService.getCurrentPlayItemInfo().sourceId, playbackService.getCurrentPlayItemInfo().sourceId, getString(R.string.V2), titleText.getText().toString(), artistId, playItemInfo.albumId, LPUtils.ViewType.FULLPLAYER, false));
    }

    /**
     * Only reached from onDestroyView, when a non-overlay player is left by the back key.
     */
    private void openLocalPlayerBrowser() {
        BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.LOCAL_PLAYER_BROWSER));
    }

    /**
     * Duration is set before elapsed time because SeekBar clamps progress to its max. Starting
     * from the default max of 100, an elapsed value of 150 would otherwise show as 100. Missing
     * keys read as 0.
     */
    private void restoreSavedState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            int currentTime = savedInstanceState.getInt("lpCurrentTime");
            setDuration(savedInstanceState.getInt("lpDurationTime"));
            setElapsedTime(currentTime);
        }
    }

    /**
     * The button shows PLAYING whenever the service reports prepared, and PAUSED otherwise.
     */
    private void refreshPlaybackState() {
        if(LPUtils.isPrepared(playbackService)) {
            setPlayButtonState(Const.PlayState.PLAYING);
        } else {
            setPlayButtonState(Const.PlayState.PAUSED);
        }

        refreshRepeatMode();
        refreshShuffleMode();
    }

    /**
     * The service index is zero-based, so index 2 of 10 items shows "3/10". An unbound service or
     * an empty list shows "0/0". The content description passes the count and the position to the
     * format string in that order.
     */
    private void updateTrackCounter() {
        if (playbackService == null || playbackService.getPlayItemCount() <= 0) {
            trackCounter.setText(formatTrackCount(0, 0));
            trackCounter.setContentDescription(getString(R.string.ub)
                    + String.format(trackCounter.getContext().getString(R.string.Ab),
                    0, 0));
        } else {
            trackCounter.setText(formatTrackCount(playbackService.getPlayItemListIndex() + 1,  playbackService.getPlayItemCount()));
            trackCounter.setContentDescription(getString(R.string.ub)
                    + String.format(trackCounter.getContext().getString(R.string.Ab),
                    playbackService.getPlayItemCount(), playbackService.getPlayItemListIndex() + 1));
        }
    }

    private void setDuration(int seconds) {
        seekBar.setMax(seconds);
        durationHolder.updateTime(seconds);
    }

    private static String formatTrackCount(int current, int max) {
        return current + "/" + max;
    }

    /**
     * Leaves the button as it is when the track info cannot be loaded. Favourite tracks get
     * drawable w2 with description xb, others x2 with wb. resetUi also uses w2.
     */
    private void updateAddRemoveButton() {
        TrackInfo trackInfo = new TrackInfo.Creator(playItemInfo.sourceId).load(getActivity());
        if (trackInfo == null) {
            return;
        }
        if (trackInfo.isFavorite()) {
            addRemoveButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.w2, null));
            addRemoveButton.setContentDescription(getString(R.string.xb));
        } else {
            addRemoveButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.x2, null));
            addRemoveButton.setContentDescription(getString(R.string.wb));
        }
    }

    /**
     * Called from the lap timer and from the service's onStop, so it hops to the UI thread.
     * isAdded() is checked there because the views may have been released by then. Positions come
     * in milliseconds and are shown in seconds.
     */
    private void updatePositionOnUi() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAdded() || playbackService == null) {
                    return;
                }
                setElapsedTime(LPUtils.getCurrentPosition(playbackService) / 1000);
                // The overlay label follows the position only while FF/REW is active; otherwise
                // the overlay is hidden.
                if (LPUtils.isFfRewActive(playbackService)) {
                    seekOverlayHolder.updateTime(LPUtils.getCurrentPosition(playbackService) / 1000);
                }
            }
        });

    }

    private void setPlayButtonState(Const.PlayState state) {
        controlView.setPlayButtonState(state);
    }

    /**
     * Uses lapTimeController and views without null checks. It is reached only through
     * playbackListener, which is registered after the view exists, because the bus subscription
     * starts in onViewCreated, and removed in onDestroyView. The four FF/REW states show the
     * overlay at the current position and keep the timer running so the position keeps moving.
     */
    private void onPlayStateChanged(Const.PlayState state) {
        switch (state) {
            case PLAYING:
                seekOverlayView.setVisibility(View.INVISIBLE);
                lapTimeController.startTimer();
                setPlayButtonState(state);
                break;
            case PAUSED:
                seekOverlayView.setVisibility(View.INVISIBLE);
                lapTimeController.stopTimer();
                setPlayButtonState(state);
                break;
            case REW:
            case FF:
            case PAUSED_FF:
            case PAUSED_REW:
                seekOverlayHolder.updateTime(
                        LPUtils.getCurrentPosition(playbackService) / 1000);
                setElapsedTime(LPUtils.getCurrentPosition(playbackService) / 1000);
                seekOverlayView.setVisibility(View.VISIBLE);
                lapTimeController.startTimer();
                break;
            default:
                break;
        }
    }

    /**
     * The mode shown always comes from the service, never from the value a button sent.
     */
    private void refreshRepeatMode() {
        Const.RepeatMode mode = LPUtils.getRepeatMode(playbackService);
        controlView.setRepeatMode(mode);
    }

    private void refreshShuffleMode() {
        Const.ShuffleMode mode = LPUtils.getShuffleMode(playbackService);
        controlView.setShuffleMode(mode);
    }

    /**
     * The badge shows only for formats LPUtils accepts by bit depth and sample rate. loadCoverArt
     * is last and also sets the texts when the art is delivered.
     */
    private void refreshTrackViews() {
        // update fields on current track
        if (LPUtils.isSupportedFormat(playItemInfo.bitDepth, playItemInfo.sampleRate)) {
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.INVISIBLE);
        }
        updateTrackCounter();
        updateAddRemoveButton();
        loadCoverArt();
    }

    /**
     * Called from bindPlaybackService and onResume, and does nothing until the service is bound.
     * Duration and elapsed time are set on the calling thread, while play state, modes and track
     * views are posted to the UI thread. The timer starts only when the service reports prepared.
     * The invalid-item path returns before any of that.
     */
    private void refreshPlaybackFromService() {
        if (playbackService == null) {
            return;
        }
        final Activity activity = getActivity();
        if (LPUtils.isInvalidPlayItem(playItemInfo)) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        resetUi();
                        refreshRepeatMode();
                        refreshShuffleMode();
                    }
                });
            }
            return;
        }

        // Duration of the track
        setDuration(playItemInfo.duration / 1000);
        // Current time of the track
        setElapsedTime(LPUtils.getCurrentPosition(playbackService) / 1000);

        // update UI after service is ready
        if (activity != null) {
            // Posted work can run after the view is gone, so it checks isAdded() first.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }

                    refreshPlaybackState();
                    refreshRepeatMode();
                    refreshShuffleMode();

                    refreshTrackViews();
                }
            });
        }

        // start to update timer views
        if(LPUtils.isPrepared(playbackService)) {
            lapTimeController.startTimer();
        }

        // Runs even when the activity is null; setupArtistClick then returns at its own activity
        // check.
        setupArtistClick();
    }

    /**
     * The panel starts hiding and the jacket shrinks back onto its anchor. If animateJacket
     * returns false because there is no bitmap or anchor, its listener never runs, so nothing is
     * popped and no closed event is posted. consumeKey then returns false and the back key is
     * handled elsewhere.
     */
    private boolean closeFullPlayer() {
        animateLowerPanel(false);
        return animateJacket(false, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The closed event below is posted even when the fragment is no longer added and
                // nothing is popped.
                if (getActivity() != null && isAdded()) {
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
     * Reads rotateScreen from the arguments here, before any view exists, so layoutListener sees
     * the flag that onPause may have stored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            rotateScreen = getArguments().getBoolean("key_rotate_screen", false);
        }

        showVolumeControl();
    }

    /**
     * Runs on the first layout after each onCreateView and then removes itself. It makes the
     * jacket square. If an overlay was requested, the screen is not a recreated one and the
     * overlay is not yet shown, it grows the jacket from the anchor and slides the lower panel in.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (jacketSwitcher == null) {
                return;
            }
            // Ratio 1.0 trims the longer side to match the shorter, giving a square jacket.
            fitViewToRatio(jacketSwitcher, 1.0f);
            if (!rotateScreen && isOverlayRequested() && !overlayVisible) {
                animateJacket(true, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // animation end
                        overlayVisible = true;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animateLowerPanel(true); // show lower panel
                // Hidden straight away. The panel animation has an 80 ms start delay, and its
                // start callback makes the panel visible again.
                lowerPanelView.setVisibility(View.INVISIBLE);
            }
            jacketSwitcher.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };

    /**
     * Called from onSongPalServicesBound. Registers the listener before reading the current item
     * and index, then refreshes the whole UI from the service.
     */
    public void bindPlaybackService() {
        if (playbackService == null) {
            return;
        }
        LPUtils.registerPlaybackListener(playbackService, playbackListener);
        playItemInfo = LPUtils.getCurrentPlayItemInfo(playbackService);
        onPlaybackStarted();

        trackIndex = LPUtils.getPlayItemListIndex(playbackService);
        refreshPlaybackFromService();
    }

    /**
     * The service reports track changes through onDuration and lifecycle changes through onStop.
     * Callbacks with empty bodies are ignored by this screen.
     */
    private IPlaybackListener playbackListener = new IPlaybackListener() {
        @Override
        public void onPlayStateChanged(Const.PlayState state) {
            switch (state) {
                case PLAYING:
                    onPlaybackStarted();
                    break;
                default:
                    break;
            }
            LPFullPlayerFragment.this.onPlayStateChanged(state);
        }

        @Override
        public void onEqPreset(Const.EqPreset preset) {

        }

        @Override
        public void onOutputChanged(Const.Output output) {

        }
        // Treated as the track-change signal. The same media id means only the counter may have
        // changed. Otherwise the new index is compared with trackIndex: from 3 to 4 gives NEXT,
        // from 4 to 3 gives PREV. An equal index with a different media id keeps the previous
        // direction.
        @Override
        public void onDuration(int index) {
            long mediaId = LPUtils.getCurrentPlayItemInfo(playbackService).mediaId;
            if (playItemInfo.mediaId == mediaId) {
                // same track: only the counter needs updating
                updateTrackCounter();
                return;
            }

            // set the new position and save the old one
            if (index > trackIndex) {
                trackChangePosition = LPImageSwitcher.TrackChangePosition.NEXT;
                trackIndex = index;
            } else if (index < trackIndex) {
                trackChangePosition = LPImageSwitcher.TrackChangePosition.PREV;
                trackIndex = index;
            }

            // Re-read after the direction is chosen; refreshTrackViews and loadCoverArt below
            // depend on this new item.
            playItemInfo = LPUtils.getCurrentPlayItemInfo(playbackService);

            if (LPUtils.isInvalidPlayItem(playItemInfo)) {
                resetUi();
                return;
            }

            // A new track starts at 0 with its own duration. refreshTrackViews then loads the art,
            // and the texts follow when the art callback runs.
            setDuration(playItemInfo.duration / 1000);
            setElapsedTime(0);

            refreshTrackViews();
            onPlaybackStarted();
        }

        @Override
        public void onRangeChanged(Const.PlaybackRange range) {

        }

        // The repeat and shuffle arguments are ignored; both modes are read back from the service.
        @Override
        public void onModeChanged(Const.RepeatMode repeat, Const.ShuffleMode shuffle) {
            refreshRepeatMode();
            refreshShuffleMode();
        }

        @Override
        public void onPause() {
        }

        // Makes sure the shown position matches where playback stopped, since the lap timer may
        // not tick again.
        @Override
        public void onStop() {
            updatePositionOnUi();
        }

        // The error view is anchored to the fragment's root view, which may be null.
        @Override
        public void onError(Const.Error error) {
            if (!isAdded() || getActivity() == null) {
                return;
            }
            View rootView = getView();
            LPUtils.showPlaybackError(getActivity(), error, rootView);
        }

        @Override
        public void onPosition(int seconds) {
        }

        @Override
        public void onChannelMap(int[] channels) {
        }

        // Only the counter is refreshed here; the position follows on the next timer tick.
        @Override
        public void onSeekComplete() {
            updateTrackCounter();
        }
    };

    /**
     * Each menu is inflated only if its item is not already in the menu, so the same items are not
     * added twice.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (menu.findItem(R.id.q) == null) {
            inflater.inflate(R.menu.d, menu);
        }

        if (menu.findItem(R.id.s) == null) {
            inflater.inflate(R.menu.h, menu);
        }
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAYER_FULL_PLAYER;
    }

    /**
     * If the layout lacks the meta area, no view fields are bound and the bare root is returned.
     * Otherwise, in order: fields are bound, time holders are attached, the default jacket and
     * layout listener are set, arguments are applied, the key consumer and lap timer are
     * registered, and click handlers are wired.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = LocalplayerFullplayerLayoutBinding.inflate(inflater, container, false);
        // some sub-layout might not be supported in some type. check it.
        if (binding.metaControlArea == null) {
            SpLog.warn(TAG, "meta view is null - layout may be missing meta id");
            return binding.getRoot();
        }
        rootLayout = binding.touchView;
        artistText = binding.metaControlArea.playerTitleTextView1;
        albumText = binding.metaControlArea.playerTitleTextView3;
        titleText = binding.metaControlArea.playerTitleTextView2;
        jacketSwitcher = binding.imageSwitcher;
        badgeView = binding.metaControlArea.iconView;
        addRemoveButton = binding.metaControlArea.mediaOptionButton;
        addRemoveArea = binding.metaControlArea.controlLayout;
        trackCounter = binding.metaControlArea.seekBarOverlayText;
        currentTimeView = binding.metaControlArea.durationTime.getRoot();
        durationView = binding.metaControlArea.totalTime.getRoot();
        seekOverlayView = binding.seekTimeArea.getRoot();
        seekBar = binding.metaControlArea.seekBar;
        controlView = binding.metaControlArea.playerControl;
        headerText = binding.textView;
        jacketAnchorView = binding.view;
        lowerPanelView = binding.relativeLayout;
        menuButton = binding.metaControlArea.buttonLayout;
        artistArea = binding.metaControlArea.metaInfoLayout;

        // The position and duration holders get their own content descriptions, and the seek
        // overlay holder gets none.
        positionHolder.bind(currentTimeView);
        positionHolder.setDescription(getString(R.string.vb));
        durationHolder.bind(durationView);
        durationHolder.setDescription(getString(R.string.mc));
        seekOverlayHolder.bind(seekOverlayView);

        // initialBitmap is set via newInstance().
        jacketSwitcher.setDefaultJacketBitmap(initialBitmap);

        // The listener needs real sizes, so it runs only after layout. It also depends on the
        // bitmap set just above for the opening animation.
        jacketSwitcher.getViewTreeObserver()
                .addOnGlobalLayoutListener(layoutListener);

        initFromArguments(getArguments());

        // Reset for each new view so a back press from an earlier view does not carry over.
        backPressed = false;
        if (getActivity() instanceof KeyProvider) {
            ((KeyProvider) getActivity()).addKeyConsumer(this);
        }

        lapTimeController = new LPLapTimeController();
        lapTimeController.setListener(new LPLapTimeController.LapTimeChangeListener() {
            @Override
            public void onLapTimeChanged() {
                updatePositionOnUi();
            }
        });

        // The area and the button both call toggleTrackInLibrary through their handlers.
        addRemoveArea.setOnClickListener(this::onAddRemoveClicked);
        addRemoveButton.setOnClickListener(this::onAddRemoveAreaClicked);
        menuButton.setOnClickListener(this::onMenuClicked);

        return binding.getRoot();
    }

    /**
     * Tears down in order: pending art load, playback listener, then bus events and key consumer,
     * which are skipped on a configuration change. After that come the bus subscription and the
     * timer, and finally every view reference.
     */
    @Override
    public void onDestroyView() {
        jacketSwitcher.setDefaultJacketBitmap(null);
        if (coverArtTicket != null) {
            CoverArtLoader.getInstance().cancel(coverArtTicket);
        }
        // Removing the listener stops service callbacks such as onDuration from reaching views
        // that are about to be nulled.
        LPUtils.removePlaybackListener(playbackService, playbackListener);

        // not needed on a configuration change
        if (!getActivity().isChangingConfigurations()) {
            // Not sent during a configuration change, because the screen comes straight back.
            BusProvider.getBus().post(new LPFullPlayerCloseEvent());

            // A back press on a non-overlay player leads to the local player browser. Overlay
            // players close through closeFullPlayer instead.
            if (!isOverlayRequested() && backPressed) {
                openLocalPlayerBrowser();
            }
            if (getActivity() instanceof KeyProvider) {
                ((KeyProvider) getActivity()).removeKeyConsumer(this);
            }
        }
        // Registration happens in onViewCreated, so every view lifecycle registers and unregisters
        // once.
        BusProvider.getBus().unregister(this);

        if(lapTimeController != null) {
            lapTimeController.stopTimer();
            lapTimeController.release();
        }

        // ensure to clear all to avoid memory leak
        rootLayout = null;
        artistText = null;
        albumText = null;
        titleText = null;
        jacketSwitcher = null;
        badgeView = null;
        addRemoveArea = null;
        addRemoveButton = null;
        trackCounter = null;
        currentTimeView = null;
        durationView = null;
        seekOverlayView = null;
        seekBar = null;
        controlView = null;
        headerText = null;
        jacketAnchorView = null;
        lowerPanelView = null;
        menuButton = null;
        artistArea = null;
        // The holders live on the fragment, so they drop their view references here.
        positionHolder.clear();
        durationHolder.clear();
        seekOverlayHolder.clear();
        binding = null;

        super.onDestroyView();
    }

    /**
     * Records the back press in both cases. A non-overlay player returns false, leaving the key to
     * the activity. An overlay player runs the close animation and consumes the key only if that
     * animation could start.
     */
    @Override
    public boolean consumeKey() {
        backPressed = true;
        if (!isOverlayRequested()) {
            return false; // key not consumed
        } else {
            return closeFullPlayer();
        }
    }

    /**
     * R.id.s posts an event to open the play queue and R.id.q one to open keyword search, both for
     * this device. Other items go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.s) {
            BusProvider.getBus().post(new LPPlayQueueOpenEvent(deviceId));
            return true;
        } else if (id == R.id.q) {
            BusProvider.getBus().post(new LPKeywordSearchOpenEvent(deviceId));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The current time and duration in seconds, plus the rotate flag, are written into the
     * arguments for restoreSavedState and onCreate to read. For example, 83500 ms becomes 83.
     * Nothing is written if no item or service is known.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (playItemInfo != null && playbackService != null) {
            Bundle itemInfo = getArguments();
            itemInfo.putInt("lpCurrentTime", LPUtils.getCurrentPosition(playbackService) / 1000);
            itemInfo.putInt("lpDurationTime", playItemInfo.duration / 1000);
            itemInfo.putBoolean("key_rotate_screen", true);
        } else {
            SpLog.warn(TAG, "onPause: cannot save data");
        }

        // Leaving the screen ends any FF/REW so seeking does not continue unseen; the overlay is
        // hidden with it.
        if((playbackService != null) && LPUtils.isFfRewActive(playbackService)) {
            LPUtils.stopFfRew(playbackService);
            seekOverlayView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * DEFAULT makes the following refresh swap texts and art without slide animations. Before the
     * service is bound, the refresh returns at once.
     */
    @Override
    public void onResume() {
        super.onResume();
        trackChangePosition = LPImageSwitcher.TrackChangePosition.DEFAULT;
        refreshPlaybackFromService();
    }

    /**
     * Play state and output are read before super.onStart(). The state-log callback is handed to
     * LocalPlayerLogHelper.initOutput along with the output.
     */
    @Override
    public void onStart() {
        final AlEventName eventName = AlUtils.toPlayStateEventName(LPUtils.getPlayState(playbackService));
        final AlPlayerState.Receive playerState = AlUtils.toPlayerStateReceive(LPUtils.getPlayState(playbackService));
        LocalPlayerLogHelper.initOutput(
                LPUtils.getOutput(playbackService),
                () -> LPFullPlayerFragment.this.logPlayerState(eventName, playerState));
        super.onStart();
    }

    @Override
    public void onStop() {
        LocalPlayerLogHelper.logLeftScreen(this);
        super.onStop();
    }

    /**
     * Bus registration comes after the views exist, so onSongPalServicesBound and the close
     * request can rely on bound views. The listeners are attached right after.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        BusProvider.getBus().register(this);
        setupControlListeners();
    }

    /**
     * @return true if animation is set, else false.
     */
    private boolean animateJacket(boolean focus, Animator.AnimatorListener listener) {
        // Needs a jacket bitmap for the ratio math, so no animation runs before art is shown.
        if (jacketSwitcher == null || jacketSwitcher.getCurrentJacketBitmap() == null || jacketAnchorView == null) {
            return false;
        }

        // Both rects cover only the part of each view the bitmap occupies, so the jacket's visible
        // image is scaled exactly onto the anchor's visible image.
        final Rect anchorViewInWindow = computeVisibleRect(jacketAnchorView, jacketSwitcher.getCurrentJacketBitmap());
        final Rect jacketViewInWindow = computeVisibleRect(jacketSwitcher, jacketSwitcher.getCurrentJacketBitmap());

        // focus defines the animate direction - true: from anchor to full-size, false: from full-size to anchor
        float oldScaleX = focus ? (float) anchorViewInWindow.width() / jacketViewInWindow.width() : 1.f;
        // Example: the anchor image is 100x100 centred at (60,60) and the jacket image 400x400
        // centred at (200,500). Opening starts at scale 0.25 and translation (-140,-440) and ends
        // at 1 and (0,0); closing runs the reverse.
        float oldScaleY = focus ? (float) anchorViewInWindow.height() / jacketViewInWindow.height() : 1.f;
        final float scaleX = focus ? 1.0f : (float) anchorViewInWindow.width() / jacketViewInWindow.width();
        float scaleY = focus ? 1.0f : (float) anchorViewInWindow.height() / jacketViewInWindow.height();
        float oldTranslationX = focus ? (float)anchorViewInWindow.centerX() - jacketViewInWindow.centerX() : 0.f;
        float oldTranslationY = focus ? (float)anchorViewInWindow.centerY() - jacketViewInWindow.centerY() : 0.f;
        final float translationX = focus ? 0f : (float) anchorViewInWindow.centerX() - jacketViewInWindow.centerX();
        float translationY = focus ? 0f : (float) anchorViewInWindow.centerY() - jacketViewInWindow.centerY();

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(jacketSwitcher, "scaleX", oldScaleX, scaleX),
                ObjectAnimator.ofFloat(jacketSwitcher, "scaleY", oldScaleY, scaleY),
                ObjectAnimator.ofFloat(jacketSwitcher, "translationX", oldTranslationX, translationX),
                ObjectAnimator.ofFloat(jacketSwitcher, "translationY", oldTranslationY, translationY)
        );

        // Opening runs for 220 ms at once. Closing waits 100 ms, letting the panel start fading
        // out first.
        animatorSet.setDuration(220);
        if (!focus) {
            animatorSet.setStartDelay(100);
        }
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        animatorSet.start();
        return true;
    }

    /**
     * "out" true makes the panel appear: it slides up from 250 px below while fading in, after an
     * 80 ms delay. False makes it slide down and fade out at once, then hides it at the end.
     */
    private void animateLowerPanel(final boolean out) {
        if (lowerPanelView == null) {
            return;
        }
        float oldY = out ? 250.0f : 0.0f;
        float y = out ? 0.0f : 250.0f;
        float alpha = out ? 0f : 1.0f;
        float newAlpha = out ? 1.0f : 0.0f;

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator translateY = ObjectAnimator.ofFloat(lowerPanelView, "translationY", oldY, y);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(lowerPanelView, "alpha", alpha, newAlpha);
        animatorSet.setDuration(180);
        if (out) {
            animatorSet.setStartDelay(80);
        }
        translateY.addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
                // Makes the panel visible when the delayed appear animation starts, undoing the
                // INVISIBLE set in layoutListener.
                if (out && lowerPanelView != null) {
                    // ensure the panel is visible when animation starts, if it needs to appear.
                    lowerPanelView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // After a hide animation the panel is set INVISIBLE, so it is left invisible
                // rather than merely transparent.
                if(!out && lowerPanelView != null) {
                    // Set lowerPanelView visibility to invisible at end of animation
                    lowerPanelView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {

            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {

            }
        });
        animatorSet.playTogether(translateY, fadeIn);
        animatorSet.start();
    }

    /**
     * Fit view for the selected ratio
     */
    private static void fitViewToRatio (final View view, float ratio) {
        // get currentView's params and make new one for the view's params
        final ViewGroup.LayoutParams viewParams = view.getLayoutParams();
        // Only one side is changed. Example: a 300x400 view has ratio 0.75, below 1.0, so its
        // height becomes 300. A view that already matches is left unchanged.
        float realRatio = (float)view.getWidth() / (float)view.getHeight();
        if (ratio > realRatio) {
            // height need to be truncated
            viewParams.height = view.getWidth();
        } else if (ratio < realRatio) {
            // width need to be truncated
            viewParams.width = view.getHeight();
        }

        // apply the new params
        view.setLayoutParams(viewParams);
    }

    /**
     * Returns the window rect the bitmap fills inside the view, assuming it is scaled to fit and
     * centred. Example: a 400x300 view (ratio 1.33) with a 500x500 bitmap (1.0) is drawn 300 wide,
     * so 50 px are trimmed from each side.
     */
    private Rect computeVisibleRect(@NonNull View view, @NonNull Bitmap bitmap) {
        float jacketViewRatio = (float)view.getWidth() / (float)view.getHeight();
        float jacketBitmapRatio = (float)bitmap.getWidth() / (float)bitmap.getHeight();
        Rect visibleRect = new Rect();
        view.getGlobalVisibleRect(visibleRect);
        // Equal ratios fall through and return the full visible rect.
        if (jacketViewRatio > jacketBitmapRatio) {
            // the bitmap is truncated in left/right
            int height = view.getHeight();
            float width = height * jacketBitmapRatio;
            int hMargin = (int) ((view.getWidth() - width) / 2.0f);
            return new Rect(visibleRect.left + hMargin, visibleRect.top, visibleRect.right - hMargin, visibleRect.bottom);
        } else if (jacketViewRatio < jacketBitmapRatio) {
            // the jacket is truncated in top/bottom
            int width = view.getWidth();
            float height = width / jacketBitmapRatio;
            int vMargin = (int) ((view.getHeight() - height) / 2.0f);
            return new Rect(visibleRect.left, visibleRect.top + vMargin, visibleRect.right, visibleRect.bottom - vMargin);
        }
        return visibleRect;
    }
}
