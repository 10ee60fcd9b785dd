/*
 * Supplies the full player's play/pause button look: it overrides PlayPauseButton's resource hook
 * to assign drawables n4, l4, o4, m4 and p4 to the inherited icon, background and
 * animated-background fields.
 */
package com.draratro.songpal.app.view.functions.localplayer.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.player.widget.PlayPauseButton;

public class LPFullPlayerPlayPauseButton extends PlayPauseButton {

    /**
     * Takes only the XML attribute constructor, so the view is built from a layout.
     */
    public LPFullPlayerPlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void loadResourceIds() {
        pauseIconRes        = R.drawable.n4;
        playIconRes         = R.drawable.l4;
        playBackgroundRes   = R.drawable.o4;
        pauseBackgroundRes  = R.drawable.m4;
        animatedBackgroundRes = R.drawable.p4;
    }
}
