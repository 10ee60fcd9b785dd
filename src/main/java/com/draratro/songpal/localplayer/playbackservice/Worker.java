/*
 * Runs queued requests one at a time on its own thread until the queue's take() returns null. The
 * busy flag is written and read under the worker's monitor, so isBusy() on another thread sees
 * whether a request is executing.
 */
package com.draratro.songpal.localplayer.playbackservice;

import com.draratro.songpal.util.SpLog;

class Worker extends Thread {
    private Request<?> currentRequest = null;
    private boolean busy = false;
    private RequestQueue queue;

    Worker(RequestQueue queue) {
        this.queue = queue;
    }

    boolean isBusy() {
        boolean currentlyBusy;
        synchronized (this) {
            currentlyBusy = this.busy;
        }
        return currentlyBusy;
    }

    @Override
    public void run() {
        while (true) {
            Request<?> request = this.queue.take();
            // A null request is the signal to stop, and the thread ends here.
            if (request == null) {
                SpLog.debug("Worker", "quit");
                return;
            }
            synchronized (this) {
                this.currentRequest = request;
                this.busy = true;
            }
            // Runs outside the lock, so isBusy() can answer while a long request executes.
            request.execute();
            synchronized (this) {
                this.currentRequest = null;
                this.busy = false;
            }
        }
    }
}
