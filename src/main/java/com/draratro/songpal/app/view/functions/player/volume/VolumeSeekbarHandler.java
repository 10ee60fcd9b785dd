/*
 * Binds a SeekBar to a VolumeModel. The user's drags become volume commands on a
 * VolumeControllable, and model or playback-service changes are drawn back onto the bar. Progress
 * runs at ten units per volume step through VolumeValue, counted from the model's minimum volume.
 * During a drag, sends are throttled to one per SEND_INTERVAL. On release the final value is
 * committed, and model-driven redraws are held off for RESUME_TOUCH_DISABLE_DELAY so a late device
 * report cannot pull the thumb back. attach registers the listeners, detach removes the model and
 * playback ones, and every redraw is posted through the handler.
 */
package com.draratro.songpal.app.view.functions.player.volume;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.app.controller.volume.VolumeControllable;
import com.draratro.songpal.app.model.volume.AudioVolume;
import com.draratro.songpal.app.model.volume.VolumeModel;
import com.draratro.songpal.app.view.functions.localplayer.LPUtils;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.IPlaybackListener;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

public class VolumeSeekbarHandler {

    /**
     * Milliseconds a drag must last before its first send, and the minimum gap between sends while
     * dragging.
     */
    private static final long SEND_INTERVAL = 500;
    private static final int THUMB_VIEW_MARGIN_DP = 24;
    /**
     * Milliseconds after release during which model updates are not drawn; also the delay of the
     * refresh that commitProgress schedules.
     */
    private static final long RESUME_TOUCH_DISABLE_DELAY = 1500;

    /**
     * Held weakly so this handler does not keep the view alive; every use checks for a cleared
     * reference.
     */
    private final WeakReference<SeekBar> seekBarRef;
    private final VolumeModel volumeModel;
    private final VolumeControllable controllable;
    /**
     * Built with the constructing thread's Looper, so construct this on a thread that has one;
     * redraws posted here run on that thread.
     */
    private final Handler handler;

    /** Sends relative percent steps instead of absolute volume levels */
    private final boolean usePercent;

    private final boolean playbackEnabled;
    private PlaybackService playbackService;

    /**
     * Latest value from a user drag, set on every progress change whether or not it was sent.
     */
    private VolumeValue progressValue;
    /**
     * Last value sent or drawn; percent steps are measured from it, and updateSeekBar resets it to
     * the model's level.
     */
    private VolumeValue lastValue;

    /**
     * Drag flag and System.currentTimeMillis stamps; trackingStopTime starts at 0, so nothing is
     * suppressed before the first drag ends.
     */
    private boolean tracking;
    private long lastSendTime;
    private long trackingStartTime;
    private long trackingStopTime;

    private SliderClickCallback clickCallback;

    public interface SliderClickCallback {
        void onSliderReleased();
    }

    public VolumeSeekbarHandler(@NonNull SeekBar seekBar,
                                @NonNull VolumeModel volumeModel,
                                @NonNull VolumeControllable controllable,
                                boolean usePercent,
                                @Nullable PlaybackService playbackService,
                                boolean pbEnabled,
                                SliderClickCallback clickCallback) {
        this.seekBarRef = new WeakReference<>(seekBar);
        this.controllable = controllable;
        this.volumeModel = volumeModel;
        this.handler = new Handler();
        this.usePercent = usePercent;
        this.playbackService = playbackService;
        this.playbackEnabled = pbEnabled;
        this.clickCallback = clickCallback;
    }

    /**
     * Only a model that supports absolute control gets drag handling; otherwise every touch is
     * swallowed and the bar only shows the level.
     */
    public void attach() {
        SeekBar seekBar = seekBarRef.get();
        if (seekBar != null) {
            if (volumeModel.getAudioVolume().supportsVolumeCtlType(AudioVolume.VolumeCtlType.ABSOLUTE)) {
                seekBar.setOnSeekBarChangeListener(seekBarListener);
                seekBar.setOnTouchListener(thumbTouchListener);
            } else {
                seekBar.setOnTouchListener(noopTouchListener);
            }
            updateSeekBar();
        }
        volumeModel.addObserver(volumeObserver);

        if (playbackEnabled) {
            if ( playbackService != null ) {
                LPUtils.registerPlaybackListener(playbackService, playbackListener);
            }
        }
    }

    /**
     * The SeekBar's own listeners stay set; only the model observer and the playback listener are
     * removed.
     */
    public void detach() {
        volumeModel.deleteObserver(volumeObserver);

        if (playbackEnabled) {
            if ( playbackService != null ) {
                LPUtils.removePlaybackListener(playbackService, playbackListener);
            }
        }
    }

    /**
     * Sends the final drag value unless the latest drag value already equals the last one sent.
     * For example, a drag ending at progress 47 gives value 5, and if 5 was already sent nothing
     * is resent. A null on either side forces a send. The delayed redraw then resyncs the bar with
     * the model once the suppression window has passed.
     */
    public void commitProgress(int progress) {
        if (progressValue == null || lastValue == null || progressValue.value != lastValue.value) {
            VolumeValue value = VolumeValue.fromProgress(progress);
            sendVolume(value);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isSuppressed()) {
                    updateSeekBar();
                }
            }
        }, RESUME_TOUCH_DISABLE_DELAY);
    }

    /**
     * Consumes every event, so touch never moves the bar.
     */
    private final View.OnTouchListener noopTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * Lets a gesture reach the SeekBar only if its ACTION_DOWN lands within THUMB_VIEW_MARGIN_DP
     * of the thumb. Returning true consumes the event, so taps elsewhere on the track do not jump
     * the volume. Later events of the same gesture follow the decision made on its down event.
     */
    private final View.OnTouchListener thumbTouchListener = new View.OnTouchListener() {

        private boolean thumbPressed = true;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            SeekBar seekBar = seekBarRef.get();
            if (seekBar == null) {
                return true;
            }
            Drawable thumb = seekBar.getThumb();
            if (thumb == null) {
                return true;
            }

            // Grows the thumb rectangle by the margin in pixels on each side; 24 dp at density 2
            // adds 48 px. Each compound assignment narrows the float back to int.
            Rect touchBounds = new Rect(thumb.getBounds());
            float density = seekBar.getContext().getResources().getDisplayMetrics().density;
            float offset = THUMB_VIEW_MARGIN_DP * density;
            touchBounds.left -= offset;
            touchBounds.top -= offset;
            touchBounds.right += offset;
            touchBounds.bottom += offset;

            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return !thumbPressed;
            }

            if (touchBounds.contains((int) event.getX(), (int) event.getY())) {
                thumbPressed = true;
            } else {
                thumbPressed = false;
            }
            return !thumbPressed;
        }
    };

    // Model updates are ignored while dragging and shortly after release
    private boolean isSuppressed() {
        return tracking || System.currentTimeMillis() - trackingStopTime < RESUME_TOUCH_DISABLE_DELAY;
    }

    /**
     * Throttles sends during a drag. At 300 ms into a drag nothing is sent; at 600 ms a send
     * happens if none came in the last 500 ms; a change at 900 ms is skipped, being only 300 ms
     * after that send. Skipped values still reach commitProgress through progressValue.
     */
    private void handleProgress(int progress) {
        VolumeValue value = VolumeValue.fromProgress(progress);
        progressValue = value;

        if (System.currentTimeMillis() - trackingStartTime >= SEND_INTERVAL) {
            if (System.currentTimeMillis() - lastSendTime >= SEND_INTERVAL) {
                sendVolume(value);
            }
        }
    }

    /**
     * In percent mode the step change is scaled to the model's range with integer division. A
     * range of 0 to 50 going from 20 to 25 gives 5 * 100 / 50 = 10, while a one-step change on a
     * 200-step range gives 0. With no previous value the whole value counts as the gap. In
     * absolute mode the step offset is added back to the minimum.
     */
    private void sendVolume(VolumeValue value) {
        if (usePercent) {
            int volumeGap = lastValue != null ? value.value - lastValue.value : value.value;
            int percentage = volumeGap * 100 / (volumeModel.getAudioVolume().maxVolume -
                    volumeModel.getAudioVolume().minVolume);
            controllable.adjustVolume(percentage);
        } else {
            controllable.setVolume(volumeModel.getAudioVolume().minVolume + value.value);
        }

        lastValue = value;
        lastSendTime = System.currentTimeMillis();
    }

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Redraws through setProgress report fromUser false and are ignored, so drawn values
            // are not sent back out.
            if (!fromUser) {
                return;
            }
            handleProgress(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            tracking = true;
            trackingStartTime = System.currentTimeMillis();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The stop time is stamped before committing, so model updates arriving right after
            // release fall inside the suppression window.
            tracking = false;
            trackingStopTime = System.currentTimeMillis();
            commitProgress(seekBar.getProgress());
            if(clickCallback!=null){
                clickCallback.onSliderReleased();
            }
        }
    };

    private final Observer volumeObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if (isSuppressed()) {
                return;
            }
            updateSeekBar();
        }
    };

    private IPlaybackListener playbackListener = new IPlaybackListener() {
        @Override
        public void onDuration(int index) {

        }

        @Override
        public void onPlayStateChanged(Const.PlayState playState) {
            updateSeekBar();
        }

        @Override
        public void onStop() {

        }

        // Forwards the reported int to the model as the volume level; wrapping it in VolumeValue
        // leaves the number unchanged.
        @Override
        public void onPosition(int volume) {
            VolumeValue value = new VolumeValue(volume);
            volumeModel.setVolumeLevel(value.value);
        }

        @Override
        public void onRangeChanged(Const.PlaybackRange playbackRange) {

        }

        @Override
        public void onModeChanged(Const.RepeatMode repeatMode, Const.ShuffleMode shuffleMode) {

        }

        @Override
        public void onChannelMap(int[] ints) {

        }

        @Override
        public void onSeekComplete() {

        }

        @Override
        public void onEqPreset(Const.EqPreset eqPreset) {

        }

        @Override
        public void onOutputChanged(Const.Output output) {
            updateSeekBar();
        }

        public void onSeekCompleted() {

        }

        @Override
        public void onError(Const.Error error) {

        }

    };

    /**
     * Posts the redraw so it runs on the handler's thread whichever thread calls it. With no
     * control types the bar is hidden; without absolute control its thumb is made transparent. Max
     * and progress are scaled ten per step from the minimum: a range of 0 to 30 at level 12 gives
     * max 300 and progress 120.
     */
    private void updateSeekBar() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SeekBar seekBar = seekBarRef.get();
                if (seekBar == null) {
                    return;
                }
                if (volumeModel.getAudioVolume().hasVolumeCtlTypes()) {
                    seekBar.setVisibility(ViewGroup.VISIBLE);

                    if (!volumeModel.getAudioVolume().supportsVolumeCtlType(
                            AudioVolume.VolumeCtlType.ABSOLUTE)) {
                        seekBar.setThumb(new ColorDrawable(Color.TRANSPARENT));
                    }
                    // Rechecked when the post runs, since a drag may have started after it was
                    // queued; a suppressed run also skips the playback sync below.
                    if (!isSuppressed()) {
                        VolumeValue maxValue = new VolumeValue(volumeModel.getAudioVolume().maxVolume -
                                volumeModel.getAudioVolume().minVolume);
                        VolumeValue currentValue = new VolumeValue(
                                volumeModel.getVolumeLevel() - volumeModel.getAudioVolume().minVolume);

                        seekBar.setMax(maxValue.toProgress());
                        seekBar.setProgress(currentValue.toProgress());
                        lastValue = currentValue;
                    } else {
                        return;
                    }

                    // Copies the service's volume into the model after drawing. When the service
                    // reports volume disabled, the bar is disabled and shown at 0.
                    if (playbackEnabled) {
                        if (playbackService != null) {
                            int value = playbackService.getVolume();
                            volumeModel.setVolumeLevel(value);
                            if (playbackService.isVolumeEnabled()) {
                                seekBar.setEnabled(true);
                            } else {
                                seekBar.setEnabled(false);
                                seekBar.setProgress(0);
                            }
                        }
                    }
                } else {
                    seekBar.setVisibility(ViewGroup.GONE);
                }
            }

        });
    }

}
