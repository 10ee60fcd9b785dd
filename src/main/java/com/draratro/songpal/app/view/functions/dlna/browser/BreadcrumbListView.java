/*
 * Shows a horizontal, scrollable row of breadcrumb labels built from BrowseItem objects and
 * reports taps on every entry except the last. The constructor adds a single LinearLayout
 * container. setItemList copies the given list, rebuilds one inflated row per item inside that
 * container and then scrolls to the right end. Taps go to the listener set with
 * setOnItemTapListener, which receives the position and the item from the copied list.
 */
package com.draratro.songpal.app.view.functions.dlna.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.songpal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Breadcrumb list shown in a HorizontalScrollView.
 */
public class BreadcrumbListView extends HorizontalScrollView {
    private LinearLayout container = null;
    private OnItemTapListener itemTapListener;
    /**
     * A private copy, so later changes to the caller's list cannot shift the indices captured by
     * the tap handlers.
     */
    private List<BrowseItem> items = new ArrayList<>();

    public BreadcrumbListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContainer();
    }

    /**
     * The arrow text is always set; showArrow only decides whether it is visible. INVISIBLE keeps
     * the arrow's space in the row.
     */
    private View createItemView(BrowseItem item, boolean showArrow) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.browser_breadcrumb_row, this, false);

        TextView text = (TextView) view.findViewById(R.id.breadcrumb_arrow);
        text.setText(">");

        View deviceNameView = view.findViewById(R.id.breadcrumb_label);
        if (deviceNameView instanceof TextView) {
            ((TextView) deviceNameView).setText(item.label);
        }

        if (!showArrow) {
            View arrowView = view.findViewById(R.id.breadcrumb_arrow);
            arrowView.setVisibility(INVISIBLE);
        }

        return view;
    }

    private void initContainer() {
        // HorizontalScrollView hosts a single child, so every row is added to this container
        // rather than to the view itself.
        container = new LinearLayout(getContext());

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        container.setLayoutParams(params);

        this.addView(container);
        this.setHorizontalScrollBarEnabled(false);
    }

    /**
     * Set item list to display.
     *
     * @param items to display
     */
    public void setItemList(List<BrowseItem> items) {
        this.items = new ArrayList<>(items);
        container.removeAllViews();
        for (int i = 0; i < this.items.size(); i++) {
            View child;
            // Example: with three items, rows 0 and 1 get visible arrows and tap handlers, while
            // row 2 gets neither.
            if (i == this.items.size() - 1) {
                child = createItemView(this.items.get(i), false);
            } else {
                final int index = i;
                child = createItemView(this.items.get(i), true);
                child.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Called without a null check, so the listener must be set before any tap
                        // can happen.
                        itemTapListener.onItemTap(index, BreadcrumbListView.this.items.get(index));

                    }
                });
            }
            container.addView(child);
        }

        setSmoothScrollingEnabled(true);

        // scroll to the end one second later.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                fullScroll(View.FOCUS_RIGHT);
            }
        }, 1000);
    }

    /**
     * set item selected listener
     *
     * @param listener item selected listener
     */
    public void setOnItemTapListener(OnItemTapListener listener) {
        itemTapListener = listener;
    }

    /**
     * Item tap listener of this
     */
    public interface OnItemTapListener {
        /**
         * Item on tapped.
         *
         * @param position  Position in list
         * @param browseItem Tapped BrowseItem.
         */
        void onItemTap(int position, BrowseItem browseItem);
    }

}
