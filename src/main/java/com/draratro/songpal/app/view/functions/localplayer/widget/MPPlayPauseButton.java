/*
 * Supplies the mini player's play/pause button look: it overrides PlayPauseButton's resource hook
 * to assign drawables s4, q4, t4, r4 and u4 to the inherited icon, background and
 * animated-background fields.
 */
package com.draratro.songpal.app.view.functions.localplayer.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.player.widget.PlayPauseButton;

public class MPPlayPauseButton extends PlayPauseButton {

    public MPPlayPauseButton(Context context, AttributeSet attrs) {
        // The XML constructor forwards a default style of 0 to the three-argument form.
        this(context, attrs, 0);
    }

    public MPPlayPauseButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void loadResourceIds() {
        pauseIconRes        = R.drawable.s4;
        playIconRes         = R.drawable.q4;
        playBackgroundRes   = R.drawable.t4;
        pauseBackgroundRes  = R.drawable.r4;
        animatedBackgroundRes = R.drawable.u4;
    }
}
