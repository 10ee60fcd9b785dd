/*
 * Wires a volume-up button, a volume-down button and a checkable mute button to a volume
 * controller, and keeps how they look in step with a volume model. A tap sends one step through
 * stepVolume. A long press calls startRepeat, which either asks the controller for continuous
 * change or schedules a timer task that keeps stepping until the touch listener sees the touch end
 * and calls stopRepeat. The pressed flag is shared by these listeners and the timer thread. Model
 * changes and, when a playback service is used, play-state or output changes post updateButtons to
 * the main thread. attachListeners installs all of this, and detachListeners unsubscribes and ends
 * any repeat.
 */
package com.draratro.songpal.app.view.functions.player.volume;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;

import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.volume.VolumeControllable;
import com.draratro.songpal.app.model.volume.AudioVolume;
import com.draratro.songpal.app.model.volume.VolumeModel;
import com.draratro.songpal.app.view.functions.localplayer.LPUtils;
import com.draratro.songpal.app.view.functions.player.widget.CheckableButton;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.IPlaybackListener;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.util.SpLog;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class VolumeButtonHandler {

    private static final String logTag = VolumeButtonHandler.class.getSimpleName();

    private enum BtnType {
        UP, DOWN
    }

    /**
     * Held weakly, so each get() can return null once the view is collected; updateButtons and
     * attachListeners check for that.
     */
    private final WeakReference<View> upButton;
    private final WeakReference<View> downButton;
    private final WeakReference<CheckableButton> muteButton;

    private final VolumeControllable volumeControl;
    private final VolumeModel volumeModel;

    /**
     * When true, each step is 3% of the maximum volume (see getStepSize) rather than the model's
     * own step, and timer repeats run slower.
     */
    private final boolean largeStepMode;
    private final int repeatIntervalMs;
    /**
     * Bound to the main looper so that updates triggered by observer and playback callbacks run on
     * the UI thread, whichever thread delivers them.
     */
    private final Handler mainHandler;

    private boolean hideWhenUnavailable;
    private PlaybackService playbackService;
    private boolean usesPlaybackService;

    private ButtonClickCallback clickCallback;
    /**
     * Buttons state
     */
    private boolean pressed;
    /**
     * pressed is true from startRepeat until stopRepeat and is read on the timer thread. This
     * timer is non-null only while a timer-driven repeat is running.
     */
    private Timer longPressTimer;
    /**
     * The last volume this handler asked for: stepVolume sets it to the clamped target, and
     * startRepeat resets it to the model level and passes it as the starting point for continuous
     * change.
     */
    private int expectedVolume;

    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(final View view) {
            // If a repeat is still running, it is ended before this single step is applied.
            if (pressed) {
                stopRepeat();
            }
            // Steps from the model's current level, not from expectedVolume.
            stepVolume(getButtonType(view), volumeModel.getVolumeLevel());
            if (clickCallback != null) {
                if (view == upButton.get()) {
                    clickCallback.onUpClick();
                } else if (view == downButton.get()) {
                    clickCallback.onDownClick();
                }
            }
        }
    };

    private final OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(final View view) {
            startRepeat(getButtonType(view));
            if (clickCallback != null) {
                if (view == upButton.get()) {
                    clickCallback.onUpLongClick();
                } else if (view == downButton.get()) {
                    clickCallback.onDownLongClick();
                }
            }
            // Returning true consumes the long press, so Android does not also deliver a click on
            // release.
            return true;
        }
    };

    private final OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            // Acts only during a repeat; returning false in every case leaves the view's own click
            // and long-click handling working.
            if (!pressed) {
                return false;
            }
            // Any of these ends the gesture, so the repeat stops as soon as the finger lifts or
            // the touch is cancelled.
            if ((event.getAction() == MotionEvent.ACTION_UP)
                    || (event.getAction() == MotionEvent.ACTION_POINTER_UP)
                    || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                stopRepeat();
            }
            return false;
        }
    };

    private final OnClickListener muteClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            // With cyclical mute control the device toggles itself; otherwise the new state is
            // sent explicitly as the opposite of the button's checked state at the time of the
            // click.
            if (volumeModel.getAudioVolume().hasMuteCtlType(AudioVolume.MuteCtlType.CYCLICALLY)) {
                volumeControl.toggleMute();
            } else {
                volumeControl.setMute(!muteButton.get().isChecked());
            }

            if (clickCallback != null) {
                clickCallback.onMuteClick();
            }
        }
    };

    private final Observer volumeObserver = new Observer() {
        @Override
        public void update(final Observable observable, final Object arg) {
            // Posting to mainHandler keeps view changes on the UI thread whichever thread
            // notifies.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateButtons();
                }
            });
        }
    };

    /**
     * Only play-state and output changes trigger a redraw; the other callbacks are deliberately
     * empty.
     */
    private IPlaybackListener playbackListener = new IPlaybackListener() {
        @Override
        public void onPlayStateChanged(Const.PlayState playState) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateButtons();
                }
            });
        }

        @Override
        public void onPause() { }

        @Override
        public void onStop() { }

        @Override
        public void onOutputChanged(Const.Output output) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateButtons();
                }
            });
        }

        @Override
        public void onModeChanged(Const.RepeatMode repeatMode, Const.ShuffleMode shuffleMode) { }

        @Override
        public void onEqPreset(final Const.EqPreset eqPreset) { }

        @Override
        public void onError(Const.Error error) { }

        @Override
        public void onDuration(final int mills) { }

        @Override
        public void onSeekComplete() { }

        @Override
        public void onPosition(int mills) { }

        @Override
        public void onChannelMap(final int[] channelMap) { }

        @Override
        public void onRangeChanged(Const.PlaybackRange playbackRange) { }
    };

    /**
     * Runs on the Timer's daemon thread; checking pressed makes a tick that runs after stopRepeat
     * cleared the flag do nothing.
     */
    private class LongPressingTask extends TimerTask {
        private final BtnType type;

        private LongPressingTask(final BtnType type) {
            this.type = type;
        }

        @Override
        public void run() {
            if (pressed) {
                stepVolume(type, volumeModel.getVolumeLevel());
            }
        }
    }

    public VolumeButtonHandler(final View upButton,
                               final View downButton,
                               final CheckableButton muteButton,
                               final VolumeModel volumeModel,
                               final VolumeControllable volumeControl,
                               final boolean largeStepMode,
                               final PlaybackService playbackService,
                               final boolean usesPlaybackService,
                               final boolean hideWhenUnavailable,
                               final ButtonClickCallback clickCallback) {
        this.upButton = new WeakReference<>(upButton);
        this.downButton = new WeakReference<>(downButton);
        this.muteButton = new WeakReference<>(muteButton);
        this.volumeControl = volumeControl;
        this.volumeModel = volumeModel;
        this.largeStepMode = largeStepMode;

        mainHandler = new Handler(Looper.getMainLooper());

        // Timer repeat period: 500 ms per step in large-step mode, 300 ms otherwise.
        if (largeStepMode) {
            repeatIntervalMs = 500;
        } else {
            repeatIntervalMs = 300;
        }

        this.playbackService = playbackService;
        this.usesPlaybackService = usesPlaybackService;
        this.hideWhenUnavailable = hideWhenUnavailable;
        this.clickCallback = clickCallback;
    }

    /**
     * For sending volume command.
     *
     * @param btnType Up or Down
     * @param volumeLevel current device volume level
     */
    private void stepVolume(final BtnType btnType, final int volumeLevel) {
        // Example: level 20, stepVolume 2 and DOWN give 18; in largeStepMode with maxVolume 100
        // the step is 3, so UP from 20 gives 23.
        final int stepSize = largeStepMode ? getStepSize() : volumeModel.getAudioVolume().stepVolume;
        int newVolume = volumeLevel + (btnType == BtnType.UP ? 1 : -1) * stepSize;

        // Clamps into [minVolume, maxVolume]; for example, level 99 plus 3 with a max of 100 gives
        // 100.
        if (newVolume > volumeModel.getAudioVolume().maxVolume) {
            newVolume = volumeModel.getAudioVolume().maxVolume;
        } else if (newVolume < volumeModel.getAudioVolume().minVolume) {
            newVolume = volumeModel.getAudioVolume().minVolume;
        }
        // A target more than 5 above the model's current level is logged and dropped, and nothing
        // is sent. Downward changes are not limited by this check.
        if (newVolume > volumeModel.getVolumeLevel() + 5) {
            SpLog.error(logTag, "Volume > MAX_VOLUME_VARIATION, ignored: " + newVolume
                    + ", current: " + volumeModel.getVolumeLevel());
            return;
        }

        SpLog.debug(logTag, "Volume current: " + volumeModel.getVolumeLevel()
                + ", expected: " + newVolume);
        // Recorded before sending, even on the relative path below, which does not use newVolume.
        expectedVolume = newVolume;


        // Devices that support relative control get a single up or down command and apply their
        // own step; the others receive the computed absolute level.
        if (volumeModel.getAudioVolume().supportsVolumeCtlType(AudioVolume.VolumeCtlType.RELATIVE)) {
            switch (btnType) {
                case UP:
                    volumeControl.volumeUp();
                    break;
                case DOWN:
                    volumeControl.volumeDown();
                    break;
                default:
                    break;
            }
        } else {
            volumeControl.setVolume(newVolume);
        }
    }

    /**
     * Maps the listener's view to a direction by identity, and returns null when neither weak
     * reference still points at it.
     */
    private BtnType getButtonType(final View view) {
        if (view == upButton.get()) {
            return BtnType.UP;
        } else if (view == downButton.get()) {
            return BtnType.DOWN;
        }
        SpLog.warn(logTag, "View GCed?");
        return null;
    }

    /**
     * Calculates 3% of the maximum volume to determine the step size.
     *
     * @return the step size
     */
    private int getStepSize() {
        // Example: maxVolume 100 gives 3, and 50 gives 1 (1.5 truncated). Any maxVolume under 34
        // gives the minimum step of 1.
        return Math.max(1, (int) (3.0f * volumeModel.getAudioVolume().maxVolume / 100.0f));
    }

    /**
     * Stops repeating volume change started by long press.
     */
    private void stopRepeat() {
        // Cleared first, so a timer tick that runs afterwards sees it and skips its step.
        pressed = false;
        if (volumeControl.isContinuousChangeSupported()) {
            volumeControl.stopContinuousChange();
        }
        if (longPressTimer != null) {
            longPressTimer.cancel();
            longPressTimer = null;
        }
    }

    /**
     * Starts repeating volume change on long press.
     *
     * @param btnType Up or Down
     */
    private void startRepeat(final BtnType btnType) {
        pressed = true;
        expectedVolume = volumeModel.getVolumeLevel();
        // Cancels any earlier timer so two timer repeats never run at once.
        if (longPressTimer != null) {
            longPressTimer.cancel();
            longPressTimer = null;
        }
        // A controller that supports continuous change gets one start command instead of the
        // timer; otherwise a daemon timer steps at once (delay 0) and then every repeatIntervalMs.
        if (volumeControl.isContinuousChangeSupported()) {
            final VolumeControllable.Operation operation
                    = (btnType == BtnType.UP) ? VolumeControllable.Operation.Increment : VolumeControllable.Operation.Decrement;
            volumeControl.startContinuousChange(operation, expectedVolume);
        } else {
            longPressTimer = new Timer(logTag, true);
            longPressTimer.scheduleAtFixedRate(new LongPressingTask(btnType), 0, repeatIntervalMs);
        }
    }

    /**
     * Updates button states.
     */
    private void updateButtons() {
        final CheckableButton muteButton = this.muteButton.get();
        final View upButton = this.upButton.get();
        final View downButton = this.downButton.get();
        // Nothing is updated unless all three views are still alive.
        if (muteButton == null || upButton == null || downButton == null) {
            return;
        }
        // All three buttons are shown only if the device reports any volume control type;
        // INVISIBLE keeps their layout space.
        if (volumeModel.getAudioVolume().hasVolumeCtlTypes()) {
            muteButton.setVisibility(View.VISIBLE);
            upButton.setVisibility(View.VISIBLE);
            downButton.setVisibility(View.VISIBLE);
        } else {
            muteButton.setVisibility(View.INVISIBLE);
            upButton.setVisibility(View.INVISIBLE);
            downButton.setVisibility(View.INVISIBLE);
        }

        // The mute button's visibility set here overrides the choice above. With a supported mute
        // type, its checked state and spoken description follow the model; otherwise it is
        // disabled, hidden from accessibility, and kept or removed from the layout according to
        // hideWhenUnavailable.
        if (volumeModel.getAudioVolume().hasMuteCtlType(AudioVolume.MuteCtlType.DIRECTLY)
                || volumeModel.getAudioVolume().hasMuteCtlType(AudioVolume.MuteCtlType.CYCLICALLY)) {

            muteButton.setEnabled(true);
            muteButton.setVisibility(View.VISIBLE);
            muteButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

            if (volumeModel.isMuted()) {
                muteButton.setChecked(true);
                final String description = muteButton.getResources().getString(R.string.volume_muted_description);
                muteButton.setContentDescription(description);
            } else {
                muteButton.setChecked(false);
                final String description = muteButton.getResources().getString(R.string.volume_unmuted_description);
                muteButton.setContentDescription(description);
            }
        } else {
            muteButton.setEnabled(false);
            muteButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            if (hideWhenUnavailable) {
                muteButton.setVisibility(View.GONE);
            } else {
                muteButton.setVisibility(View.VISIBLE);
            }
        }

        // With a playback service in use, up and down are enabled only when LPUtils reports the
        // media ready, and the mute button's activated state follows suit. Without one, the
        // enabled state of up and down is left as it was.
        if (usesPlaybackService && playbackService != null) {
            if (LPUtils.isMediaReady(playbackService)) {
                upButton.setEnabled(true);
                downButton.setEnabled(true);

                muteButton.setActivated(true);
            } else {
                upButton.setEnabled(false);
                downButton.setEnabled(false);

                muteButton.setActivated(false);
            }
        } else {
            muteButton.setActivated(true);
        }
    }

    /**
     * Installs the view listeners, draws the current state at once instead of waiting for the
     * first notification, then subscribes to model and playback changes. Pair each call with
     * detachListeners.
     */
    public void attachListeners() {
        final View upButton = this.upButton.get();
        if (upButton != null) {
            upButton.setOnClickListener(clickListener);
            upButton.setOnLongClickListener(longClickListener);
            upButton.setOnTouchListener(touchListener);
        }
        final View downButton = this.downButton.get();
        if (downButton != null) {
            downButton.setOnClickListener(clickListener);
            downButton.setOnLongClickListener(longClickListener);
            downButton.setOnTouchListener(touchListener);
        }
        final View muteButton = this.muteButton.get();
        if (muteButton != null) {
            muteButton.setOnClickListener(muteClickListener);
        }
        updateButtons();
        volumeModel.addObserver(volumeObserver);
        if (usesPlaybackService) {
            if (playbackService != null) {
                LPUtils.registerPlaybackListener(playbackService, playbackListener);
            }
        }
    }

    /**
     * Unsubscribes and stops any running repeat, so no timer thread or continuous change outlives
     * the pause. The view listeners stay installed.
     */
    public void detachListeners() {
        volumeModel.deleteObserver(volumeObserver);
        stopRepeat();
        if (usesPlaybackService) {
            if (playbackService != null) {
                LPUtils.removePlaybackListener(playbackService, playbackListener);
            }
        }
    }

    /**
     * Optional hooks fired after the handler has acted on a click; the handler accepts a null
     * callback.
     */
    public interface ButtonClickCallback {
        void onUpClick();
        void onDownClick();
        void onUpLongClick();
        void onDownLongClick();
        void onMuteClick();
    }
}
