package com.draratro.mexi.orb.client;

import java.util.Collection;

/**
 * The requests still waiting for their response, by request ID. The policy chooses the kind of
 * store (a HashMap, or a SparseArray on Android); callers synchronize on the store.
 */
public interface RequestIDStore<E> {

    /** Stores value under id; a repeated id replaces the previous value. */
    void append(int id, E value);

    void delete(int id);

    /** The value stored under id, or null. */
    E get(int id);

    void clear();

    Collection<E> values();
}
