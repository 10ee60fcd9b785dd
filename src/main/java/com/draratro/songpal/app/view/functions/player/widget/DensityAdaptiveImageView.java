/*
 * An image view that sizes itself from its drawable's intrinsic size, scaled by ADAPTATION_RATIO
 * times the screen density. It also fades in each bitmap passed to setImageBitmap.
 */
package com.draratro.songpal.app.view.functions.player.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatImageView;

public class DensityAdaptiveImageView extends AppCompatImageView {

    private static final float ADAPTATION_RATIO = 1.32f;

    public DensityAdaptiveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a drawable, these spec sizes become the measured size whatever the spec mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        Drawable drawable = getDrawable();
        if (drawable != null) {
            Context ctx = getContext();
            Resources resources = ctx.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            float density = metrics.density;
            // Ignores the parent's specs: a 100 px intrinsic width at density 2 measures 100 *
            // 1.32 * 2 = 264 px, truncated to int.
            float adaLayoutDensity = ADAPTATION_RATIO * density;
            width = (int) (drawable.getIntrinsicWidth() * adaLayoutDensity);
            height = (int) (drawable.getIntrinsicHeight() * adaLayoutDensity);
            setMeasuredDimension(width, height);
        } else {
            setMeasuredDimension(width, height);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A 200 ms fade from transparent to opaque; only setImageBitmap starts it, not the other
        // image setters.
        final Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(200);
        setAnimation(anim);
        anim.start();
    }
}
