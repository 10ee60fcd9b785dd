/*
 * Indeterminate ProgressBar whose spinning drawable is recoloured with one color resource in
 * either constructor.
 */
package com.draratro.songpal.app.view.functions.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.draratro.songpal.R;

public class ColoredProgressBar extends ProgressBar {
    public ColoredProgressBar(Context context) {
        super(context);
        setPrgoressColor(context);
    }

    public ColoredProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPrgoressColor(context);
    }

    private void setPrgoressColor(Context context) {
        // SRC_IN keeps the drawable's shape and alpha but replaces its color. Only the
        // indeterminate drawable is tinted, not a determinate progress drawable.
        getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(context, R.color.k),
                PorterDuff.Mode.SRC_IN);
    }
}
