/*
 * Shows a compact player bar for the on-device playback service, with track title and artist,
 * cover art, a progress bar and play/pause, next, previous and volume buttons. The bus is
 * registered in onViewCreated, and nothing is wired to playback until a
 * SongPalServicesConnectionEvent arrives. That event picks the device model and group logger,
 * stores the playback service, registers the playback listener and starts the lap timer. Listener
 * callbacks then drive the UI: play-state changes update the button, timer and visibility, and
 * onDuration refreshes metadata and cover art on the main thread after an optional latch wait. The
 * binding is nulled in onDestroyView, so most UI helpers check it first.
 */
package com.draratro.songpal.app.view.functions.player.miniplayer;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.BtBcGroupLog;
import com.draratro.songpal.app.actionlog.BtMcGroupLog;
import com.draratro.songpal.app.actionlog.LocalPlayerLogHelper;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.PartyConnectGroupLog;
import com.draratro.songpal.app.actionlog.StereoPairGroupLog;
import com.draratro.songpal.app.actionlog.TargetLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.controller.localplayer.LPBTAudioConnector;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.LPFullPlayerCloseEvent;
import com.draratro.songpal.app.eventbus.event.LPPlayItemSelectEvent;
import com.draratro.songpal.app.eventbus.event.MiniPlayerChange;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlEventName;
import com.draratro.songpal.app.j2objc.actionlog.param.AlFunctionSource;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlayerState;
import com.draratro.songpal.app.j2objc.actionlog.param.AlProtocol;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.view.functions.ParcelableFunctionSource;
import com.draratro.songpal.app.view.functions.localplayer.LPLapTimeController;
import com.draratro.songpal.app.view.functions.localplayer.LPUtils;
import com.draratro.songpal.app.view.functions.localplayer.widget.LPImageSwitcher;
import com.draratro.songpal.app.view.functions.player.MiniPlayerAction;
import com.draratro.songpal.app.view.functions.player.PlayerBaseFragment;
import com.draratro.songpal.app.view.functions.player.volume.SingleVolumeControlDialogFragment;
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
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.ThreadProvider;
import com.squareup.otto.Subscribe;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class LPMiniPlayerFragment extends PlayerBaseFragment {

    private static final String TAG = LPMiniPlayerFragment.class.getSimpleName();
    private FoundationService mFoundationService = null;
    private PlaybackService mPlaybackService = null;
    private LPLapTimeController mLapTimeController = null;
    private TargetLog mGroupLog = null;
    /**
     * Set true by onPlayItemSelect and cleared only after the cover-art callback has applied new
     * metadata; isChanging exposes it. The AtomicBoolean makes the value set on one thread visible
     * to readers on another.
     */
    private AtomicBoolean mIsChanging = new AtomicBoolean();
    /**
     * Created with a count of one by onPlayItemSelect for non-mobile devices. The onDuration
     * worker waits on it until releaseLatch counts it down, then clears it.
     */
    private CountDownLatch mLatch;
    /**
     * Snapshot of the current item taken by refreshPlaybackState; loadCoverArt and its callback
     * read the title, artist and sourceId from it.
     */
    private PlayItemInfo mPlayItemInfo = null;
    /**
     * Last known play-list index, seeded when the services are bound; onDuration compares new
     * values against it to choose the animation direction.
     */
    private int trackPosition;
    /**
     * Direction that selects the text and jacket animations. The buttons and onDuration set NEXT
     * or PREV, while onResume and onFullPlayerClose reset it to DEFAULT.
     */
    private LPImageSwitcher.TrackChangePosition trackChangePosition;


    /**
     * Read from the "ScreenID" argument in onCreate and sent along with the screen transition
     * event when the full player is opened.
     */
    private FunctionSource mFunctionSource;
    /**
     * Non-null only between onCreateView and onDestroyView, which is why asynchronous callbacks
     * recheck it.
     */
    private LocalMiniplayerLayoutBinding binding;

    /**
     * Multiplies the dimension resource value by the display density and truncates it; for
     * example, 64 at density 2.0 gives 128. The result is used as both width and height of the
     * cover request.
     */
    private int getCoverSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float jacketSize = getResources().getDimension(R.dimen.mini_player_jacket_size);
        int pixcelCover = (int) (jacketSize * dm.density);
        return pixcelCover;
    }

    /**
     * Gives each text switcher a factory that builds its child views, which the switcher requests
     * when the factory is set. The title and artist views differ only in text style.
     */
    private void setupSwitchers() {

        if (binding == null) {
            return;
        }

        ViewSwitcher.ViewFactory mFactoryTitle = new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                MarqueeTextView view = new MarqueeTextView(getContext());
                // When the fragment has no context, the view is still built, just without the
                // style.
                if (getContext() != null) {
                    view.setTextAppearance(getContext(), R.style.MiniPlayerTitleText);
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.START;
                view.setLayoutParams(params);
                // Hidden from accessibility because animateTexts sets a combined description on
                // metaInfoArea instead.
                view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                return view;
            }
        };

        ViewSwitcher.ViewFactory mFactorySubTitle = new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                MarqueeTextView view = new MarqueeTextView(getContext());
                if (getContext() != null) {
                    view.setTextAppearance(getContext(), R.style.MiniPlayerSubtitleText);
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.START;
                view.setLayoutParams(params);
                view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                return view;
            }
        };
        binding.titleSwitcher.setFactory(mFactoryTitle);
        binding.artistSwitcher.setFactory(mFactorySubTitle);
    }

    /**
     * Logs the obtained state. When the state is PLAYING and a group logger exists, it also
     * reports the detected function source and protocol. It runs as the callback passed to
     * initOutput.
     */
    private void logPlaybackState(AlEventName evn, AlPlayerState.Receive state) {
        LocalPlayerLogHelper.logPlayerStateObtained(evn, state);
        if (state == AlPlayerState.Receive.PLAYING) {
            PlayerModel playerModel = deviceModel.getPlayerModel();
            if (mGroupLog != null) {
                AlFunctionSource alSource = AlUtils.toFunctionSource(playerModel.getDetectedFunctionSource().getType());
                AlProtocol protocol = AlProtocol.fromProtocol(playerModel.getProtocol());
                mGroupLog.onPlayingStatus(alSource, protocol);
            }
        }
    }

    /**
     * The click is logged before the animation check, so a click ignored while the play/pause
     * button animates is still logged. The event carries an overlay flag, this class name and the
     * jacket bitmap currently shown.
     */
    private void onOpenFullPlayerClick(View v) {
        LocalPlayerLogHelper.logClick(AlUiPart.MINI_PLAYER_SHORTCUT_TO_PLAY, AlEventName.SELECTED_MINI_PLAYER_PLAYER);
        if (binding.playPauseButton.isAnimating()) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putBoolean("key_lp_fullplayer_overlay", true);
        extras.putString("KEY_TO_CURRENT_PLAYER", LPMiniPlayerFragment.class.getName());
        BusProvider.getBus().post(new ScreenTransitionEvent(mFunctionSource, extras, binding.jacketSwitcher.getCurrentJacketBitmap()));
    }

    /**
     * An unprepared service is taken as the play path: it logs play, connects Bluetooth audio and
     * sets sound effects from whether any device is connected. Otherwise it logs pause. Both paths
     * end in togglePause.
     */
    private void onPlayPauseClick(View v) {
        if (mPlaybackService == null) {
            return;
        }
        if (!LPUtils.isPrepared(mPlaybackService)) {
            LocalPlayerLogHelper.logClick(AlUiPart.PLAYER_MINI_PLAYER_PLAY, AlEventName.SELECTED_PLAY_ON_MINI_PLAYER_PLAYER);
            LocalPlayerLogHelper.logPlayerStateChanging(AlEventName.PLAY_PLAYER, AlPlayerState.Changing.PLAY);
            if (deviceModel != null) {
                SpLog.debug(TAG, "changeFuncAsync");
                // Counts as multi-connected when the device also has a tandem over BLE.
                boolean isMultiConnected = (deviceModel.getDevice().getTandem(Transport.BLE) != null);
                LPBTAudioConnector.connectBtAudio(deviceModel, zone, isMultiConnected);
            }
            if (mFoundationService != null) {
                LPUtils.setSoundEffectEnabled(mPlaybackService, mFoundationService.hasConnectedDevice());
            }
        } else {
            LocalPlayerLogHelper.logClick(AlUiPart.PLAYER_MINI_PLAYER_PAUSE, AlEventName.SELECTED_PAUSE_ON_MINI_PLAYER_PLAYER);
            LocalPlayerLogHelper.logPlayerStateChanging(AlEventName.PAUSE_PLAYER, AlPlayerState.Changing.PAUSE);
        }
        LPUtils.togglePause(mPlaybackService);
    }

    private void onNextClick(View v) {
        if (mPlaybackService == null) {
            return;
        }
        // Set before the skip so that the refresh triggered through onDuration animates forward.
        trackChangePosition = LPImageSwitcher.TrackChangePosition.NEXT;
        LocalPlayerLogHelper.logClick(AlUiPart.PLAYER_MINI_PLAYER_NEXT, AlEventName.SELECTED_NEXT_ON_MINI_PLAYER_PLAYER);
        LocalPlayerLogHelper.logPlayerStateChanging(AlEventName.NEXT_TRACK_PLAYER, AlPlayerState.Changing.NEXT_TRACK);
        LPUtils.next(mPlaybackService);
    }

    private void onPreviousClick(View v) {
        if (mPlaybackService == null) {
            return;
        }

        trackChangePosition = LPImageSwitcher.TrackChangePosition.PREV;
        LocalPlayerLogHelper.logClick(AlUiPart.PLAYER_MINI_PLAYER_PREVIOUS, AlEventName.SELECTED_PREVIOUS_ON_MINI_PLAYER_PLAYER);
        LocalPlayerLogHelper.logPlayerStateChanging(AlEventName.PREVIOUS_TRACK_PLAYER, AlPlayerState.Changing.PREVIOUS_TRACK);
        LPUtils.previous(mPlaybackService);
        // Previous also resets the progress bar to zero right away instead of waiting for the next
        // refresh.
        ProgressBar bar = binding.progressBar;
        if (bar != null) {
            bar.setProgress(0);
        }
    }

    private void onVolumeClick(View v) {
        if (mPlaybackService == null) {
            return;
        }
        // Needs a playback service because the volume dialog is built around it.
        LoggerWrapper.logBranchUiPartClicked(deviceId, AlUiPart.MINI_PLAYER_VOLUME);
        SingleVolumeControlDialogFragment.newInstance(this, deviceModel, mPlaybackService).show(getFragmentManager(), LPMiniPlayerFragment.class.getName());
    }

    /**
     * Loads the cover from cache at the square cover size. The callback rechecks detach state,
     * activity and binding because it can arrive after the view is gone. It then applies the
     * jacket and texts, clears mIsChanging and posts UPDATE_META_INFO.
     */
    private void loadCoverArt() {
        if (binding == null || mPlayItemInfo == null) {
            return;
        }
        CoverArtLoader loader = CoverArtLoader.getInstance();
        int pixel = getCoverSize();
        loader.loadAsyncFromCache(getContext(), CoverArtFilter.forTrackId(mPlayItemInfo.sourceId), pixel, pixel, new CoverArtLoader.Listener() {
            @Override
            public void onCoverArtLoaded(CoverArtFilter filter, Bitmap bitmap) {
                if (isDetached() || getActivity() == null || binding == null) {
                    return;
                }
                if (bitmap != null) {
                    binding.jacketSwitcher.setJacketBitmap(trackChangePosition, bitmap);
                } else {
                    binding.jacketSwitcher.setJacketBitmap(trackChangePosition, null);
                }
                // An empty artist is shown as the no_artist_label string.
                animateTexts(mPlayItemInfo.title,
                        (TextUtils.isEmpty(mPlayItemInfo.artist) ?
                                getResources().getText(R.string.no_artist_label) : mPlayItemInfo.artist));
                // This is the only place mIsChanging is cleared, so it stays true until new
                // metadata has been drawn.
                mIsChanging.set(false);

                BusProvider.getBus().post(new MiniPlayerChange(MiniPlayerAction.UPDATE_META_INFO, false));

            }
        });
    }

    /**
     * Single callback for reporting that some state has changed.
     */
    public interface StateListener {
        void onStateChanged();
    }

    /**
     * Stores the device UUID under "KEY_TARGET_UUID" only when an id is given. The function source
     * is always wrapped under "ScreenID", which onCreate reads back.
     */
    public static LPMiniPlayerFragment newInstance(DeviceId id, FunctionSource functionSource) {
        LPMiniPlayerFragment fragment = new LPMiniPlayerFragment();
        Bundle args = new Bundle();
        if (id != null) {
            args.putSerializable("KEY_TARGET_UUID", id.getUuid());
        }
        args.putParcelable("ScreenID", new ParcelableFunctionSource(functionSource));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * NEXT and PREV load the matching in/out animations; DEFAULT leaves both null, so the text
     * changes without animation. The title must be non-null because toString is called on it. The
     * content description joins title and artist with no separator.
     */
    private void animateTexts(CharSequence title, CharSequence artist
    ) {

        if (binding == null) {
            return;
        }

        Animation animationIn = null;
        Animation animationOut = null;
        if (trackChangePosition == LPImageSwitcher.TrackChangePosition.NEXT) {
            animationIn = AnimationUtils.loadAnimation(getContext(),
                    R.anim.next_track_text_in);
            animationOut = AnimationUtils.loadAnimation(getContext(),
                    R.anim.next_track_text_out);
        } else if (trackChangePosition == LPImageSwitcher.TrackChangePosition.PREV) {
            animationIn = AnimationUtils.loadAnimation(getContext(),
                    R.anim.prev_track_text_in);
            animationOut = AnimationUtils.loadAnimation(getContext(),
                    R.anim.prev_track_text_out);
        }
        binding.artistSwitcher.setInAnimation(animationIn);
        binding.artistSwitcher.setOutAnimation(animationOut);

        binding.titleSwitcher.setInAnimation(animationIn);
        binding.titleSwitcher.setOutAnimation(animationOut);

        binding.titleSwitcher.setText(title);
        binding.artistSwitcher.setText(artist);
        binding.metaInfoArea.setContentDescription(title.toString() + artist.toString());
    }

    /**
     * Only PLAYING starts the timer and only PAUSED stops it; other states leave it running or
     * stopped as it was. It does nothing before startLapTimer has run.
     */
    private void updateLapTimer(Const.PlayState state) {
        if (mLapTimeController != null) {
            switch (state) {
                case PLAYING:
                    mLapTimeController.startTimer();
                    break;
                case PAUSED:
                    mLapTimeController.stopTimer();
                    break;
            }
        }
    }

    /**
     * Each call creates a new controller. Its listener moves to the UI thread and sets progress to
     * the position divided by 1000, so 83500 becomes 83, the same unit refreshPlaybackState uses
     * for the maximum.
     */
    private void startLapTimer() {
        mLapTimeController = new LPLapTimeController();
        mLapTimeController.setListener(new LPLapTimeController.LapTimeChangeListener() {
            @Override
            public void onLapTimeChanged() {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The tick can fire after the view or service is gone, so it bails out
                            // instead of touching a null binding.
                            if (mPlaybackService == null || binding == null
                                    || binding.progressBar == null) {
                                return;
                            }
                            binding.progressBar.setProgress((int) (LPUtils.getCurrentPosition(mPlaybackService) / 1000));
                        }
                    });
                }
            }
        });
    }

    /**
     * With the player unavailable on a mobile device, volume is hidden and previous is shown.
     * Otherwise volume is shown and previous appears only in landscape. deviceModel must already
     * be set when the service is non-null.
     */
    private void updateViewVisibility() {
        if (binding == null) {
            return;
        }
        if (mPlaybackService == null) {
            return;
        }

        if (!mPlaybackService.isPlayerAvailable() && deviceModel.isMobileDevice()) {
            binding.volumeButton.setVisibility(View.GONE);
            binding.previousButton.setVisibility(View.VISIBLE);
        } else {
            binding.volumeButton.setVisibility(View.VISIBLE);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                binding.previousButton.setVisibility(View.VISIBLE);
            } else {
                binding.previousButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The button shows the opposite action: PLAYING shows PAUSE and PAUSED shows PLAY. Other
     * states leave it unchanged.
     */
    private void updatePlayPauseButton(Const.PlayState state) {
        if (binding == null) {
            return;
        }
        switch (state) {
            case PLAYING:
                binding.playPauseButton.setState(PlayPauseButton.State.PAUSE, true);
                break;
            case PAUSED:
                binding.playPauseButton.setState(PlayPauseButton.State.PLAY, true);
                break;
        }
    }

    /**
     * Reads the current item. An invalid item posts NO_CONTENT and returns, leaving the old texts
     * in place. Otherwise it sets the bar maximum to duration/1000 (245000 gives 245) and the
     * progress, then loads cover art, which updates the texts asynchronously.
     */
    private void refreshPlaybackState() {
        if (binding == null || mPlaybackService == null) {
            return;
        }
        mPlayItemInfo = LPUtils.getCurrentPlayItemInfo(mPlaybackService);
        if (LPUtils.isInvalidPlayItem(mPlayItemInfo)) {
            BusProvider.getBus().post(new MiniPlayerChange(MiniPlayerAction.NO_CONTENT, false));
            return;
        }
        if (binding.progressBar != null) {
            binding.progressBar.setMax(mPlayItemInfo.duration / 1000);
            binding.progressBar.setProgress((int) (LPUtils.getCurrentPosition(mPlaybackService) / 1000));
        }
        loadCoverArt();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, mFunctionSource stays null.
            mFunctionSource = args.getParcelable("ScreenID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned root itself.
        binding = LocalMiniplayerLayoutBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer through the PAUSED path of updateLapTimer.
        updateLapTimer(Const.PlayState.PAUSED);
    }

    /**
     * Stops and releases the timer, unregisters from the bus registered in onViewCreated and
     * removes the playback listener. Nulling the binding before super makes late cover-art, timer
     * and refresh callbacks return early.
     */
    @Override
    public void onDestroyView() {
        if (mLapTimeController != null) {
            mLapTimeController.stopTimer();
            mLapTimeController.release();
        }
        BusProvider.getBus().unregister(this);
        if (mPlaybackService != null) {
            LPUtils.removePlaybackListener(mPlaybackService, playbackListener);
        }
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting the direction keeps the first refresh after returning from being unanimated.
        trackChangePosition = LPImageSwitcher.TrackChangePosition.DEFAULT;
        if (mPlaybackService != null) {
            updateViewVisibility();
            // Repeats the logging in logPlaybackState, so playing status is reported again on each
            // resume once the service is bound.
            AlEventName eventName = AlUtils.toPlayStateEventName(LPUtils.getPlayState(mPlaybackService));
            AlPlayerState.Receive state = AlUtils.toPlayerStateReceive(LPUtils.getPlayState(mPlaybackService));
            LocalPlayerLogHelper.logPlayerStateObtained(eventName, state);
            if (state == AlPlayerState.Receive.PLAYING) {
                PlayerModel playerModel = deviceModel.getPlayerModel();
                if (mGroupLog != null) {
                    AlFunctionSource fn = AlUtils.toFunctionSource(playerModel.getDetectedFunctionSource().getType());
                    AlProtocol protocol = AlProtocol.fromProtocol(playerModel.getProtocol());
                    mGroupLog.onPlayingStatus(fn, protocol);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering here means the services event is handled only once the binding exists;
        // onDestroyView unregisters it.
        BusProvider.getBus().register(this);
        // Initialize Views.
        if (binding != null) {
            binding.jacketSwitcher
                    .setPlayerType(LPImageSwitcher.PlayerType.MINIPLAYER);
            this.setupSwitchers();
        }

        if (binding != null) {
            binding.playerArea
                    .setOnClickListener(this::onOpenFullPlayerClick);
            binding.playPauseButton
                    .setOnClickListener(this::onPlayPauseClick);
            binding.nextButton
                    .setOnClickListener(this::onNextClick);

            binding.previousButton
                    .setOnClickListener(this::onPreviousClick);
            binding.volumeButton
                    .setOnClickListener(this::onVolumeClick);
        }
    }

    /**
     * Lets a waiting onDuration worker continue. It is a no-op when no latch is pending.
     */
    public void releaseLatch() {
        if (mLatch != null) {
            mLatch.countDown();
        }
    }

    public boolean isChanging() {
        return mIsChanging.get();
    }

    @Subscribe
    public void onFullPlayerClose(LPFullPlayerCloseEvent event) {
        if (mPlaybackService != null) {
            if (null != binding) {
                trackChangePosition = LPImageSwitcher.TrackChangePosition.DEFAULT;
                binding.progressBar.setProgress((int) (LPUtils.getCurrentPosition(mPlaybackService) / 1000));
            }
        }
    }

    /**
     * Only selection events act. The latch is created only for non-mobile devices, so on mobile
     * the next refresh is not held back.
     */
    @Subscribe
    public void onPlayItemSelect(LPPlayItemSelectEvent event) {

        if (event.isSelected()) {
            mIsChanging.set(true);
            if (!deviceModel.isMobileDevice()) {
                mLatch = new CountDownLatch(1);
            }
        }
    }

    /**
     * The device model is chosen first, then the group logger, then the playback service. If the
     * service is null, the device model and logger are still kept.
     */
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        if (isDetached()) {
            return;
        }

        mFoundationService = event.getFoundationService();
        if (mFoundationService == null) {
            return;
        }
        // With a zone model the current zone's device is used, otherwise the device for deviceId.
        zoneModel = mFoundationService.getZoneModel(deviceId);
        if (zoneModel != null) {
            deviceModel = zoneModel.getCurrentZone().getZoneDeviceModel();
        } else {
            deviceModel = mFoundationService.getDeviceModel(deviceId);
        }
        if (deviceModel == null) {
            SpLog.warn(TAG, "deviceModel is null");
            return;
        }

        // The first matching capability wins, in this order: BT multi-connect group, stereo pair,
        // wireless party chain, party connect. With none of these, mGroupLog keeps its previous
        // value.
        if (deviceModel.getDevice().getTandem() != null) {
            if (deviceModel.getDevice().getTandem().getCapability().isBtMcGroup()) {
                mGroupLog = BtMcGroupLog.create(mFoundationService.getFoundation(), mFoundationService.getBtMcGroupModel(deviceId), deviceModel.getDevice());
            } else if (deviceModel.getDevice().getTandem().getCapability().isBtStereoPair()
                    || deviceModel.getDevice().getTandem().getCapability().isBtStereoPairNonEditable()) {
                mGroupLog = StereoPairGroupLog.create(mFoundationService.getFoundation(), mFoundationService.getBtMcGroupModel(deviceId), deviceModel.getDevice());
            } else if (deviceModel.getDevice().getTandem().getCapability().isWirelessPartyChain()) {
                mGroupLog = new BtBcGroupLog(deviceModel.getDevice());
            } else if (deviceModel.getDevice().getTandem().getCapability().isBtPartyConnect()
                    || deviceModel.getDevice().getTandem().getCapability().isBtPartyConnectNonEditable()) {
                mGroupLog = new PartyConnectGroupLog(deviceModel.getDevice());
            }
        }
        mPlaybackService = event.getPlaybackService();
        if (mPlaybackService == null) {
            return;
        }

        // The listener is registered before reading the state, so later changes reach
        // onPlayStateChanged and onDuration.
        LPUtils.registerPlaybackListener(mPlaybackService, playbackListener);
        AlEventName eventName = AlUtils.toPlayStateEventName(LPUtils.getPlayState(mPlaybackService));
        AlPlayerState.Receive state = AlUtils.toPlayerStateReceive(LPUtils.getPlayState(mPlaybackService));
        // Seeds the index that onDuration compares against.
        trackPosition = LPUtils.getPlayItemListIndex(mPlaybackService);
        // State logging waits for the output to be initialised and runs from its callback.
        LocalPlayerLogHelper.initOutput(LPUtils.getOutput(mPlaybackService), () -> {
            logPlaybackState(eventName, state);
        });
        startLapTimer();
        if (getActivity() != null) {
            // The UI is touched on the main thread. A prepared service is shown as playing and
            // starts the timer; otherwise the button shows PLAY.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshPlaybackState();

                    if (LPUtils.isPrepared(mPlaybackService)) {
                        updateLapTimer(Const.PlayState.PLAYING);
                        updatePlayPauseButton(Const.PlayState.PLAYING);
                    } else {
                        updatePlayPauseButton(Const.PlayState.PAUSED);
                    }
                }
            });
        }
    }

    /**
     * Registered when the services are bound and removed in onDestroyView; only play-state,
     * duration and output callbacks act.
     */
    private IPlaybackListener playbackListener = new IPlaybackListener() {
        @Override
        public void onError(Const.Error errorCode) {

        }

        // Keeps the timer, button and button visibility in step with each state change.
        @Override
        public void onPlayStateChanged(Const.PlayState state) {
            updateLapTimer(state);
            updatePlayPauseButton(state);
            updateViewVisibility();
        }

        @Override
        public void onStop() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onPosition(final int position) {
        }

        // Compares the passed value with trackPosition: for example, 3 then 4 gives NEXT and
        // stores 4. An equal value keeps whatever direction a button set. The refresh then runs
        // off the main thread so the latch wait cannot block the UI.
        @Override
        public void onDuration(int pos) {
            if (pos > trackPosition) {
                trackChangePosition = LPImageSwitcher.TrackChangePosition.NEXT;
                trackPosition = pos;
            } else if (pos < trackPosition) {
                trackChangePosition = LPImageSwitcher.TrackChangePosition.PREV;
                trackPosition = pos;
            }
            ThreadProvider.execute(new Runnable() {
                public void run() {
                    // Wait until the selected item has been handled before refreshing
                    if (mLatch != null) {
                        try {
                            mLatch.await();
                        } catch (InterruptedException e) {
                            SpLog.warn(TAG, e.getMessage());
                        }
                    }
                    // Cleared after the wait so later calls do not wait on a latch already used.
                    mLatch = null;
                    // Views may only be changed on the main thread, so the refresh is posted to
                    // the main looper.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshPlaybackState();
                        }
                    });
                }
            });
        }

        @Override
        public void onSeekComplete() {

        }

        @Override
        public void onModeChanged(Const.RepeatMode repeatMode, Const.ShuffleMode shuffleMode) {

        }

        @Override
        public void onEqPreset(Const.EqPreset eqPreset) {

        }

        @Override
        public void onChannelMap(int[] channelMap) {

        }

        @Override
        public void onRangeChanged(Const.PlaybackRange range) {

        }

        @Override
        public void onOutputChanged(Const.Output output) {
            // An output change can change player availability, which decides the volume and
            // previous buttons.
            updateViewVisibility();
        }
    };
}
