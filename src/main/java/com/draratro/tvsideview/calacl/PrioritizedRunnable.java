/*
 * Runnable ordered by an int priority, so a priority queue takes higher values first. For
 * priorities 5 and 1, the priority-5 task's compareTo gives 1 - 5 = -4, placing it ahead.
 */
package com.draratro.tvsideview.calacl;

abstract class PrioritizedRunnable implements Runnable, Comparable {
    private final int priority;

    PrioritizedRunnable(int priority) {
        this.priority = priority;
    }

    @Override
    public int compareTo(Object o) {
        return comparePriority((PrioritizedRunnable) o);
    }

    @SuppressWarnings("WeakerAccess")
    public int comparePriority(PrioritizedRunnable o) {
        return o.priority - priority;
    }
}
