/*
 * Keeps a repeat mode (off, all or track) and shows one background drawable per mode. setState
 * records the mode and redraws in the same call. The constructor only sets the mode, so no
 * background is set until the first setState.
 */
package com.draratro.songpal.app.view.functions.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

import com.draratro.songpal.R;

/**
 * Pattern Repeat Button: (Repeat Off, by repeat by All, by repeat by Track)
 * */
public class RepeatButton extends FrameLayout {

	State state;

	public RepeatButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		state = State.REPEAT_OFF;
	}

	private void setStaticBackground(State state) {
		switch (state) {
			case REPEAT_ALL:
				setBackgroundResource(R.drawable.I4);
				break;
			case REPEAT_OFF:
				setBackgroundResource(R.drawable.L4);
				break;
			case REPEAT_TRACK:
				setBackgroundResource(R.drawable.O4);
				break;
			default:
				setBackgroundResource(0);
		}
	}

	public void setState(State state) {
		this.state = state;
		setStaticBackground(state);
	}

	@Override
	public CharSequence getAccessibilityClassName() {
		// Reports the class name as Button, so accessibility services treat this frame as a
		// button.
		return Button.class.getName();
	}

	public State getState() {
		return state;
	}

	public enum State {
		REPEAT_OFF,
		REPEAT_TRACK,
		REPEAT_ALL
	}

}
