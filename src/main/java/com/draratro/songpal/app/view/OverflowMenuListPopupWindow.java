/*
 * Builds a modal drop-down ListPopupWindow that lists menu items through OverflowMenuListAdapter
 * and passes a chosen item to the activity's onOptionsItemSelected. All constructors are private,
 * so the static show method is the only way to get an instance. It sorts the items, wires up the
 * adapter and click handling, sets the content width to the widest row and places the popup
 * relative to the anchor. It returns the popup configured but not yet displayed, so
 * ListPopupWindow.show still has to be called on it.
 */
package com.draratro.songpal.app.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import com.draratro.songpal.R;

import java.util.Collections;
import java.util.List;

/**
 * PopupWindow to shows context menu with list.
 */
public class OverflowMenuListPopupWindow extends ListPopupWindow {
    private OverflowMenuListPopupWindow(final Context context) {
        this(context, null, android.R.attr.listPopupWindowStyle);
    }

    private OverflowMenuListPopupWindow(final Context context,
                               final AttributeSet attrs) {
        this(context, attrs, android.R.attr.listPopupWindowStyle);
    }

    private OverflowMenuListPopupWindow(final Context context, final AttributeSet attrs,
                                       final int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    private OverflowMenuListPopupWindow(final Context context, final AttributeSet attrs, final int defStyleAttr,
                                        final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Measures every row with unspecified specs so each reports its natural width, keeps the
     * widest and caps it at overflow_menu_max_width. For example, rows of 180, 240 and 210 px with
     * a 220 px cap give 220, and an empty adapter gives 0. One FrameLayout, made at the first row,
     * is the parent for every row, and each returned view is passed back as convertView for the
     * next row.
     */
    private static int measureContentWidth(ListAdapter adapter, Context context) {
        // Menu width is capped at this value.
        int maxWidth = (int) context.getResources().getDimension(R.dimen.overflow_menu_max_width);

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        int width = 0;
        int itemType = 0;
        View itemView = null;
        FrameLayout tempParent = null;

        final int count = adapter.getCount();

        for (int i = 0; i < count; i++) {
            final int positionType = adapter.getItemViewType(i);
            if (positionType != itemType) {
                itemType = positionType;
            }

            if (tempParent == null) {
                tempParent = new FrameLayout(context);
            }

            itemView = adapter.getView(i, itemView, tempParent);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);

            final int itemWidth = itemView.getMeasuredWidth();

            if (itemWidth > width) {
                width = itemWidth;
            }

        }
        if (width > maxWidth) {
            width = maxWidth;
        }

        return width;
    }

    public static OverflowMenuListPopupWindow show(Activity activity, View anchor, List<MenuItem> menuItems) {

        // Sorts in place, so the caller's list is reordered and the adapter then reads that same
        // list object.
        Collections.sort(menuItems, (lhs, rhs) -> {
            if (lhs.getOrder() < rhs.getOrder()) {
                return -1;
            }

            return 0;
        });

        OverflowMenuListPopupWindow popup = new OverflowMenuListPopupWindow(activity);
        popup.setDropDownGravity(Gravity.END);
        popup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);

        OverflowMenuListAdapter adapter = new OverflowMenuListAdapter(activity, menuItems);

        popup.setAdapter(adapter);
        popup.setOnItemClickListener((parent, view, position, id) -> {
                        // The chosen item is handled as if it came from the activity's options
                        // menu, then the popup closes.
                        activity.onOptionsItemSelected(adapter.getItem(position));
                        popup.dismiss();
                    });

        popup.setAnchorView(anchor);
        popup.setContentWidth(measureContentWidth(adapter, activity));

        // Offsets are fixed at this call. The vertical one uses the anchor's current height, which
        // is 0 before the anchor is laid out, and in that case the popup opens below the anchor
        // rather than over it.
        int horizontalOffset = (int)activity.getResources().getDimension(R.dimen.overflow_menu_horizontal_offset);

        // Place the menu over the anchor view.
        popup.setVerticalOffset(-anchor.getHeight());
        popup.setHorizontalOffset(horizontalOffset);
        // A modal popup receives all touch and key input while it is shown.
        popup.setModal(true);

        return popup;
    }
}
