/*
 * Item animator for the dashboard list: it sets add and move animations to 500 ms, turns off
 * change animations, and ends the animation at once for holders whose view type is 0.
 */
package com.draratro.songpal.app.view.functions.functionlist.adapter;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

public class DashboardAnimator extends DefaultItemAnimator {

    public DashboardAnimator() {
        setAddDuration(500);
        setMoveDuration(500);
        setSupportsChangeAnimations(false);
    }

    @Override
    public void onAnimationStarted(RecyclerView.ViewHolder holder) {
        // Holders for which getItemViewType() is 0 are finished right away
        if (holder.getItemViewType() == 0) {
            endAnimation(holder);
            return;
        }
        super.onAnimationStarted(holder);
    }
}
