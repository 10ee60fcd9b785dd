/*
 * Runs the mini player's volume page: up and down buttons, a seek bar and a mute button that
 * mirror a DeviceState obtained from the host. onCreate registers a listener whose callbacks post
 * runnables, while onRefresh and updateVisibility redraw the controls and enable or disable pager
 * page 1. While active is true, messages 210 and 211 repeat adjustVolume upward or downward by
 * re-sending themselves. Each local change calls scheduleSend, which stamps a sequence number on a
 * SendVolumeTask and schedules it three seconds later on a Timer that exists only between onStart
 * and onStop.
 */
package com.draratro.songpal;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.draratro.songpal.application.state.DeviceState;
import com.draratro.songpal.util.Logger;
import com.draratro.songpal.util.SendTimerHolder;
import com.draratro.songpal.widget.VolumeSeekBar;

import java.util.Timer;

public class MiniPlayerVolumeFragment extends BaseVolumeFragment {
    DeviceState deviceState;
    private Button volumeUpButton;
    private Button volumeDownButton;
    Button muteButton;
    VolumeSeekBar volumeSeekBar;
    private VolumeStateListener volumeListener = null;
    private StateListDrawable volumeThumb;
    private Drawable disabledThumb;
    /**
     * Last mute state read from deviceState. It is -1 until updateMuteButton first runs.
     */
    int muteState = -1;
    SendTimerHolder sendTimerHolder = null;
    MiniPlayerVolumeFragment$SendTimerCall pendingSend = null;
    /**
     * Created in onStart and cancelled and nulled in onStop. scheduleSend needs it non-null.
     */
    private Timer timer = null;
    /**
     * Sequence number stamped on each SendVolumeTask. It runs 1 to 999 and then wraps to 0.
     */
    Integer sendSequence = 0;
    boolean sendPending = false;
    /**
     * Read by handleMessage to decide whether a repeating step continues.
     */
    Boolean active = false;

    /**
     * Scales three drawables to the width and height given by the dimension resources. They go
     * into a state list in the order pressed, disabled, any state; a StateListDrawable picks the
     * first matching entry, so this order decides which image wins. The separate disabled thumb is
     * used unscaled.
     */
    private void initThumbs() {
        BitmapDrawable normal = (BitmapDrawable) this.getResources().getDrawable(2130837713);
        BitmapDrawable disabled = (BitmapDrawable) this.getResources().getDrawable(2130837713);
        BitmapDrawable pressed = (BitmapDrawable) this.getResources().getDrawable(2130837714);
        int width = this.getResources().getDimensionPixelSize(2131165327);
        int height = this.getResources().getDimensionPixelSize(2131165328);
        normal.setAntiAlias(true);
        normal.setDither(true);
        normal.setFilterBitmap(true);
        Bitmap bmp = Bitmap.createScaledBitmap(normal.getBitmap(), width, height, true);
        BitmapDrawable resizedNormal = new BitmapDrawable(this.getResources(), bmp);
        disabled.setAntiAlias(true);
        disabled.setDither(true);
        disabled.setFilterBitmap(true);
        bmp = Bitmap.createScaledBitmap(disabled.getBitmap(), width, height, true);
        BitmapDrawable resizedDisabled = new BitmapDrawable(this.getResources(), bmp);
        pressed.setAntiAlias(true);
        pressed.setDither(true);
        pressed.setFilterBitmap(true);
        bmp = Bitmap.createScaledBitmap(pressed.getBitmap(), width, height, true);
        BitmapDrawable resizedPressed = new BitmapDrawable(this.getResources(), bmp);
        this.volumeThumb = new StateListDrawable();
        this.volumeThumb.addState(new int[]{android.R.attr.state_pressed}, resizedPressed);
        this.volumeThumb.addState(new int[]{-android.R.attr.state_enabled}, resizedDisabled);
        this.volumeThumb.addState(StateSet.WILD_CARD, resizedNormal);
        this.disabledThumb = this.getResources().getDrawable(2130837883);
    }

    /**
     * A locked player hides the view and disables pager page 1. Otherwise the seek bar and mute
     * button are refreshed before the availability check, and that check alone decides whether the
     * view is shown and page 1 enabled.
     */
    final void updateVisibility() {
        if (this.isReady()) {
            if (this.isPlayerLocked()) {
                this.getView().setVisibility(View.GONE);
                ((PlayerPagerHost) this.getPagerHost()).setPageEnabled(1, false);
            } else {
                this.updateSeekBar();
                this.updateMuteButton();
                if (this.deviceState.isVolumeAvailable()) {
                    this.getView().setVisibility(View.VISIBLE);
                    ((PlayerPagerHost) this.getPagerHost()).setPageEnabled(1, true);
                } else {
                    this.getView().setVisibility(View.GONE);
                    ((PlayerPagerHost) this.getPagerHost()).setPageEnabled(1, false);
                }
            }

        }
    }

    /**
     * Volume state 0 keeps the buttons but disables the bar and gives it the disabled thumb; state
     * 1 enables the bar with the normal thumb. Other states leave those views as they are. A
     * negative maximum or state 127 hides the buttons and shows a disabled bar at 50 of 100.
     */
    private void updateSeekBar() {
        if (this.isReady()) {
            try {
                if (this.deviceState.getMaxVolume() >= 0 && this.deviceState.getVolumeState() != 127) {
                    switch (this.deviceState.getVolumeState()) {
                        case 0: {
                            this.volumeUpButton.setVisibility(View.VISIBLE);
                            this.volumeDownButton.setVisibility(View.VISIBLE);
                            this.volumeSeekBar.setEnabled(false);
                            this.volumeSeekBar.setThumb(this.disabledThumb);
                            break;
                        }
                        case 1: {
                            this.volumeSeekBar.setEnabled(true);
                            this.volumeSeekBar.setThumb(this.volumeThumb);
                            this.volumeUpButton.setVisibility(View.VISIBLE);
                            this.volumeDownButton.setVisibility(View.VISIBLE);
                        }
                    }

                    this.volumeSeekBar.setMax(this.deviceState.getMaxVolume());
                    int curVolume = this.deviceState.getVolume();
                    // Volumes that are not positive show as 0, so -1 becomes 0.
                    if (curVolume > 0) {
                        this.volumeSeekBar.setProgress(curVolume);
                    } else {
                        this.volumeSeekBar.setProgress(0);
                    }
                } else {
                    this.volumeUpButton.setVisibility(View.GONE);
                    this.volumeDownButton.setVisibility(View.GONE);
                    this.volumeSeekBar.setMax(100);
                    this.volumeSeekBar.setProgress(50);
                    this.volumeSeekBar.setEnabled(false);
                }
            } catch (NullPointerException npe) {
            }

        }
    }

    private void updateMuteButton() {
        if (this.isReady()) {
            // Mute states other than 0 and 1 leave the button visible but disabled. For 0 or 1,
            // getMuteIcon picks the background, and an icon value other than 0 or 1 disables the
            // button again.
            this.muteState = this.deviceState.getMuteState();
            if (this.muteState != 0 && this.muteState != 1) {
                this.muteButton.setVisibility(View.VISIBLE);
                this.muteButton.setEnabled(false);
            } else {
                this.muteButton.setVisibility(View.VISIBLE);
                this.muteButton.setEnabled(true);
            }
            if (this.muteButton.isEnabled()) {
                switch (this.deviceState.getMuteIcon()) {
                    case 0: {
                        this.muteButton.setBackgroundResource(2130837890);
                        this.muteButton.setEnabled(true);
                        break;
                    }
                    case 1: {
                        this.muteButton.setBackgroundResource(2130837891);
                        this.muteButton.setEnabled(true);
                        break;
                    }
                    default: {
                        this.muteButton.setEnabled(false);
                    }
                }

            }
        }
    }

    /**
     * Every update method returns early unless a device state is held and the fragment is added to
     * an activity.
     */
    private boolean isReady() {
        return this.deviceState != null && this.isAdded();
    }

    /**
     * Marks a send as pending and schedules a task 3000 ms later stamped with the incremented
     * sequence. Starting from 998, the next two calls stamp 999 and then 0. Must run between
     * onStart and onStop, because timer is null outside that span.
     */
    final void scheduleSend() {
        Integer n = this.sendSequence;
        synchronized (n) {
            this.sendPending = true;
            this.sendSequence = this.sendSequence + 1;
            if (this.sendSequence == 1000) {
                this.sendSequence = 0;
            }
            this.timer.schedule(new SendVolumeTask(this, this.sendSequence), (long) 3000);
        }
    }

    // direction 0 raises the volume, 1 lowers it
    private void adjustVolume(int direction) {
        if (this.isReady()) {
            switch (this.deviceState.getVolumeState()) {
                // In state 0 the step is handed to the device state, and the seek bar is left
                // untouched.
                case 0: {
                    if (direction == 0) {
                        this.deviceState.stepVolume(0);
                        break;
                    }
                    if (direction != 1) break;
                    this.deviceState.stepVolume(1);
                    break;
                }
                // In state 1 the new value comes from the bar's progress and is clamped to 0..max:
                // progress 30 of max 30 stays 30 going up, and 0 stays 0 going down. The send is
                // scheduled before the bar and the state are updated.
                case 1: {
                    if (this.deviceState != null) {
                        int volume = this.volumeSeekBar.getProgress();
                        if (direction == 0) {
                            volume = volume + 1;
                            if (volume > this.volumeSeekBar.getMax()) {
                                volume = this.volumeSeekBar.getMax();
                            }
                            Logger.debug("VOLUME+", String.valueOf(volume));
                        } else if (direction == 1 && (volume = volume - 1) < 0) {
                            volume = 0;
                        }
                        this.scheduleSend();
                        this.volumeSeekBar.setProgress(volume);
                        this.deviceState.setVolume(volume);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        this.volumeListener = new VolumeStateListener(this);
        this.deviceState = this.host.getDeviceState();
        this.deviceState.addListener(this.volumeListener);
    }

    @Override
    protected int getLayoutId() {
        return 2130903101;
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        this.updateVisibility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The thumbs are built before the base creates the view, so they exist before any view
        // setup applies them.
        this.initThumbs();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onViewCreated(View parentView) {
        // Looks up the buttons and the seek bar and attaches their listeners. The bar starts with
        // the normal thumb until updateSeekBar changes it.
        super.onViewCreated(parentView);
        this.volumeUpButton = (Button) parentView.findViewById(R.id.volumeUpBtn);
        this.volumeUpButton.setLongClickable(true);
        this.volumeUpButton.setOnClickListener(new VolumeUpClickListener(this));
        this.volumeUpButton.setOnLongClickListener(new VolumeUpLongClickListener(this));
        this.volumeUpButton.setOnTouchListener(new VolumeUpTouchListener(this));
        this.volumeDownButton = (Button) parentView.findViewById(R.id.volumeDownBtn);
        this.volumeDownButton.setLongClickable(true);
        this.volumeDownButton.setOnClickListener(new VolumeDownClickListener(this));
        this.volumeDownButton.setOnLongClickListener(new VolumeDownLongClickListener(this));
        this.volumeDownButton.setOnTouchListener(new VolumeDownTouchListener(this));
        this.muteButton = (Button) parentView.findViewById(R.id.mutenBtn);
        this.muteButton.setOnClickListener(new MuteClickListener(this));
        this.volumeSeekBar = (VolumeSeekBar) parentView.findViewById(R.id.volumeSeekBar);
        this.volumeSeekBar.setThumb(this.volumeThumb);
        this.volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));
    }

    @Override
    protected boolean handleMessage(Message msg, BaseHandlerFragment context) {
        // Codes 210 and 211 step the volume and re-send the same code after a delay read from an
        // integer resource, forming a repeat loop that ends once active is false. Both codes count
        // as handled even when inactive; every other code returns false.
        boolean handled = false;
        if (!super.handleMessage(msg, context)) {
            switch (msg.what) {
                case 210: {
                    Boolean n = ((MiniPlayerVolumeFragment)context).active;
                    synchronized (n) {
                        if (((MiniPlayerVolumeFragment)context).active) {
                            ((MiniPlayerVolumeFragment)context).adjustVolume(0);
                            this.sendMessage(210, 0, 0, context.getResources().getInteger(2131492868));
                        }
                        handled = true;
                        break;
                    }
                }
                case 211: {
                    Boolean n = ((MiniPlayerVolumeFragment)context).active;
                    synchronized (n) {
                        if (((MiniPlayerVolumeFragment)context).active) {
                            ((MiniPlayerVolumeFragment)context).adjustVolume(1);
                            this.sendMessage(211, 0, 0, context.getResources().getInteger(2131492868));
                        }
                        handled = true;
                        break;
                    }
                }
            }
        }
        return handled;
    }

    @Override
    public void onMuteStateChanged() {
        // The listener callbacks post runnables through post instead of touching the views
        // directly.
        this.post(new MuteStateRunnable(this));
    }

    @Override
    public void onVolumeChanged(int target) {
        this.post(new VolumeChangeRunnable(this, target));
    }

    @Override
    protected void resetViews(View parentView) {
        super.resetViews(parentView);
        this.volumeSeekBar.setThumb(this.disabledThumb);
        this.volumeUpButton.setVisibility(View.GONE);
        this.volumeDownButton.setVisibility(View.GONE);
        this.muteButton.setVisibility(View.INVISIBLE);
        this.volumeSeekBar.setMax(100);
        this.volumeSeekBar.setProgress(50);
        this.volumeSeekBar.setEnabled(false);
        this.muteButton.setVisibility(View.VISIBLE);
        this.muteButton.setEnabled(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.sendTimerHolder = new SendTimerHolder();
        this.sendTimerHolder.setHandler(this.handler);
        this.timer = new Timer();
        if (this.volumeListener != null && this.deviceState != null) {
            this.deviceState.removeListener(this.volumeListener);
            this.deviceState.addListener(this.volumeListener);
        }
    }

    @Override
    public void onStop() {
        if (this.volumeListener != null && this.deviceState != null) {
            this.deviceState.removeListener(this.volumeListener);
        }
        this.sendTimerHolder.release();
        this.sendTimerHolder = null;
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        super.onStop();
    }
}
