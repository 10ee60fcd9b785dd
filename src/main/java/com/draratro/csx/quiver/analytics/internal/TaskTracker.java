/*
 * Counts the tasks between start and finish in a synchronized set; a task added twice counts once,
 * and removing an unknown one changes nothing.
 */
package com.draratro.csx.quiver.analytics.internal;

import java.util.HashSet;
import java.util.Set;

/**
 * The upload tasks started and not yet finished.
 */
public class TaskTracker {
    private final Set<Object> running = new HashSet<>();

    public synchronized void taskStarted(Object task) {
        running.add(task);
    }

    public synchronized void taskFinished(Object task) {
        running.remove(task);
    }

    public synchronized int getPendingCount() {
        return running.size();
    }
}
