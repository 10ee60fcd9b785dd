/*
 * One-shot latch: only the first tryAcquire call returns true, across all threads, and every later
 * call returns false.
 */
package com.draratro.mexi.orb.client;

class OneWaySwitch {
    private boolean available = true;

    synchronized boolean tryAcquire() {
        if (available) {
            available = false;
            return true;
        } else {
            return false;
        }
    }
}
