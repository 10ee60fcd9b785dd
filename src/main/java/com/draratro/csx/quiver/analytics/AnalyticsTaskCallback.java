package com.draratro.csx.quiver.analytics;

import com.draratro.csx.quiver.analytics.exception.AnalyticsException;

/**
 * Told when a background task of the analytics library ends.
 */
public interface AnalyticsTaskCallback {
    /**
     * @param e null on success, otherwise why the task failed
     */
    void onComplete(AnalyticsException e);
}
