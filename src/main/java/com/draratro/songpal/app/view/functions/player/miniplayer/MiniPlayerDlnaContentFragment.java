/*
 * Drives a compact player strip for DLNA playback: it shows the artist, the title and the artwork
 * for one device, and it sends play/pause, next and previous presses to that device's DLNA
 * controller. Device state arrives through the event bus. onSongPalServicesBound resolves the
 * device model, preferring the current zone's device, then observes its PlayerModel and binds the
 * views if the fragment is resumed. Model changes are posted to the main thread and redraw every
 * view, but only while the fragment is resumed. onResume rebinds and starts a thumbnail updater,
 * which onPause stops. Tapping the strip posts a transition to the DLNA player screen and may
 * first clear the back stack.
 */
package com.draratro.songpal.app.view.functions.player.miniplayer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.controller.player.DlnaPlayerController;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.DevicePowerState;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.player.Action;
import com.draratro.songpal.app.model.player.LapTime;
import com.draratro.songpal.app.model.player.PlayStatus;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.functions.ScreenId;
import com.draratro.songpal.app.view.functions.localplayer.LPBaseBrowseFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPKeywordSearchFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPTabBrowseFragment;
import com.draratro.songpal.app.view.functions.player.PlayerBaseFragment;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.app.view.functions.player.fullplayer.ThumbnailUpdater;
import com.draratro.songpal.app.view.functions.player.widget.MarqueeTextView;
import com.draratro.songpal.app.view.functions.player.widget.PlayPauseButton;
import com.draratro.songpal.databinding.MiniplayerType1LayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.Observable;
import java.util.Observer;

public class MiniPlayerDlnaContentFragment extends PlayerBaseFragment implements OutOfBackStack {
    private static final String logTag = "MiniPlayerDlnaContentFragment";

    private ThumbnailUpdater thumbnailUpdater;
    private MiniplayerType1LayoutBinding binding;
    /**
     * Passed as the second argument of setState, so the first play/pause update after creation
     * gets false and every later one gets true.
     */
    private boolean playStateInitialized = false;

    /**
     * Skips notifications from anything but a PlayerModel and skips LapTime payloads, so those do
     * not trigger a full redraw.
     */
    private final Observer modelObserver = new Observer() {
        @Override
        public void update(final Observable observable, final Object data) {
            if (!(observable instanceof PlayerModel) || data instanceof LapTime) {
                return;
            }
            // Observable.notifyObservers runs on the notifying thread, so the view work is moved
            // onto the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Checked when the runnable runs, not when it is posted, because the fragment
                    // may have paused or lost its view in between. onResume redraws everything
                    // anyway.
                    if (!isResumed()) {
                        return;
                    }
                    updateAllViews((PlayerModel) observable);
                }
            });
        }
    };

    // Pops back to the first entry unless a local player browser is on top of the back stack.
    private void popBackStackToRoot(FragmentManager fragManager) {
        // Needs at least one back stack entry, which onShortcutClick guarantees. The fragment is
        // looked up by using the top entry's name as a tag.
        Fragment targetFragment = fragManager.findFragmentByTag(
                fragManager.getBackStackEntryAt(fragManager.getBackStackEntryCount() - 1).getName());
        if (!(targetFragment instanceof LPTabBrowseFragment) && !(targetFragment instanceof LPKeywordSearchFragment)
                && !(targetFragment instanceof LPBaseBrowseFragment)) {
            // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the first entry is popped as
            // well. With three entries and a non-browser on top, all three are removed.
            fragManager.popBackStack(fragManager.getBackStackEntryAt(0).getId(), 1);
        }
    }

    /**
     * Returns null until a device model has been bound. togglePlayPause checks for this; playNext
     * and playPrevious check deviceModel instead.
     */
    private DlnaPlayerController getPlayerController() {
        if (deviceModel == null) return null;
        return deviceModel.getControllers().getDlnaPlayerController();
    }

    private void setupTextSwitcher() {
        if (binding == null) return;
        // ViewSwitcher calls the factory once for each of its two children, so both title views
        // get the same marquee setup.
        binding.textSwitcher.setFactory(() -> createMarqueeView());
    }

    private void setupViews() {
        if (binding == null) return;
        // Long clicks are enabled, but the listeners set in onCreateView return false, so those
        // events are never consumed here.
        binding.prevButton.setLongClickable(true);
        binding.nextButton.setLongClickable(true);
        binding.artworkView.setFocusable(false);
        binding.textSwitcher.setFocusable(false);
        binding.titleText.setFocusable(false);
        setupTextSwitcher();
    }

    private View createMarqueeView() {
        MarqueeTextView view = new MarqueeTextView(getContext());
        view.setTextAppearance(getContext(), R.style.MiniPlayerTitleText);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        lp.gravity = Gravity.START;
        view.setLayoutParams(lp);

        view.setFocusable(false);
        return view;
    }

    private void onPlayPauseClick(View v) {
        togglePlayPause(binding.playPauseButton);
    }

    private void onNextClick(View v) {
        playNext();
    }

    private void onPrevClick(View v) {
        playPrevious();
    }

    /**
     * A non-null savedData bundle itself becomes the arguments, so keys such as
     * PLAYER_BROWSER_TYPE that onShortcutClick reads carry over. The target UUID is added only
     * when it is given.
     */
    public static MiniPlayerDlnaContentFragment newInstance(DeviceId targetUuid, Bundle savedData) {
        MiniPlayerDlnaContentFragment fragment = new MiniPlayerDlnaContentFragment();

        Bundle bundleParam = savedData == null ? new Bundle() : savedData;
        if (targetUuid != null) {
            bundleParam.putSerializable("KEY_TARGET_UUID", targetUuid.getUuid());
        }

        fragment.setArguments(bundleParam);
        return fragment;
    }

    /**
     * Callers must stop any running updater first. The updater uses the playerModel field, which
     * onSongPalServicesBound sets to this device's player model.
     */
    private void bindDevice(DeviceModel deviceModel) {
        updateAllViews(deviceModel.getPlayerModel());
        updatePowerVisibility();

        // A new updater is built on every onResume and on each bind event while resumed. onPause
        // stops the current one.
        thumbnailUpdater = new ThumbnailUpdater.Builder()
                .setPlayerModel(playerModel)
                .setImageView(binding != null ? binding.artworkView : null)
                .build();
        thumbnailUpdater.startUpdating();
    }

    private void updatePrevVisibility() {
        if (binding == null) return;
        if (Utils.isPrevButtonHidden()) {
            binding.prevButton.setVisibility(View.GONE);
        } else {
            binding.prevButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing action key disables the button outright, and a present key enables it by its
     * Boolean value. PLAY and PAUSE share one button, so with available actions {PLAY: true} the
     * PLAY state is enabled, and then the missing PAUSE key disables the whole button.
     */
    private void updateButtonStates() {
        if (binding == null) return;

        if (containsAction(Action.PLAY)) {
            binding.playPauseButton.setStateEnabled(PlayPauseButton.State.PLAY, isActionSupported(Action.PLAY));
        } else {
            binding.playPauseButton.setEnabled(false);
        }

        if (containsAction(Action.PAUSE)) {
            binding.playPauseButton.setStateEnabled(PlayPauseButton.State.PAUSE, isActionSupported(Action.PAUSE));
        } else {
            binding.playPauseButton.setEnabled(false);
        }

        if (containsAction(Action.NEXT)) {
            binding.nextButton.setEnabled(isActionSupported(Action.NEXT));
        } else {
            binding.nextButton.setEnabled(false);
        }

        if (containsAction(Action.PREV)) {
            binding.prevButton.setEnabled(isActionSupported(Action.PREV));
        } else {
            binding.prevButton.setEnabled(false);
        }
    }

    private void updateTrackInfo(PlayerModel playerModel) {
        if (binding == null) return;

        binding.titleText.setText(playerModel.getArtistName());
        binding.textSwitcher.setText(playerModel.getTitle());

        // A music-service source with that service id gets an opaque white backing behind the
        // artwork. Every other source gets 0, which is fully transparent.
        if (playerModel.getFunctionSource().getType() == FunctionSource.Type.MUSIC_SERVICE &&
                "MUSIC_SERVICE_RADIKO".equals(playerModel.getPlayingContentInfo().musicService.getId())) {
            binding.artworkView.setBackgroundColor(-1); // WHITE
        } else {
            binding.artworkView.setBackgroundColor(0);
        }
    }

    private void updatePlayPauseState(PlayStatus status) {
        if (binding == null) return;

        // PAUSED, STOPPED and UNKNOWN offer the PLAY action. Any other status shows PAUSE.
        switch (status) {
            case PAUSED:
            case STOPPED:
            case UNKNOWN:
                binding.playPauseButton.setState(PlayPauseButton.State.PLAY, playStateInitialized);
                break;
            default:
                binding.playPauseButton.setState(PlayPauseButton.State.PAUSE, playStateInitialized);
                break;
        }
        playStateInitialized = true;
    }

    /**
     * Visibility and text are set first, then enabled states, then the play/pause state, which
     * depends on the enabled PLAY/PAUSE states already being applied.
     */
    private void updateAllViews(PlayerModel playerModel) {
        updatePrevVisibility();
        updateTrackInfo(playerModel);
        updateButtonStates();
        updatePlayPauseState(playerModel.getPlayStatus());
    }

    @Override
    public boolean isActionSupported(Action action) {
        // A missing key and a null value both count as unsupported.
        Boolean isSupported = deviceModel.getPlayerModel().getAvailableActions().get(action);
        return isSupported != null && isSupported;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedData) {
        binding = MiniplayerType1LayoutBinding.inflate(inflater, container, false);
        View rootView = binding.getRoot();

        // Registered here and unregistered in onDestroyView, so bus events arrive only while a
        // view exists.
        BusProvider.getBus().register(this);
        setupViews();

        binding.contentView.setOnClickListener(this::onShortcutClick);
        binding.playPauseButton.setOnClickListener(v -> onPlayPauseClick(v));
        binding.nextButton.setOnClickListener(v -> onNextClick(v));
        binding.prevButton.setOnClickListener(v -> onPrevClick(v));

        binding.prevButton.setOnLongClickListener(v -> false);
        binding.prevButton.setOnTouchListener((v, event) -> false);
        binding.nextButton.setOnLongClickListener(v -> false);
        binding.nextButton.setOnTouchListener((v, event) -> false);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        BusProvider.getBus().unregister(this);
        if (playerModel != null) {
            playerModel.deleteObserver(modelObserver);
        }
        // Cleared so that the view-updating methods, which all check binding, become no-ops after
        // the view is gone.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (thumbnailUpdater != null) {
            thumbnailUpdater.stopUpdating();
        }
    }

    /**
     * Hides the whole fragment view when the device power is OFF and shows it for any other state.
     * It does nothing unless the fragment is resumed and has a binding.
     */
    protected void updatePowerVisibility() {
        if (!isResumed() || binding == null) return;

        if (deviceModel.getPowerManager().getPowerState() == DevicePowerState.OFF) {
            getView().setVisibility(View.GONE);
        } else {
            getView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tests only whether the key is present, whatever its value, unlike isActionSupported.
     */
    public boolean containsAction(Action action) {
        return deviceModel.getPlayerModel().getAvailableActions().containsKey(action);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (deviceModel != null) {
            bindDevice(deviceModel);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updatePowerVisibility();
    }

    /**
     * Sends nothing unless a device is bound and NEXT maps to true.
     */
    void playNext() {
        if (deviceModel != null && isActionSupported(Action.NEXT)) {
            getPlayerController().nextContent();
        }
    }

    void togglePlayPause(PlayPauseButton button) {
        if (getPlayerController() == null) return;
        // The button flips at once, before the device responds. The next model notification resets
        // it from the real PlayStatus. A state other than PLAY or PAUSE sends nothing.
        switch (binding.playPauseButton.getState()) {
            case PLAY:
                binding.playPauseButton.setState(PlayPauseButton.State.PAUSE, true);
                getPlayerController().play();
                break;
            case PAUSE:
                binding.playPauseButton.setState(PlayPauseButton.State.PLAY, true);
                getPlayerController().pause();
                break;
        }
    }

    /**
     * Sends nothing unless a device is bound and PREV maps to true.
     */
    void playPrevious() {
        if (deviceModel != null && isActionSupported(Action.PREV)) {
            getPlayerController().previousContent();
        }
    }

    /**
     * With an empty back stack the transition is marked PLAYER_TO_BROWSER. Otherwise the stack is
     * popped to its root first, unless a local player browser is on top, and the transition is
     * marked BROWSER_TO_PLAYER. The browser type comes from the arguments and is null if it was
     * never set.
     */
    void onShortcutClick(View v) {
        LoggerWrapper.logBranchUiPartClicked(deviceId, AlUiPart.MINI_PLAYER_SHORTCUT_TO_PLAY);

        Bundle bundle = new Bundle();
        ScreenId browserType = (ScreenId) getArguments().getSerializable("PLAYER_BROWSER_TYPE");
        bundle.putString("KEY_TO_CURRENT_PLAYER", MiniPlayerDlnaContentFragment.class.getName());

        FragmentManager fragManager = getActivity().getSupportFragmentManager();
        if (fragManager.getBackStackEntryCount() == 0) {
            bundle.putSerializable("PLAYER_NAVIGATION_TYPE", FunctionSource.NavigationType.PLAYER_TO_BROWSER);
            bundle.putSerializable("PLAYER_BROWSER_TYPE", browserType);
            BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.DLNA_PLAYER, bundle));
        } else if (fragManager.getBackStackEntryCount() > 0) {
            popBackStackToRoot(fragManager);
            bundle.putSerializable("PLAYER_NAVIGATION_TYPE", FunctionSource.NavigationType.BROWSER_TO_PLAYER);
            bundle.putSerializable("PLAYER_BROWSER_TYPE", browserType);
            BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.DLNA_PLAYER, bundle));
        }
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // Bus events can still arrive after detachment, when the fragment has no device to bind
        // to.
        if (true == isDetached()) {
            return;
        }

        FoundationService service = event.getFoundationService();
        if (null == service) {
            return;
        }

        // When the device belongs to a zone with a current zone, that zone's device model is used
        // instead of the device's own.
        zoneModel = service.getZoneModel(deviceId);
        if (null != zoneModel && null != zoneModel.getCurrentZone()) {
            deviceModel = zoneModel.getCurrentZone().getZoneDeviceModel();
        } else {
            deviceModel = service.getDeviceModel(deviceId);
        }

        if (null == deviceModel) {
            SpLog.debug(logTag, "mDeviceModel is null");
            return;
        }

        // The old observer is removed first so that a repeated bind does not leave this fragment
        // listening to a previous player model.
        if (playerModel != null) {
            playerModel.deleteObserver(modelObserver);
        }
        playerModel = deviceModel.getPlayerModel();
        playerModel.addObserver(modelObserver);

        // The running updater is stopped because bindDevice always builds and starts a new one.
        if (null != deviceModel && isResumed()) {
            if (thumbnailUpdater != null) {
                thumbnailUpdater.stopUpdating();
            }
            bindDevice(deviceModel);
        }
    }
}
