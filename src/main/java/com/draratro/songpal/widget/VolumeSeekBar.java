/*
 * Wraps a SeekBar inflated from a layout together with a VolumeTextView that shows the current
 * value over the thumb. The inner bar reports to a VolumeSeekListener built with this wrapper,
 * while a listener passed in is only stored in seekListener. The value text moves only after
 * setThumb has supplied a drawable; until then updateValueText and onLayout leave it untouched.
 */
package com.draratro.songpal.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.util.Locale;

public class VolumeSeekBar extends RelativeLayout
{
	private SeekBar seekBar;
	SeekBar.OnSeekBarChangeListener seekListener;
	VolumeTextView valueText;
	Drawable thumb;

	public VolumeSeekBar(Context context)
	{
		super(context);
		initView(context, null, 0);
	}

	public VolumeSeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initView(context, attrs, 0);
	}

	public VolumeSeekBar(Context context, AttributeSet attrs, int style)
	{
		super(context, attrs, style);

		initView(context, attrs, style);
	}

	/**
	 * Values below 100 show two zero-padded digits and larger ones show the last three. Example: 7
	 * gives "07", 100 gives "100" and 1234 gives "234". The text is placed from the thumb's bounds
	 * and then invalidated.
	 */
	final void updateValueText(int progress)
	{
		if (thumb != null)
		{
			String text;

			if (progress < 100)
			{
				text = String.format(Locale.getDefault(), "%02d", progress%100);
			}
			else
			{
				text = String.format(Locale.getDefault(), "%03d", progress%1000);
			}

			valueText.setText(text);
			valueText.updatePosition(thumb.getBounds(), seekBar.getPaddingLeft());
			valueText.invalidate();
		}
	}

	private void initView(Context context, AttributeSet attributeSet, int defaultStyle)
	{
	    seekListener = null;
		LayoutInflater inflater = LayoutInflater.from(context);

		inflater.inflate(R.layout.volume_seek_bar, this);

		seekBar = (SeekBar)findViewById(R.id.volume_seek);
		seekBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));

		valueText = (VolumeTextView)findViewById(R.id.volume_value);
	}

	public int getMax()
	{
		return seekBar.getMax();
	}

	public int getProgress()
	{
		return seekBar.getProgress();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) 
	{

		super.onLayout(changed, left, top, right, bottom);

		if (thumb != null)
		{
			// The thumb bounds change with layout, so the text is repositioned after the
			// superclass lays out its children.
			valueText.updatePosition(thumb.getBounds(), seekBar.getPaddingLeft());
		}
	}

	@Override
	public void setEnabled(boolean flag)
	{
		// Only the inner bar is enabled or disabled. The layout's own enabled state is not
		// changed.
		seekBar.setEnabled(flag);
	}

	public void setMax(int maxValue)
	{
		seekBar.setMax(maxValue);
	}

	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener)
	{
		seekListener = listener;
	}

	public void setProgress(int progress)
	{
		// The bar is updated first so the thumb bounds read by updateValueText match the new
		// progress.
		seekBar.setProgress(progress);

		updateValueText(progress);
	}

	public void setThumb(Drawable drawable)
	{
		thumb = drawable;
		seekBar.setThumb(drawable);
	}
}
