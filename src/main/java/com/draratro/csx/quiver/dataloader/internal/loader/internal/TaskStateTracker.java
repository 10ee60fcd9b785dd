/*
 * Keeps a task's states as an append-only history guarded by the object's monitor. The last entry
 * is the current state, and READY is returned while the history is empty. Callers can query the
 * current state, whether a state ever occurred, or whether the history holds an exact set of
 * states.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A simple task state tracker.
 */
public class TaskStateTracker {

    private final List<TaskState> states = new ArrayList<>();

    public synchronized TaskState currentState() {
        if (states.isEmpty()) {
            return TaskState.READY;
        }
        return states.get(states.size() - 1);
    }

    public synchronized boolean hasState(TaskState state) {
        return states.contains(state);
    }

    /**
     * Only the current state is compared, so pushStateIfNot(RUNNING, CANCELLED) refuses once the
     * task is cancelled. Because the method is synchronized, the check and the push are atomic.
     */
    public synchronized boolean pushStateIfNot(TaskState stateToSet, TaskState unacceptableState) {
        if (unacceptableState != currentState()) {
            pushState(stateToSet);
            return true;
        }
        return false;
    }

    /**
     * Order is ignored: [QUEUED, RUNNING] matches [RUNNING, QUEUED], but [QUEUED, QUEUED] does
     * not, because RUNNING is missing.
     */
    public synchronized boolean hasExactStates(Collection<TaskState> otherStates) {
        return  states.size() == otherStates.size() && states.containsAll(otherStates);
    }

    public synchronized void pushState(TaskState state) {
        states.add(state);
    }
}
