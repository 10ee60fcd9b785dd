package com.draratro.csx.quiver.dataloader.internal.loader.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reports the state changes for a loader task and its history.
 */
public class LoaderTaskStateHistory {
    /**
     * Append-only and keeps duplicates; the last entry is the current state. Every method locks
     * this instance, so reads and appends from different threads see a consistent list.
     */
    private final List<LoaderTaskState> states = new ArrayList<>();

    /**
     * Returns the current state.
     *
     * @return the current {@link LoaderTaskState}, or {@code READY}
     *      if there were no state changes.
     */
    public synchronized LoaderTaskState getCurrent() {
        if (states.isEmpty()) {
            return LoaderTaskState.READY;
        }
        return states.get(states.size() - 1);
    }

    /**
     * Appends a state to the list of history states.
     *
     * @param state a {@link LoaderTaskState}.
     */
    public synchronized void addState(LoaderTaskState state) {
        states.add(state);
    }

    /**
     * Appends a state to the list of history states, only if the current state differs from the compared one.
     *
     * @param state         a {@link LoaderTaskState} to append
     * @param stateToMatch  compared {@link LoaderTaskState}; nothing is appended if it is the current state
     * @return true if the state has been added, false otherwise
     */
    public synchronized boolean addStateIfDifferent(LoaderTaskState state, LoaderTaskState stateToMatch) {
        // Check and append run under one lock, so no other append can land between them. With
        // CANCELLED current, addStateIfDifferent(DONE, CANCELLED) appends nothing and returns
        // false.
        if (stateToMatch != getCurrent()) {
            states.add(state);
            return true;
        }
        return false;
    }

    /**
     * Returns whether the loader has been in the given state since its creation.
     *
     * @param state a {@link LoaderTaskState}.
     * @return {@code true} if the state was set, {@code false} otherwise.
     */
    public synchronized boolean hasState(LoaderTaskState state) {
        // An empty history gives false for READY, although getCurrent() returns READY.
        return states.contains(state);
    }

    /**
     * Returns whether the loader state history matches the one given in input.
     *
     * @param otherStates a list of {@link LoaderTaskState}s.
     * @return {@code true} if the state history matches, {@code false} otherwise.
     */
    public synchronized boolean matchesStates(Collection<LoaderTaskState> otherStates) {
        // Compares size and membership only, not order or counts. [QUEUED, RUNNING, RUNNING]
        // matches [RUNNING, QUEUED, QUEUED].
        return states.size() == otherStates.size() &&
                states.containsAll(otherStates);
    }
}
