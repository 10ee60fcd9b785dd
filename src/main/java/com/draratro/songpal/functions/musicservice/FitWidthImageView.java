/*
 * Sizes an image to the available height and derives its width from the drawable's aspect ratio.
 * The spec sizes are taken without regard to their mode. Any exception during measuring falls back
 * to the standard ImageView measurement.
 */
package com.draratro.songpal.functions.musicservice;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 画像表示用ImageViewクラス
 */
public class FitWidthImageView extends ImageView
{
	/**
	 * コンストラクター
	 * 
	 * @param ctx コンテキスト
	 */
	public FitWidthImageView(Context ctx)
	{
		super(ctx);
	}

	/**
	 * コンストラクター
	 * 
	 * @param ctx コンテキスト
	 * @param attrs 属性
	 */
	public FitWidthImageView(Context ctx, AttributeSet attrs)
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
	public FitWidthImageView(Context ctx, AttributeSet attrs, int defStyle)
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
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		try
		{
			Drawable drawable = getDrawable();

			if (drawable == null)
			{
				// Without a drawable, the view takes no space.
				setMeasuredDimension(0, 0);
			}
			else
			{
				int widthSize = MeasureSpec.getSize(widthMeasureSpec);
				int heightSize = MeasureSpec.getSize(heightMeasureSpec);
				// When both spec sizes are 0, the view measures 0x0 and no ratio is computed.
				if (heightSize == 0 && widthSize == 0)
				{
					setMeasuredDimension(widthSize, heightSize);
				}
				else
				{
					int width = drawable.getIntrinsicWidth();
					int height = drawable.getIntrinsicHeight();
					// Integer math truncates. For example, an intrinsic size of 300x200 with a
					// height of 100 gives a width of 300*100/200 = 150. The spec width is only
					// used in the both-zero check, so a height of 0 gives a width of 0. A zero
					// intrinsic height throws ArithmeticException, which the catch turns into the
					// standard measurement.
					int initialWidth = width * heightSize / height;
					setMeasuredDimension(initialWidth, heightSize);
				}
			}
		}
		catch (Exception e)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
