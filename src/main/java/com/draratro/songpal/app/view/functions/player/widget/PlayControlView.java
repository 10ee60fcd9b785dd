/*
 * A horizontal strip of previous, stop, play/pause and next buttons that turns taps, long presses
 * and releases into Action values for one listener. Whether each action is allowed comes from a
 * map handed in through updateState, and an action missing from that map counts as disabled.
 * updateState swaps in the map, then refreshes visibility, enabled flags and the play/pause icon,
 * in that order. A long press on previous or next starts FAST_RWD or FAST_FWD. A touch listener
 * reports the release when the finger lifts, the gesture is cancelled, or the finger leaves the
 * button.
 */
package com.draratro.songpal.app.view.functions.player.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.draratro.songpal.R;
import com.draratro.songpal.app.model.player.Action;
import com.draratro.songpal.app.model.player.PlayStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * Playback control view with previous, stop, play/pause and next buttons.
 * */
public class PlayControlView extends LinearLayout {
	/**
	 * Holds the caller's map instance as given to updateState. A key that is present but false
	 * means shown but disabled, and a missing key means disabled.
	 */
	private Map<Action, Boolean> actionStates;
	private PlayPauseButton playPauseButton;
	private Button stopButton;
	private Button prevButton;
	private Button nextButton;
    /**
     * Set true when a fast-seek long press starts and cleared on up or cancel. Only the next
     * button's click handler checks it.
     */
    private Boolean longPressActive = false;
	private OnActionButtonClickListener controlClickListener;
	/**
	 * Stays false until the first updatePlayStatus call, so the first icon change is applied
	 * without animation.
	 */
	private boolean statusReceived;

	public PlayControlView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context, attrs, 0, 0);
	}

	private void initView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		actionStates = new HashMap<>();
		// LinearLayout skips onDraw by default, and this call turns drawing back on for the view.
		setWillNotDraw(false);
		LayoutInflater.from(context).inflate(R.layout.e4, this);
		prevButton = findViewById(R.id.V9);
		stopButton = findViewById(R.id.Z9);
		playPauseButton = findViewById(R.id.W9);
		nextButton = findViewById(R.id.U9);
		// In the layout editor preview, this returns before any listeners are attached or buttons
		// are disabled.
		if (isInEditMode()) {
			return;
		}

		prevButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isActionEnabled(Action.PREV) && controlClickListener != null) {
					controlClickListener.onActionClick(v, Action.PREV);
				}
			}
		});
		prevButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// Returning true consumes the long press so no PREV click follows. Returning false
				// when FAST_RWD is disabled lets the press end as an ordinary click.
				if (isActionEnabled(Action.FAST_RWD)) {
                    longPressActive = true;
					if (controlClickListener != null) {
						controlClickListener.onActionLongClick(view, Action.FAST_RWD);
					}
					return true;
				} else {
					return false;
				}
			}
		});
		prevButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Always returns false so the button still receives every event it needs to detect
				// clicks and long presses.
				if (isActionEnabled(Action.FAST_RWD)) {
					int action = motionEvent.getAction();
					// Release is sent on every up or cancel while FAST_RWD is enabled, even if no
					// long press started, so the listener must accept a release without a prior
					// long click.
					if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
							|| action == MotionEvent.ACTION_CANCEL) {
						if (controlClickListener != null) {
							controlClickListener.onActionRelease(view, Action.FAST_RWD);
						}
						longPressActive = false;
					} else {
						// Works on a copy so the event passed on to the button is left untouched.
						// Adding left and top turns view-local coordinates into parent coordinates
						// to match getHitRect. For example, a touch at x 20 on a button whose left
						// is 100 becomes 120 and is tested against 100 to 100 plus the width.
						MotionEvent event = MotionEvent.obtain(motionEvent);
						event.offsetLocation(view.getLeft(), view.getTop());
						Rect r = new Rect();
						view.getHitRect(r);
						// Sent on each non-up event that lands outside the bounds, so a finger
						// dragged outside can trigger several releases. longPressActive stays true
						// until up or cancel.
						if (!r.contains((int) event.getX(), (int) event.getY())) {
							if (controlClickListener != null) {
								controlClickListener.onActionRelease(view, Action.FAST_RWD);
							}
						}
						event.recycle();
					}
				}
				return false;
			}
		});
		prevButton.setLongClickable(true);
		// Starts disabled and is only enabled by updateButtonEnabled.
		prevButton.setEnabled(false);

		stopButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stop does not check the action map here. It relies on the enabled state set in
				// updateButtonEnabled.
				if (controlClickListener != null) {
					controlClickListener.onActionClick(v, Action.STOP);
				}
			}
		});
		stopButton.setEnabled(false);

		playPauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon flips first, with animation, and then the action shown before the tap
				// is sent. A button showing PLAY sends PLAY and switches to PAUSE.
				PlayPauseButton playPause = (PlayPauseButton) v;
				switch (playPause.getState()) {
					case PLAY:
						playPause.setState(PlayPauseButton.State.PAUSE, true);
						if (controlClickListener != null) {
							controlClickListener.onActionClick(v, Action.PLAY);
						}
						break;
					case PAUSE:
						playPause.setState(PlayPauseButton.State.PLAY, true);
						if (controlClickListener != null) {
							controlClickListener.onActionClick(v, Action.PAUSE);
						}
						break;
				}
			}
		});
		playPauseButton.setEnabled(false);

		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isActionEnabled(Action.NEXT) && !longPressActive && controlClickListener != null) {
					controlClickListener.onActionClick(v, Action.NEXT);
				}
			}
		});
		nextButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if (isActionEnabled(Action.FAST_FWD)) {
					longPressActive = true;
					if (controlClickListener != null) {
						controlClickListener.onActionLongClick(view, Action.FAST_FWD);
					}
					return true;
				} else {
					return false;
				}
			}
		});
		// Mirrors the previous button's touch handling, but for FAST_FWD.
		nextButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (isActionEnabled(Action.FAST_FWD)) {
					int action = motionEvent.getAction();
					if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
							|| action == MotionEvent.ACTION_CANCEL) {
						if (controlClickListener != null) {
							controlClickListener.onActionRelease(view, Action.FAST_FWD);
						}
						longPressActive = false;
					} else {
						MotionEvent event = MotionEvent.obtain(motionEvent);
						event.offsetLocation(view.getLeft(), view.getTop());
						Rect r = new Rect();
						view.getHitRect(r);
						if (!r.contains((int) event.getX(), (int) event.getY())) {
							if (controlClickListener != null) {
								controlClickListener.onActionRelease(view, Action.FAST_FWD);
							}
						}
						event.recycle();
					}
				}
				return false;
			}
		});
		nextButton.setLongClickable(true);
		nextButton.setEnabled(false);
	}

	private boolean containsAction(Action action) {
		return actionStates.containsKey(action);
	}

	private boolean isActionEnabled(Action action) {
		if (containsAction(action)) {
			return actionStates.get(action);
		} else {
			return false;
		}
	}

	/**
	 * Makes a button visible when its action is a key in the map, whatever its value. Nothing here
	 * sets a button to gone or invisible.
	 */
	private void updateButtonVisibility() {
		if (isInEditMode()) {
			prevButton.setVisibility(VISIBLE);
			nextButton.setVisibility(VISIBLE);
			playPauseButton.setVisibility(VISIBLE);
			stopButton.setVisibility(VISIBLE);
		} else {
			if (containsAction(Action.NEXT)) {
				nextButton.setVisibility(VISIBLE);
			}
			if (containsAction(Action.PAUSE)) {
				playPauseButton.setVisibility(VISIBLE);
			}
			if (containsAction(Action.STOP)) {
				stopButton.setVisibility(VISIBLE);
			}
			if (containsAction(Action.PREV)) {
				prevButton.setVisibility(VISIBLE);
			}
		}
	}

	private void updateButtonEnabled() {
		// An empty map disables every button. Otherwise play/pause keeps separate PLAY and PAUSE
		// flags and applies the one for the state it shows. For example, with {PLAY:true,
		// PAUSE:false} and the button showing PAUSE, it ends up disabled.
		if (actionStates.size() == 0) {
			prevButton.setEnabled(false);
			nextButton.setEnabled(false);
			stopButton.setEnabled(false);
			playPauseButton.setEnabled(false);
		} else {
			nextButton.setEnabled(isActionEnabled(Action.NEXT));
			prevButton.setEnabled(isActionEnabled(Action.PREV));
			stopButton.setEnabled(isActionEnabled(Action.STOP));
			playPauseButton.setStateEnabled(PlayPauseButton.State.PLAY, isActionEnabled(Action.PLAY));
			playPauseButton.setStateEnabled(PlayPauseButton.State.PAUSE, isActionEnabled(Action.PAUSE));
		}
	}

	public void updateState(Map<Action, Boolean> actionEnableMap, PlayStatus playStatus) {
		// The map must be set first because visibility and enabled updates read it. The play
		// status comes last because setStaticBackground then applies the new flag for the new
		// state.
		actionStates = actionEnableMap;

		updateButtonVisibility();
		updateButtonEnabled();
		updatePlayStatus(playStatus);
		requestLayout();
	}

	public void updatePlayStatus(PlayStatus status) {
		// PAUSED, STOPPED and UNKNOWN show the PLAY icon, and any other status shows PAUSE.
		switch (status) {
			case PAUSED:
			case STOPPED:
			case UNKNOWN:
				playPauseButton.setState(PlayPauseButton.State.PLAY, statusReceived);
				break;
			default:
				playPauseButton.setState(PlayPauseButton.State.PAUSE, statusReceived);
				break;
		}
		statusReceived = true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Reapplies visibility whenever the layout bounds change, including after the
		// requestLayout in updateState.
		if (changed) {
			updateButtonVisibility();
		}
	}

	public void setOnControlClickListener(OnActionButtonClickListener listener) {
		controlClickListener = listener;
	}

	public interface OnActionButtonClickListener {
		void onActionClick(View view, Action action);
		boolean onActionLongClick(View view, Action action);
		void onActionRelease(View view, Action action);
	}

}
