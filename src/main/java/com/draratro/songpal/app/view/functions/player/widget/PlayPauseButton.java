/*
 * A single icon child over a background, toggling between PLAY and PAUSE. An animated setState
 * plays a one-shot frame animation and blocks clicks until the summed frame durations have passed.
 * It then either animates toward the newest requested state or settles on that state's static
 * background. A setState without animation cancels any running animation and applies the static
 * background at once. Per-state enabled flags take effect when the static background is set, or
 * straight away for the current state.
 */
package com.draratro.songpal.app.view.functions.player.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.draratro.songpal.R;

import java.util.EnumMap;

/**
 * Button Play <-> Pause with Animation
 * */
public class PlayPauseButton extends FrameLayout {

	private ImageView iconView;
	/**
	 * Starts as PLAY so that setState(PAUSE, false) in initView passes the inequality check and
	 * applies the static pause background.
	 */
	private State state = State.PLAY;
	protected int pauseIconRes;
	protected int playIconRes;
	protected int pauseBackgroundRes;
	protected int playBackgroundRes;
	protected int animatedBackgroundRes;

	private boolean animating;
	/**
	 * The most recently requested state, read when an animation finishes to decide whether to
	 * chain another one.
	 */
	private State pendingState;
	private EnumMap<State, Boolean> enabledStates = new EnumMap<>(State.class);
	/**
	 * Bound to the constructing thread's looper. It carries only the animation-finish callbacks,
	 * which a non-animated setState removes.
	 */
	private final Handler handler = new Handler();

	public PlayPauseButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PlayPauseButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initView(context);
	}

	private static ImageView createIconButton(Context context, int resId) {
		ImageButton button = new ImageButton(context);
		button.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		button.setScaleType(ImageView.ScaleType.FIT_XY);
		button.setImageResource(resId);
		button.setBackgroundColor(Color.TRANSPARENT);
		return button;
	}

	private void initView(Context context) {
		setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);

		loadResourceIds();

        this.iconView = createIconButton(context, playBackgroundRes);
		// The child button receives the taps. They reach this view's click listener only when no
		// animation is running.
		iconView.setOnClickListener(this::onIconClick);
		addView(iconView);

		// Both states start enabled until setStateEnabled says otherwise.
		enabledStates.put(State.PLAY, true);
		enabledStates.put(State.PAUSE, true);

		setState(State.PAUSE, false);
	}

	private void onIconClick(View view) {
		if (!animating) {
			callOnClick();
		}
	}

	private void runAnimation(AnimationDrawable animationDrawable, OnAnimationFinishListener listener) {
		animationDrawable.setOneShot(true);

		animating = true;
		setClickable(false);

		// The delay is the sum of the frame durations. For example, three frames of 50 ms give a
		// 150 ms wait before clicks are allowed again.
		int totalDuration = 0;
		for (int i = 0; i < animationDrawable.getNumberOfFrames(); ++i) {
			totalDuration += animationDrawable.getDuration(i);
		}

		animationDrawable.start();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				animating = false;
				setClickable(true);
				listener.onAnimationFinish();
			}
		}, totalDuration);
	}

	private void setAnimationBackground(final State state) {
		setBackgroundResource(animatedBackgroundRes);

		switch (state) {
			case PLAY:
				iconView.setImageResource(playIconRes);
				iconView.setContentDescription(getContext().getString(R.string.Cb));
				break;
			case PAUSE:
				iconView.setImageResource(pauseIconRes);
				iconView.setContentDescription(getContext().getString(R.string.Bb));
				break;
		}
		iconView.setScaleType(ImageView.ScaleType.FIT_XY);
		Drawable drawable = iconView.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
			runAnimation(animationDrawable, new OnAnimationFinishListener() {
				@Override
				public void onAnimationFinish() {
					// If another state was requested during the animation, it animates toward that
					// state next. For example, PAUSE requested while the PLAY animation runs makes
					// the PAUSE animation follow.
					if (pendingState != state) {
						setAnimationBackground(pendingState);
					} else {
						setStaticBackground(state);
					}
				}
			});
		}
	}

	private void setStaticBackground(State state) {
		iconView.setImageResource(0); // remove icon image; the static background shows the state.

		switch (state) {
			case PLAY:
				setBackgroundResource(playBackgroundRes);
				iconView.setContentDescription(getContext().getString(R.string.Cb));
				break;
			case PAUSE:
				setBackgroundResource(pauseBackgroundRes);
				iconView.setContentDescription(getContext().getString(R.string.Bb));
				break;
		}
		// Applies the enabled flag of the state now shown. Both keys are always present because
		// initView puts them.
		setEnabled(enabledStates.get(state));
	}

	public void setState(State state, boolean animate) {
		// Compares against the current state, not pendingState, so asking again for the current
		// state does nothing.
		if (this.state != state) {
			this.state = state;
			if (!animate) {
				// In case of state gets changed without animation, need to cleanup for the animating drawable.
				Drawable icon = iconView.getDrawable();
				if (icon instanceof AnimationDrawable) {
					((AnimationDrawable) icon).stop();
				}
				// Passing null removes every pending callback, including the animation-finish one,
				// so an old chain cannot overwrite this state.
				handler.removeCallbacksAndMessages(null);
				if (animating) {
					animating = false;
					setClickable(true);
				}
				pendingState = state;
				setStaticBackground(state);
			} else {
				pendingState = state;
				// While an animation runs, only pendingState is updated, and the finish callback
				// picks it up.
				if (!animating) {
					setAnimationBackground(state);
				}
			}
		}
	}

	public State getState() {
		return state;
	}

	public boolean isAnimating() {
		return animating;
	}

	public void loadResourceIds() {
		pauseIconRes = R.drawable.z4;
		playIconRes = R.drawable.x4;

		playBackgroundRes = R.drawable.A4;
		pauseBackgroundRes = R.drawable.y4;
		animatedBackgroundRes = R.drawable.B4;
	}

	public void setStateEnabled(State targetState, boolean enabled) {
		enabledStates.put(targetState, enabled);
		// A flag for a state not currently shown is stored and applied by the next
		// setStaticBackground.
		if (state == targetState) {
			setEnabled(enabled);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		iconView.setEnabled(enabled);
	}

	public enum State {
		PLAY, PAUSE
	}

	public interface OnAnimationFinishListener {
		void onAnimationFinish();
	}

}
