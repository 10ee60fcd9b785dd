package com.draratro.songpal.app.view.functions.functionlist.adapter;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Change animations are off, so an item rebound in place just redraws without a cross-fade.
 */
public class DashboardAnimator extends DefaultItemAnimator {

    public DashboardAnimator() {
        y(500);
        A(500);
        setSupportsChangeAnimations(false);
    }

    @Override
    public void u(RecyclerView.ViewHolder holder) {
        // Holders for which o() is 0 are finished right away
        if (holder.o() == 0) {
            k(holder);
            return;
        }
        super.u(holder);
    }
}
