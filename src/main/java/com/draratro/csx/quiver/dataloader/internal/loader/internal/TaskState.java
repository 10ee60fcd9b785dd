package com.draratro.csx.quiver.dataloader.internal.loader.internal;

/**
 * The states a task can be in during its lifecycle.
 *
 * @see TaskStateTracker
 */
public enum TaskState {
    /**
     * Also what the tracker reports before any state is pushed.
     */
    READY,

    QUEUED,

    RUNNING,

    CANCELLED,

    DONE
}
