/*
 * Screens that report whether grouping progress is visible and react to its dismissal.
 */
package com.draratro.songpal.app.view.functions.group;

public interface GroupingProgressScreen {
    boolean isProgressShowing();

    void onProgressDismissed();
}
