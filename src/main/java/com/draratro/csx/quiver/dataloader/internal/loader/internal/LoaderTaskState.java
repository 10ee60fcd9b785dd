package com.draratro.csx.quiver.dataloader.internal.loader.internal;

/**
 * Defines the possible states for a DataLoader task.
 */
public enum LoaderTaskState {
    /**
     * Also what the history reports while no state has been added.
     */
    READY,
    QUEUED,
    RUNNING,
    CANCELLED,
    DONE
}
