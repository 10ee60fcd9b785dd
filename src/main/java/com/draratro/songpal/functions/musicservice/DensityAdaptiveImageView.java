/*
 * Displays an image sized from its drawable rather than from the parent's limits, and fades in
 * each bitmap set on it. When a drawable is present, onMeasure multiplies the drawable's intrinsic
 * size by the display density and ignores the measure-spec mode. Otherwise it takes the spec sizes
 * as they are.
 */
package com.draratro.songpal.functions.musicservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * 画像表示用ImageViewクラス
 */
public class DensityAdaptiveImageView extends ImageView
{
	/**
	 * コンストラクター
	 * 
	 * @param ctx コンテキスト
	 */
	public DensityAdaptiveImageView(Context ctx)
	{
		super(ctx);
	}

	/**
	 * コンストラクター
	 * 
	 * @param ctx コンテキスト
	 * @param attrs 属性
	 */
	public DensityAdaptiveImageView(Context ctx, AttributeSet attrs)
	{
		super(ctx, attrs);
	}

	/**
	 * コンストラクター
	 * 
	 * @param ctx コンテキスト
	 * @param attrs 属性
	 * @param defStyle スタイル
	 */
	public DensityAdaptiveImageView(Context ctx, AttributeSet attrs, int defStyle)
	{
		super(ctx, attrs, defStyle);
	}

	/**
	 * 計測イベント
	 * 
	 * @param widthMeasureSpec 横幅
	 * @param heightMeasureSpec 立幅
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		try
		{
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);
			Drawable drawable = getDrawable();
			if (drawable != null)
			{
				float scale = getContext().getResources().getDisplayMetrics().density;
				// The product is truncated to whole pixels. For example, a 100x50 intrinsic size
				// at density 1.5 measures 150x75, and a width of 33 at 1.5 gives 49.
				int width = (int)(drawable.getIntrinsicWidth() * scale);
				int height = (int)(drawable.getIntrinsicHeight() * scale);
				setMeasuredDimension(width, height);
			}
			else
			{
				// Without a drawable, the spec sizes are used whatever their mode, so an
				// UNSPECIFIED spec with size 0 measures 0.
				setMeasuredDimension(widthSize, heightSize);
			}
		}
		catch (Exception e)
		{
			// Any exception while measuring falls back to the standard ImageView measurement.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void setImageBitmap(Bitmap bmp)
	{
		super.setImageBitmap(bmp);
		// Only this setter fades the image in, from fully transparent to fully opaque over 200 ms.
		// Drawables set through other ImageView setters appear at once.
		Animation anim = new AlphaAnimation(0.0f, 1.0f);
	    anim.setDuration(200);
	    setAnimation(anim);
	    anim.start();
	}
}
