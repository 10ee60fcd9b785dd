/*
 * Keeps pending HttpRequestTask objects in a synchronized list, so tasks added on one thread can
 * be removed from another; each task removes itself once it has reported its result.
 */
package com.draratro.csx.bda.optingmanager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reference of http request task is held by this class.
 */
class HttpRequestTaskReference {

    private final List<HttpRequestTask> tasks = Collections.synchronizedList(new ArrayList<HttpRequestTask>());

    public HttpRequestTaskReference() {}

    public boolean remove(HttpRequestTask task) {
        return tasks.remove(task);
    }

    /**
     * Returns null instead of throwing when the list is empty.
     */
    public HttpRequestTask removeFirst() {
        try {
            return tasks.remove(0);
        } catch (IndexOutOfBoundsException ex) {
            return null;
        }
    }

    public void add(HttpRequestTask task) {
        tasks.add(task);
    }
}
