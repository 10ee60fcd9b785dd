/*
 * Receives callbacks when a view is hidden and when it is shown again.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action;

public interface ViewLifecycleListener {
    void onHide();

    void onShow();
}
