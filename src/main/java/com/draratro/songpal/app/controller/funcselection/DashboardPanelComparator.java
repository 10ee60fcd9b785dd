/*
 * Orders dashboard panels by ascending DashboardPanelType priority, and puts null panels and
 * panels without a type after all others. Panels of equal priority are ordered by their source
 * order when both supply one, or by case-insensitive title when both are app shortcuts.
 */
package com.draratro.songpal.app.controller.funcselection;

import java.util.Comparator;

/**
 * Comparator class used to sort <b>DashboardPanel</b>s.
 * Panels are ordered by their panel type; panels of the same type are ordered
 * by their source order or, for app shortcuts, alphabetically by title.
 */
public class DashboardPanelComparator implements Comparator<DashboardPanel> {


    /**
     * Panels without a title text sort after titled ones, and two untitled panels compare as
     * equal.
     */
    private int compareTitles(AppShortcutDashboardPanel lhs,
                              AppShortcutDashboardPanel rhs) {
        if (lhs.getTitle() == null || lhs.getTitle().getText() == null) {
            return (rhs.getTitle() == null || rhs.getTitle().getText() == null) ? 0 : 1;
        }
        if (rhs.getTitle() == null || rhs.getTitle().getText() == null) {
            return -1;
        }
        return lhs.getTitle().getText().compareToIgnoreCase(rhs.getTitle().getText());
    }


    private int compareOrder(FunctionSourceOrder lhs, FunctionSourceOrder rhs) {
        // Ascending source order; for example, orders 2 and 5 give -3, so the panel with order 2
        // comes first.
        return lhs.getOrder() - rhs.getOrder();
    }


    @Override
    public int compare(DashboardPanel lhs, DashboardPanel rhs) {
        if (lhs == null || lhs.getPanelType() == null) {
            return 1;
        }

        if (rhs == null || rhs.getPanelType() == null) {
            return -1;
        }

        // A lower priority value sorts earlier.
        int diff = lhs.getPanelType().getPriority() - rhs.getPanelType().getPriority();

        if (diff == 0) {
            // subsort !
            if (lhs instanceof FunctionSourceOrder
                    && rhs instanceof FunctionSourceOrder) {

                return compareOrder((FunctionSourceOrder) lhs, (FunctionSourceOrder) rhs);
            } else if (lhs instanceof AppShortcutDashboardPanel
                    && rhs instanceof AppShortcutDashboardPanel) {

                return compareTitles((AppShortcutDashboardPanel) lhs, (AppShortcutDashboardPanel) rhs);
            }
        }

        // Equal-priority panels of mixed kinds return 0, so a stable sort such as Collections.sort
        // keeps their input order.
        return diff;
    }
}
