/*
 * Shows a compact player for one device: album and title text, a play/pause button, and
 * previous/next buttons that skip on tap and repeat a seek command while held, with a tap on the
 * body opening the full player screen. The device is resolved when the services-connected bus
 * event arrives; a zone device is swapped for its current zone's device model, and the fragment
 * then registers an observer on that device's player model. Observer notifications and onResume
 * both lead to updateDisplay, which refreshes texts, button enablement and play state only while
 * the fragment is resumed and its view exists. Shared state (binding, seekTimer, thumbnailUpdater)
 * lives only between onCreateView and onDestroyView, so most helpers return early when binding is
 * null.
 */
package com.draratro.songpal.app.view.functions.player.miniplayer;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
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
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.functions.ParcelableFunctionSource;
import com.draratro.songpal.app.view.functions.ScreenId;
import com.draratro.songpal.app.view.functions.player.PlayerBaseFragment;
import com.draratro.songpal.app.view.functions.player.fullplayer.ThumbnailUpdater;
import com.draratro.songpal.app.view.functions.player.widget.MarqueeTextView;
import com.draratro.songpal.app.view.functions.player.widget.PlayPauseButton;
import com.draratro.songpal.databinding.MiniplayerType1LayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.squareup.otto.Subscribe;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class MiniPlayerContentFragment extends PlayerBaseFragment implements OutOfBackStack {
    /**
     * Set in onCreateView and cleared in onDestroyView; any helper that can run outside that
     * window checks it for null first.
     */
    private MiniplayerType1LayoutBinding binding;
    /**
     * Non-null only while a held-button seek is repeating; stopSeek treats null as "no seek
     * running".
     */
    private Timer seekTimer;
    /**
     * Replaced on every bindDevice and stopped in onPause, so at most one updater feeds the
     * artwork view.
     */
    private ThumbnailUpdater thumbnailUpdater;
    /**
     * False until the first updatePlayState call, which passes false as setState's second
     * argument; every later call passes true.
     */
    private boolean initialStatusSet = false;

    /**
     * Notifications are reposted to the main looper so the views are only touched on the main
     * thread; LapTime payloads are filtered out, so playback position ticks never trigger a full
     * redraw.
     */
    public final Observer playerObserver = new Observer() {
        @Override
        public void update(final Observable observable, final Object data) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    if (observable instanceof PlayerModel && !(data instanceof LapTime)) {
                        updateDisplay((PlayerModel) observable);
                    }
                }
            });
        }
    };

    /**
     * Gives the title switcher a factory producing marquee text views, which its setText in
     * updateTexts draws on; onViewCreated calls this before its first updateDisplay.
     */
    private void initTitleSwitcher() {
        if (binding == null) {
            return;
        }

        ViewSwitcher.ViewFactory factory = new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                MarqueeTextView tv = new MarqueeTextView(getContext());
                tv.setTextAppearance(getContext(), R.style.MiniPlayer_init);
                tv.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.START));
                return tv;
            }
        };
        binding.textSwitcher.setFactory(factory);
    }

    /**
     * Lets holding prev/next reach the long-click listeners that start seeking.
     */
    private void enableLongClick() {
        if (binding != null) {
            binding.prevButton.setLongClickable(true);
            binding.nextButton.setLongClickable(true);
        }
    }

    /**
     * The handlers below ignore the clicked view and pass the bound button instead, so each acts
     * on binding's own button.
     */
    private void onPlayPauseClick(View view) {
        togglePlayPause(binding.playPauseButton);
    }

    private void onNextClick(View v) {
        skipNext(binding.nextButton);
    }

    private void onPrevClick(View view) {
        skipPrevious(binding.prevButton);
    }

    private boolean onPrevLongClick(View view) {
        return startFastRewind(binding.prevButton);
    }

    private boolean onNextLongClick(View view) {
        return startFastForward(binding.nextButton);
    }

    /**
     * A caller-supplied bundle is filled in place rather than copied; with a null deviceId no UUID
     * key is written.
     */
    public static MiniPlayerContentFragment newInstance(DeviceId deviceId, Bundle args) {
        MiniPlayerContentFragment fragment = new MiniPlayerContentFragment();
        Bundle bundle = args == null ? new Bundle() : args;
        if (deviceId != null) {
            bundle.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    private void stopSeek() {
        // keyOff is sent only while a seek is running. Clearing the field makes later calls do
        // nothing, so touch-up, leaving the button and onDestroyView can all call this.
        if (seekTimer != null) {
            playerController.keyOff();
            seekTimer.cancel();
            seekTimer = null;
        }
    }

    // Repeats the seek command while the button is held down.
    private void startSeek(final Action action) {
        // Cancels an older timer so two seeks never fire at once; unlike stopSeek, no keyOff is
        // sent here.
        if (seekTimer != null) {
            seekTimer.cancel();
        }
        seekTimer = new Timer();
        // The first command fires after 100 ms, then every 500 ms on the Timer's own thread;
        // holding for 1.2 s gives commands at 100, 600 and 1100 ms, three in all.
        seekTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                switch(action) {
                    case FAST_RWD:
                        playerController.fastRewind();
                        break;
                    case FAST_FWD:
                        playerController.fastForward();
                        break;
                    // Any other action leaves the timer running but sends nothing.
                    default:
                        break;
                }
            }
        }, 100, 500);
    }
    /**
     * Refreshes the display and power visibility, then restarts artwork loading; the old updater
     * is stopped first so it cannot keep writing into the image view.
     */
    private void bindDevice(DeviceModel device) {
        updateDisplay(device.getPlayerModel());
        updatePowerVisibility();
        if (thumbnailUpdater != null) {
            thumbnailUpdater.stopUpdating();
        }
        thumbnailUpdater = new ThumbnailUpdater.Builder()
                .setPlayerModel(device.getPlayerModel())
                .setImageView(binding != null ? binding.artworkView : null)
                .build();
        thumbnailUpdater.startUpdating();
    }

    /**
     * A control is enabled only when its action is a key in the available-actions map and mapped
     * to true; for example a map holding NEXT=false, or no PREV key at all, disables that button.
     */
    private void updateButtons() {
        if (binding == null) {
            return;
        }

        if(hasAction(Action.PLAY)) {
            binding.playPauseButton.setStateEnabled(PlayPauseButton.State.PLAY, isActionSupported(Action.PLAY));
        } else {
            binding.playPauseButton.setStateEnabled(PlayPauseButton.State.PLAY, false);
        }

        if(hasAction(Action.PAUSE)) {
            binding.playPauseButton.setStateEnabled(PlayPauseButton.State.PAUSE, isActionSupported(Action.PAUSE));
        } else {
            binding.playPauseButton.setStateEnabled(PlayPauseButton.State.PAUSE, false);
        }

        if(hasAction(Action.NEXT))
            binding.nextButton.setEnabled(isActionSupported(Action.NEXT));
        else
            binding.nextButton.setEnabled(false);

        if(hasAction(Action.PREV))
            binding.prevButton.setEnabled(isActionSupported(Action.PREV));
        else
            binding.prevButton.setEnabled(false);
    }

    /**
     * Album name goes to the static text; the song title goes through the switcher.
     */
    private void updateTexts(PlayerModel player) {
        if (binding == null) {
            return;
        }

        binding.titleText.setText(player.getAlbumName());
        binding.textSwitcher.setText(player.getTitle());
    }

    /**
     * PAUSED, STOPPED and UNKNOWN all make the button offer Play; every other status makes it
     * offer Pause.
     */
    private void updatePlayState(PlayStatus status) {
        if (binding == null) {
            return;
        }

        switch (status) {
            case PAUSED:
            case STOPPED:
            case UNKNOWN:
                binding.playPauseButton.setState(PlayPauseButton.State.PLAY, initialStatusSet);
                break;
            default:
                binding.playPauseButton.setState(PlayPauseButton.State.PAUSE, initialStatusSet);
                break;
        }
        initialStatusSet = true;
    }

    /**
     * Updates that arrive while paused are dropped, and onResume's bindDevice redraws from the
     * current model.
     */
    private void updateDisplay(PlayerModel player) {
        if (!isResumed() || binding == null) {
            return;
        }

        updateTexts(player);
        updateButtons();
        updatePlayState(player.getPlayStatus());
    }

    /**
     * False when no model is bound or the action has no key; otherwise the map's stored flag
     * decides.
     */
    @Override
    public boolean isActionSupported(Action action) {
        if (playerModel == null) {
            return false;
        }
        Map<Action, Boolean> availableActions = playerModel.getAvailableActions();
        if(availableActions.containsKey(action))
            return availableActions.get(action);
        else
            return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching; the root is returned for the fragment manager to attach.
        binding = MiniplayerType1LayoutBinding.inflate(inflater, container, false);

        // Paired with the unregister in onDestroyView, so services events are handled only while a
        // view exists.
        BusProvider.getBus().register(this);

        enableLongClick();
        updatePowerVisibility();

        // Tapping the body opens the full player via onShortcutClick.
        binding.contentView.setOnClickListener(this::onShortcutClick);

        binding.playPauseButton.setOnClickListener(v -> onPlayPauseClick(v));

        binding.nextButton.setOnClickListener(v -> onNextClick(v));

        binding.prevButton.setOnClickListener(v -> onPrevClick(v));
        binding.prevButton.setOnLongClickListener(
                v -> {
                    return onPrevLongClick(v);                }
        );
        // Touch listeners return false, so the button's own click and long-click handling still
        // receive every event.
        binding.prevButton.setOnTouchListener(this::onFastRewindTouch);

        binding.nextButton.setOnLongClickListener(v -> {
            return onNextLongClick(v);
        });
        binding.nextButton.setOnTouchListener(this::onFastForwardTouch);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Unregistering, stopping any seek (which sends keyOff) and detaching the observer all
        // come before binding is cleared, so no callback reaches a released view.
        BusProvider.getBus().unregister(this);
        stopSeek();
        if(playerModel != null) {
            playerModel.deleteObserver(playerObserver);
        }
        binding = null;
        super.onDestroyView();
    }

    /**
     * Acts only while resumed and only for zone devices: the root view is hidden when the zone
     * device's power state is OFF and shown otherwise; for a non-zone device visibility is left as
     * is.
     */
    protected void updatePowerVisibility() {
        if (isResumed()) {
            if (zone != null) {
                if (zone.getZoneDeviceModel().getPowerManager().getPowerState() == DevicePowerState.OFF) {
                    if (getView() != null) {
                        getView().setVisibility(View.GONE);
                        return;
                    }
                    return;
                }
                if (getView() != null) {
                    getView().setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onPause() {
        // onResume's bindDevice creates a fresh updater, so pausing only needs to stop this one.
        if (thumbnailUpdater != null) {
            thumbnailUpdater.stopUpdating();
        }
        super.onPause();
    }

    /**
     * Checks only that the action is present, not whether it is enabled; isActionSupported reads
     * the flag.
     */
    public boolean hasAction(Action action) {
        Map<Action, Boolean> actions = playerModel.getAvailableActions();
        return actions.containsKey(action);
    }

    @Override
    public void onResume() {
        // Binding waits until here when the device was resolved before the fragment resumed.
        super.onResume();

        if (deviceModel != null) {
            bindDevice(deviceModel);
        }
        if (binding != null) {
            binding.textSwitcher.setSelected(true);
        }
    }

    /**
     * Skips are sent only when the model flags NEXT as supported.
     */
    void skipNext(View view) {
        if (isActionSupported(Action.NEXT)) {
            playerController.nextContent();
        }
    }

    /**
     * The button is flipped before the command is sent: PLAY shows Pause and sends play, PAUSE
     * shows Play and sends pause; any other state sends nothing.
     */
    void togglePlayPause(PlayPauseButton view) {
        if (playerController == null) return;
        switch (binding.playPauseButton.getState()) {
            case PLAY:
                binding.playPauseButton.setState(PlayPauseButton.State.PAUSE, true);
                playerController.play();
                break;
            case PAUSE:
                binding.playPauseButton.setState(PlayPauseButton.State.PLAY, true);
                playerController.pause();
                break;
            default:
                return;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must precede the first updateDisplay so the switcher has its text views.
        initTitleSwitcher();

        if (deviceModel != null) {
            updateDisplay(deviceModel.getPlayerModel());
        }
    }

    void skipPrevious(View view) {
        if (isActionSupported(Action.PREV)) {
            playerController.previousContent();
        }
    }

    /**
     * Logs the tap, then asks for the full player, naming this class under "KEY_TO_CURRENT_PLAYER"
     * and adding the detected function source when the model has one.
     */
    void onShortcutClick(View v) {
        if (playerModel == null) {
            return;
        }
        LoggerWrapper.logBranchUiPartClicked(deviceId, AlUiPart.MINI_PLAYER_SHORTCUT_TO_PLAY);

        Bundle fullPlayerBundle = new Bundle();
        fullPlayerBundle.putString("KEY_TO_CURRENT_PLAYER", MiniPlayerContentFragment.class.getName());
        FunctionSource source = playerModel.getDetectedFunctionSource();
        // When getBackStackEntryCount() is 0, the transition is posted directly. When it is above 0, popBackStack() is called
        // first. When it is negative, no transition is posted.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (source != null) {
                BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.PLAYER, new ParcelableFunctionSource(source), fullPlayerBundle));
            } else {
                BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.PLAYER, fullPlayerBundle));
            }
        } else if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // The top back-stack entry is popped before the transition event is posted.
            getActivity().getSupportFragmentManager().popBackStack();
            if (source != null) {
                BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.PLAYER, new ParcelableFunctionSource(source), fullPlayerBundle));
            } else {
                BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.PLAYER, fullPlayerBundle));
            }
        }
    }

    /**
     * Returning true consumes the long press so the tap handler does not also skip; when FAST_FWD
     * is unsupported, false lets normal handling continue.
     */
    boolean startFastForward(View view) {
        if (isActionSupported(Action.FAST_FWD)) {
            startSeek(Action.FAST_FWD);
            return true;
        }
        return false;
    }

    boolean startFastRewind(View view) {
        if (isActionSupported(Action.FAST_RWD)) {
            startSeek(Action.FAST_RWD);
            return true;
        }
        return false;
    }

    // Stops seeking once the finger is lifted or moves off the button.
    boolean onFastForwardTouch(View view, MotionEvent motionEvent) {
        // With FAST_FWD unsupported no seek can be running, so events are ignored.
        if (isActionSupported(Action.FAST_FWD)) {
            int action = motionEvent.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
                    || action == MotionEvent.ACTION_CANCEL) {
                stopSeek();
            } else {
                // A copy is offset so the delivered event stays unchanged; adding the view's
                // left/top turns view-local coordinates into parent coordinates, the space
                // getHitRect uses. A touch at (30, 20) on a button at left 200, top 10 becomes
                // (230, 30).
                MotionEvent copy = MotionEvent.obtain(motionEvent);
                copy.offsetLocation((float) view.getLeft(), (float) view.getTop());
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                if (!bounds.contains((int) copy.getX(), (int) copy.getY())) {
                    stopSeek();
                }
                // Returns the obtained copy to the MotionEvent pool.
                copy.recycle();
            }
        }
        return false;
    }

    // Stops seeking once the finger is lifted or moves off the button.
    boolean onFastRewindTouch(View view, MotionEvent motionEvent) {
        // Same logic as onFastForwardTouch, keyed on FAST_RWD.
        if (isActionSupported(Action.FAST_RWD)) {
            int action = motionEvent.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
                    || action == MotionEvent.ACTION_CANCEL) {
                stopSeek();
            } else {
                MotionEvent copy = MotionEvent.obtain(motionEvent);
                copy.offsetLocation((float) view.getLeft(), (float) view.getTop());
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                if (!bounds.contains((int) copy.getX(), (int) copy.getY())) {
                    stopSeek();
                }
                copy.recycle();
            }
        }
        return false;
    }

    /**
     * Resolves the device for deviceId and wires up the controller and observer; it returns
     * without binding when the service, device model or current zone is missing.
     */
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        if (isDetached()) {
            return;
        }

        FoundationService service = event.getFoundationService();

        if (service == null) {
            return;
        }

        DeviceModel deviceModel = service.getDeviceModel(deviceId);

        if (deviceModel == null) {
            return;
        }

        // A zone device is replaced by its current zone's device model, and the zone is kept for
        // power checks and the controller.
        if (deviceModel.isZoneDevice()) {
            ZoneModel zoneModel = service.getZoneModel(deviceId);
            if (zoneModel != null && zoneModel.getCurrentZone() != null) {
                this.zone = zoneModel.getCurrentZone();
                deviceModel = zone.getZoneDeviceModel();
            } else {
                return;
            }
        }

        playerController = deviceModel.getControllers().getPlayerController();
        // zone may still hold the value from an earlier event even when this device is not a zone
        // device.
        if (zone != null) {
            playerController.setCurrentZone(zone);
        }

        this.deviceModel = deviceModel;
        // The observer is moved off the old model first, so only one model drives updates.
        if (playerModel != null) {
            playerModel.deleteObserver(playerObserver);
        }
        playerModel = this.deviceModel.getPlayerModel();
        playerModel.addObserver(playerObserver);
        // If isResumed() is false here, binding waits for onResume.
        if (isResumed()) {
            bindDevice(deviceModel);
        }
    }
}
