/*
 * Implemented by the log uploaders; receives a ready batch of logs.
 */
package com.draratro.csx.quiver.analytics.internal;

import java.util.List;

public interface LogBatchCallback {
    void onBatchReady(List logs);
}
