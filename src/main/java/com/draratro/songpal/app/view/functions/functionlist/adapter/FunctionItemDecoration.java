/*
 * Adds spacing around the function grid items. Each item except the first adapter item gets top
 * padding, and the horizontal padding is split so every column ends up the same width.
 */
package com.draratro.songpal.app.view.functions.functionlist.adapter;

import android.content.res.Resources;
import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.player.Utils;

public class FunctionItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final Resources resources = view.getResources();
        final int padding = resources.getDimensionPixelSize(R.dimen.functions_grid_padding);
        // Adapter item 0 maps to -1 here, and a view with no adapter position maps below -1;
        // neither gets offsets.
        final int position = parent.getChildAdapterPosition(view) - 1; //position starts from -1

        final boolean isTab = Utils.isTablet();
        final boolean isLandscape = view.getContext().getResources().getBoolean(R.bool.isLandscape);

        // The column count must match the grid's span count, or the split below leaves uneven
        // gaps.
        final int spanCount;
        if (isTab) {
            spanCount = 3;
        } else if (isLandscape) {
            spanCount = 2;
        } else {
            spanCount = 4;
        }

        if (position >= 0) {
            outRect.top = padding;
            // Spread the horizontal padding evenly over the columns
            int left = (position % spanCount) * padding / spanCount;
            // Integer maths, padding 16 and spanCount 4: column 0 gets left 0 and right 12, column
            // 1 gets left 4 and right 8, column 3 gets left 12 and right 0. Each column's total is
            // 12, and each gap between neighbours adds up to 16.
            int right = padding - (position % spanCount + 1) * padding / spanCount;
            outRect.left = left;
            outRect.right = right;
        }
    }
}
