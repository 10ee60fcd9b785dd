/*
 * A ScrollView fades its content out over a strip of fadeLength pixels at the bottom of the
 * visible area, and can be made to ignore all touch input. draw saves an alpha layer bounded by
 * that strip and lets the ScrollView draw its content. drawBottomFade then paints a gradient with
 * DST_OUT, which erases the content in proportion to the gradient's alpha. The fade appears only
 * when the XML attribute enables it and content still extends below the visible area.
 */
package com.draratro.songpal.app.view.functions.player.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.draratro.songpal.R;

/**
 * ScrollViewのBottomにFadeを表示するクラス.<br/>
 * FadeViewの外側にあるViewを描画しないように consume(?) する.
 * (「消し込む」⇔「塗り潰す」の違い)
 */
public class BottomFadeScrollView extends ScrollView {

    /** 下の帯を描画するかどうか. */
    private boolean fadeEnabled = false;
    /** FadeViewの縦幅. */
    private int fadeLength = 60;
    /** FadeViewを塗り潰すPaint. */
    private Paint fadePaint = null;
    /** Fadeのためのアフィン変換行列. */
    private Matrix fadeMatrix = null;
    /** Fadeの範囲を示す矩形. */
    private RectF fadeRect;
    /** ScrollViewのBottomにFadeを表示するためのシェーダ. */
    private Shader fadeShader;
    /** touchEvent破棄のためのflag. */
    private boolean touchLocked;

    public BottomFadeScrollView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public BottomFadeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public BottomFadeScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BottomFadeScrollView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs, defStyle, defStyleRes);
    }

    /**
     * このViewのtop位置をAdjustする.
     */
    private int computeTopOffset(boolean isPaddingOffsetRequired) {
        // In draw, this offset cancels out: bottom = scrollY + top + (height - paddingBottom -
        // top) = scrollY + height - paddingBottom.
        int fadingEdge = getPaddingTop();
        if (isPaddingOffsetRequired) fadingEdge += getTopPaddingOffset();
        return fadingEdge;
    }

    /**
     * このViewを初期化する.
     */
    private void init(Context context, AttributeSet attr, int defStyle, int defStyleRes) {
        touchLocked = false;

        // ペイントの準備 : 外側にあるけれどScrollViewに消し去ってもらうためのクリッピング用
        fadePaint = new Paint();
        fadeMatrix = new Matrix();
        fadeRect = new RectF();
        // The gradient spans a unit height, from opaque at y=0 to transparent at y=1.
        // drawBottomFade rescales it to any fadeLength. Under DST_OUT, alpha 1 removes the content
        // and alpha 0 keeps it.
        fadeShader = new LinearGradient(
                0, 0,    // x0, y0
                0, 1,    // x1, y1
                0xFF000000, 0x00000000,    // color0, color1
                Shader.TileMode.CLAMP);    // tile
        fadePaint.setShader(fadeShader);
        fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // xml反映
        if (attr != null) {
            TypedArray a = context.obtainStyledAttributes(attr, R.styleable.BottomFadingEdge);
            // Indices 0 and 1 are positions in the BottomFadingEdge styleable and must follow its
            // attribute order. Without the attribute, fadeLength keeps its default of 60 raw
            // pixels.
            fadeEnabled = a.getBoolean(0, false);
            fadeLength = a.getDimensionPixelSize(1,
                    fadeLength);
            a.recycle();
        }
    }

    /**
     * Fadeを描画する.
     *
     * @param canvas 描画するため参照渡しされたCanvas.
     * @param bounds Fadeの範囲.
     */
    private void drawBottomFade(Canvas canvas, RectF bounds) {
        final int length = fadeLength;

        float strength = getBottomFadingEdgeStrength();
        strength = Math.min(1, strength);
        strength = Math.max(0, strength);

        // getBottomFadingEdgeStrength returns only 0 or 1, so this reduces to fadeEnabled, more
        // content below, and fadeLength > 1.
        final boolean draw = fadeEnabled && strength * length > 1.0f;

        final Paint paint = this.fadePaint;
        final Matrix matrix = fadeMatrix;
        final Shader shader = this.fadeShader;

        if (draw) {
            // Trace with length 60 and bounds.bottom 580. The scale stretches the gradient to y
            // 0..60, and the 180° rotation flips it to 0..-60. The translation moves it to opaque
            // at 580 and clear at 520, so content fully vanishes at the bottom edge. Each post
            // call applies after the previous one, so this order is required.
            matrix.setScale(1, length);
            matrix.postRotate(180);
            matrix.postTranslate(bounds.left, bounds.bottom);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);

            canvas.drawRect(bounds, paint);
        }
    }

    /**
     * このViewのVisibleHeightを算出する.
     *
     * @param isPaddingOffsetRequired PaddingがOffsetを必要としているかどうか.
     * @return VisibleHeight.
     */
    private int computeVisibleHeight(boolean isPaddingOffsetRequired) {
        final int top = computeTopOffset(isPaddingOffsetRequired);
        final int visibleHeight = getBottom() - getTop() - getPaddingBottom() - top;
        return visibleHeight;
    }

    public void lockTouch() {
        // Nothing in this class sets the flag back to false, so after this call both touch
        // handlers return false for the view's lifetime.
        touchLocked = true;
    }

    /**
     * ある点を包含していたらこのViewをスクロールさせる.
     */
    public void scrollIfPointInside(Point point, float distance) {
        // The bounds are compared in screen coordinates with strict inequalities, so points
        // exactly on an edge do not scroll. The distance is truncated to int, so a distance below
        // 1 in magnitude scrolls nothing.
        int[] screenPos = new int[2];
        getLocationOnScreen(screenPos);

        // MEMO スクロールViewの左と上
        if (point.x > screenPos[0] && point.x < screenPos[0] + getWidth() && point.y > screenPos[1] && point.y < screenPos[1] + getHeight()) {
            scrollBy(0, (int) distance);
        }
    }

    /**
     * draw時の処理. FadeViewの外側のViewを消す!
     */
    @Override
    public void draw(Canvas canvas) {
        // ほれ、Consume...
        final int layerCount = canvas.getSaveCount();

        final int scrollY = getScrollY();
        final boolean isPaddingOffsetRequired = isPaddingOffsetRequired();

        final float left = getPaddingLeft();
        // This simplifies to width - paddingRight. For a width of 400 with 10 px padding on each
        // side, the strip spans x 10..390.
        final float right = getRight() + left - getLeft() - getPaddingRight() - getPaddingLeft();
        // Adding scrollY keeps the strip at the bottom of the visible area as the content scrolls.
        // For example, with height 500, paddingBottom 20, scrollY 100 and fadeLength 60, the strip
        // spans y 520..580.
        final float bottom = scrollY + computeTopOffset(isPaddingOffsetRequired) + computeVisibleHeight(isPaddingOffsetRequired);
        final float top = bottom - fadeLength;
        fadeRect.set(left, top, right, bottom);

        canvas.saveLayer(fadeRect, null, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
        {
            super.draw(canvas);

            // for bottom layer
            drawBottomFade(canvas, fadeRect);
        }
        // 閉じ込めている
        canvas.restoreToCount(layerCount);
    }

    /**
     * このViewを下端までScrollしたかどうかを得る.<br/>
     */
    @Override
    protected float getBottomFadingEdgeStrength() {
        // This returns 1 while content remains below, otherwise 0. For example, with range 1000,
        // extent 400 and offset 600, the sum is not below 1000, so it returns 0 and no fade is
        // drawn.
        final int verticalScrollOffset = computeVerticalScrollOffset();
        final int verticalScrollExtent = computeVerticalScrollExtent();
        final int maxScroll = computeVerticalScrollRange();

        if (verticalScrollOffset + verticalScrollExtent < maxScroll) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * @return touchが割り込めたかどうか(ロック中はfalse).
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While locked, this view never intercepts, so child views still receive events.
        return touchLocked ? false : super.onInterceptTouchEvent(ev);
    }

    /**
     * @return touchが取り合えたかどうか(ロック中はfalse)
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false while locked reports the event as unhandled, so this view does not
        // scroll from touch.
        return touchLocked ? false : super.onTouchEvent(ev);
    }
}
