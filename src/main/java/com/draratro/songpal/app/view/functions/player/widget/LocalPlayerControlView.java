/*
 * A compound control that inflates the local player buttons and turns their input into callbacks.
 * Previous, next and play/pause clicks become Action values for a click listener, and long presses
 * on next and previous become fast-forward and rewind. Repeat and shuffle changes go to a
 * play-mode listener. Each listener is empty until set, and every handler checks for null. The
 * setPlayButtonState, setRepeatMode and setShuffleMode methods draw the player's state onto the
 * buttons without firing any callback.
 */
package com.draratro.songpal.app.view.functions.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.draratro.songpal.R;
import com.draratro.songpal.app.model.player.Action;
import com.draratro.songpal.localplayer.playbackservice.Const;

public class LocalPlayerControlView extends LinearLayout {

    public interface OnActionButtonClickListener {

        /**
         * Called when an PREV/NEXT/PLAY/PAUSE button is clicked.
         */
        void onActionClick(View v, Action action);
    }

    /**
     * Receives every raw touch event on PREV and NEXT, alongside their click and long-click
     * handling.
     */
    public interface OnActionButtonTouchListener {

        /**
         * Called when touched on an PREV/NEXT button.
         */
        void onActionTouch(MotionEvent event);
    }

    public interface OnActionButtonLongClickListener {

        /**
         * Called when a PREV/NEXT button is long-clicked.
         */
        void onActionLongClick(View v, Action action);
    }

    /**
     * Repeat callbacks are named after the state the repeat button showed when clicked, not the
     * state it moves to.
     */
    public interface OnPlayModeChangedListener {

        void onRepeatOffSelected();

        void onRepeatTrackSelected();

        void onRepeatAllSelected();

        void onShuffleOn();

        void onShuffleOff();
    }

    private OnActionButtonClickListener clickListener;
    private OnActionButtonLongClickListener longClickListener;
    private OnActionButtonTouchListener touchListener;
    private OnPlayModeChangedListener playModeListener;

    private Button prevButton;
    private Button nextButton;
    private PlayPauseButton playPauseButton;
    private RepeatButton repeatButton;
    private CheckableButton shuffleButton;

    public LocalPlayerControlView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0, 0);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyle, int dStyle) {
        // Attaches the inflated layout to this view; the lookups below assume it holds these ids
        // with these view classes.
        LayoutInflater.from(context).inflate(R.layout.local_player_control_view, this, true);
        prevButton = (Button) findViewById(R.id.local_player_prev);
        nextButton = (Button) findViewById(R.id.local_player_next);
        playPauseButton = (PlayPauseButton) findViewById(R.id.local_player_play_pause);
        repeatButton = (RepeatButton) findViewById(R.id.local_player_repeat);
        shuffleButton = (CheckableButton) findViewById(R.id.local_player_shuffle);

        // Forwards the action the button currently offers, PLAY or PAUSE, without changing its
        // state; setPlayButtonState redraws it once playback reports the change.
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayPauseButton button = (PlayPauseButton) v;
                PlayPauseButton.State nextState = button.getState();
                switch (nextState) {
                    case PLAY:
                        if (clickListener != null) {
                            clickListener.onActionClick(v, Action.PLAY);
                        }
                        break;
                    case PAUSE:
                        if (clickListener != null) {
                            clickListener.onActionClick(v, Action.PAUSE);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // Cycles ALL, TRACK, OFF and back to ALL, reporting the state held before the click: from
        // REPEAT_ALL it moves to REPEAT_TRACK and calls onRepeatAllSelected.
        repeatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RepeatButton button = (RepeatButton) v;
                RepeatButton.State nextState = button.getState();
                switch (nextState) {
                    case REPEAT_ALL:
                        button.setState(RepeatButton.State.REPEAT_TRACK);
                        if (playModeListener != null) {
                            playModeListener.onRepeatAllSelected();
                        }
                        break;
                    case REPEAT_TRACK:
                        button.setState(RepeatButton.State.REPEAT_OFF);
                        if (playModeListener != null) {
                            playModeListener.onRepeatTrackSelected();
                        }
                        break;
                    case REPEAT_OFF:
                        button.setState(RepeatButton.State.REPEAT_ALL);
                        if (playModeListener != null) {
                            playModeListener.onRepeatOffSelected();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // Reports the opposite of the current checked state, then toggles, so an unchecked button
        // calls onShuffleOn and becomes checked.
        shuffleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckableButton button = (CheckableButton) v;
                if (button.isChecked()) {
                    if (playModeListener != null) {
                        playModeListener.onShuffleOff();
                    }
                } else {
                    if (playModeListener != null) {
                        playModeListener.onShuffleOn();
                    }
                }
                button.toggle();
            }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onActionClick(v, Action.NEXT);
                }
            }
        });
        // Returning true consumes the long press, so no click fires when the finger lifts.
        nextButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onActionLongClick(v, Action.FAST_FWD);
                }

                return true;
            }
        });
        // Returns false so the button still handles the touch for its pressed state, click and
        // long click.
        nextButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (touchListener != null) {
                    touchListener.onActionTouch(event);
                }
                return false;
            }
        });

        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onActionClick(v, Action.PREV);
                }
            }
        });
        prevButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onActionLongClick(v, Action.FAST_RWD);
                }

                return true;
            }
        });
        prevButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (touchListener != null) {
                    touchListener.onActionTouch(event);
                }
                return false;
            }
        });
    }

    /**
     * Repeat and shuffle are left enabled.
     */
    public void disableButtons() {
        prevButton.setEnabled(false);
        nextButton.setEnabled(false);
        playPauseButton.setEnabled(false);
    }

    /**
     * Each setter keeps a single listener and replaces any earlier one.
     */
    public void setOnControlClickListener(@NonNull OnActionButtonClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnControlLongClickListener(@NonNull OnActionButtonLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setOnControlTouchListener(@NonNull OnActionButtonTouchListener listener) {
        this.touchListener = listener;
    }

    public void setOnPlayModeChangedListener(@NonNull OnPlayModeChangedListener listener) {
        this.playModeListener = listener;
    }

    /**
     * The button shows the opposite action: PLAYING shows PAUSE, PAUSED shows PLAY, and any other
     * state leaves it as it is.
     */
    public void setPlayButtonState(Const.PlayState playState) {
        boolean animate = true;
        switch (playState) {
            case PLAYING:
                playPauseButton.setState(PlayPauseButton.State.PAUSE, animate);
                break;
            case PAUSED:
                playPauseButton.setState(PlayPauseButton.State.PLAY, animate);
                break;
        }
    }

    /**
     * Maps the repeat mode to a button state and its accessibility description; a mode not listed
     * here sets REPEAT_OFF and keeps the old description.
     */
    public void setRepeatMode(Const.RepeatMode repeatMode) {
        RepeatButton.State nextState = RepeatButton.State.REPEAT_OFF;
        switch (repeatMode) {
            case NONE:
                nextState = RepeatButton.State.REPEAT_OFF;
                repeatButton.setContentDescription(getResources().getString(R.string.repeat_off_description));
                break;
            case ALL:
                nextState = RepeatButton.State.REPEAT_ALL;
                repeatButton.setContentDescription(getResources().getString(R.string.repeat_all_description));
                break;
            case ONE:
                nextState = RepeatButton.State.REPEAT_TRACK;
                repeatButton.setContentDescription(getResources().getString(R.string.repeat_one_description));
                break;
        }
        repeatButton.setState(nextState);
    }

    /**
     * Only ON and OFF change the button, and setChecked redraws only if the flag differs.
     */
    public void setShuffleMode(Const.ShuffleMode shuffleMode) {
        switch (shuffleMode) {
            case ON:
                shuffleButton.setChecked(true);
                shuffleButton.setContentDescription(getResources().getString(R.string.shuffle_on_description));
                break;
            case OFF:
                shuffleButton.setChecked(false);
                shuffleButton.setContentDescription(getResources().getString(R.string.shuffle_off_description));
                break;
        }

    }
}
