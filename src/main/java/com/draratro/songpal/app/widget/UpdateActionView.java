package com.draratro.songpal.app.widget;

import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * The "update" (reload) item of an action bar menu. While an update runs its action view turns
 * round.
 */
public class UpdateActionView {

    private static final long ROTATION_MS = 1000;

    private final MenuItem menuItem;
    @Nullable
    private View actionView;

    public UpdateActionView(MenuItem menuItem) {
        this.menuItem = menuItem;
    }

    public void setEnabled(boolean enabled) {
        menuItem.setEnabled(enabled);
        if (actionView != null) {
            actionView.setEnabled(enabled);
        }
    }

    /** Shows the item; its action view (from the menu's actionLayout), if any, is what turns. */
    public void show() {
        actionView = menuItem.getActionView();
        if (actionView != null) {
            actionView.setEnabled(menuItem.isEnabled());
        }
        menuItem.setVisible(true);
    }

    /** Turns the icon round until {@link #stopAnimation()}; a running turn starts again. */
    public void startAnimation() {
        if (actionView == null) {
            return;
        }
        final RotateAnimation rotation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(ROTATION_MS);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(Animation.INFINITE);
        actionView.startAnimation(rotation);
    }

    public void stopAnimation() {
        if (actionView != null) {
            actionView.clearAnimation();
        }
    }

    /** Stops the animation and lets go of the action view. */
    public void release() {
        stopAnimation();
        actionView = null;
    }
}
