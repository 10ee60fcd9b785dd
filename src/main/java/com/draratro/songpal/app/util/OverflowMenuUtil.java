/*
 * Keeps the overflow item list that an activity exposes through OverflowMenuHandler. Any activity
 * that does not implement the interface, including null, is ignored.
 */
package com.draratro.songpal.app.util;

import android.app.Activity;
import android.view.MenuItem;

import java.util.List;

/**
 * OverflowMenuHandler を実装した Activity が保持するメニュー項目のリストに
 * 項目を登録・削除する。
 */
public final class OverflowMenuUtil {
    /**
     * Items are added at most once, with duplicates detected by the list's equality check. The
     * list returned by the activity is changed in place.
     */
    public static void addOverflowItem(Activity activity, MenuItem item) {
        if (!isOverflowHandler(activity)) {
            return;
        }

        final List<MenuItem> overflowItems = ((OverflowMenuHandler) activity).getOverflowItems();
        if (overflowItems.contains(item)) {
            return;
        }
        overflowItems.add(item);
    }

    private static boolean isOverflowHandler(Activity activity) {
        return activity instanceof OverflowMenuHandler;
    }

    /**
     * Removes the first matching item. Nothing happens if the item is absent.
     */
    public static void removeOverflowItem(Activity activity, MenuItem item) {
        if (!isOverflowHandler(activity)) {
            return;
        }

        final List<MenuItem> overflowItems = ((OverflowMenuHandler) activity).getOverflowItems();
        overflowItems.remove(item);
    }

    /**
     * Implementations must return a mutable list, because both helpers change it directly.
     */
    public interface OverflowMenuHandler {
        List<MenuItem> getOverflowItems();
    }
}
