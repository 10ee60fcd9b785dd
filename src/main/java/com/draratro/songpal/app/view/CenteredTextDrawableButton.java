/*
 * Moves a button's left and right compound drawables in next to the centred text instead of
 * leaving them at the padded edges. After the normal layout pass it measures the text with the
 * button's paint, then shifts each drawable's bounds sideways by half the width that icon and text
 * leave unused, adjusted by the drawable padding.
 */
package com.draratro.songpal.app.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * 画像とテキストが中心に寄るようにするTextView
 */
public class CenteredTextDrawableButton extends AppCompatButton {

    private Rect textBounds = new Rect();
    private Rect iconBounds = new Rect();

    public CenteredTextDrawableButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public CenteredTextDrawableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Runs only when the layout changed, because the shift is added to the drawable's current
        // bounds rather than set outright.
        if (changed) {
            CharSequence text = getText();
            if (!TextUtils.isEmpty(text)) {
                getPaint().getTextBounds(text.toString(), 0, text.length(), textBounds);
            } else {
                textBounds.setEmpty();
            }

            // パディングを除いた横幅
            int unusedWidth = getWidth() - (getPaddingLeft() + getPaddingRight());

            // レイアウトで設定されたアイコンを取得
            Drawable drawableLeft = getCompoundDrawables()[0];

            if (drawableLeft != null) {

                // アイコン
                drawableLeft.copyBounds(iconBounds);

                // アイコンとテキストを合わせた横幅
                int contentWidth = iconBounds.width() + textBounds.width();

                // アイコン、テキストを中心に寄せる
                iconBounds.offset((unusedWidth - contentWidth + getRightPaddingOffset()) / 2 - getCompoundDrawablePadding(), 0);
                getCompoundDrawables()[0].setBounds(iconBounds);
            }

            Drawable drawableRight = getCompoundDrawables()[2];
            if (drawableRight != null) {
                drawableRight.copyBounds(iconBounds);
                int contentWidth = iconBounds.width() + textBounds.width();
                // This mirrors the left case with the sign reversed: the same numbers give (124 -
                // 260) / 2 + 8 = -60, moving the right icon 60 px to the left.
                iconBounds.offset((contentWidth - unusedWidth + getLeftPaddingOffset()) / 2 + getCompoundDrawablePadding(), 0);
                getCompoundDrawables()[2].setBounds(iconBounds);
            }
        }
    }
}
