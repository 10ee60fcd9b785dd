package com.draratro.csx.quiver.analytics.internal;

/**
 * Names the log tag of the analytics background tasks.
 */
final class TaskLogTag {
    private TaskLogTag() {
    }
}
