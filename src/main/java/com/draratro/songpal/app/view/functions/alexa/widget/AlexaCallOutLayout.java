/*
 * A vertical LinearLayout that stacks call-out text views, alternating the layout resource and
 * gravity by child position. Each call to addCallOutText inflates a fresh view, sets its text and
 * adds it with wrap-content size, fixed side margins and a top margin on every child except the
 * first.
 */
package com.draratro.songpal.app.view.functions.alexa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.songpal.R;

public class AlexaCallOutLayout extends LinearLayout {

    public AlexaCallOutLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlexaCallOutLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AlexaCallOutLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The four-argument LinearLayout constructor exists from API level 21.
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init() {
        setOrientation(VERTICAL);
    }

    public void addCallOutText(CharSequence text) {
        View view;
        LayoutParams lp;
        // Only the first call-out sits flush at the top; every later one gets a top margin.
        boolean isNotOnTop = getChildCount() > 0;
        // Call-outs alternate between left- and right-aligned layouts
        if (getChildCount() % 2 == 0) {
            // Even counts (0, 2, ...) use layout x, so the third call-out, added at count 2, is
            // left-aligned again.
            view = inflate(getContext(), R.layout.x, null);
            lp = createLayoutParams(true, isNotOnTop);
        } else {
            view = inflate(getContext(), R.layout.y, null);
            lp = createLayoutParams(false, isNotOnTop);
        }
        ((TextView) view).setText(text);
        addView(view, lp);
    }

    private LayoutParams createLayoutParams(boolean left, boolean other) {
        // Casting to int truncates fractional pixels, so 12.6 becomes 12.
        int leftMargin = (int) getResources().getDimension(R.dimen.w);
        int rightMargin = (int) getResources().getDimension(R.dimen.v);
        int topMargin = 0;
        if (other) {
            topMargin = (int) getResources().getDimension(R.dimen.x);
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(leftMargin, topMargin, rightMargin, 0);
        params.gravity = left ? Gravity.LEFT : Gravity.RIGHT;

        return params;
    }
}
