package com.draratro.songpal.localplayer.playbackservice;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * FIFO of requests consumed by the Worker.
 */
class RequestQueue {
    private LinkedBlockingQueue<Request<?>> requests;
    private boolean stopped;
    private Worker worker;

    RequestQueue() {
        super();
        this.requests = new LinkedBlockingQueue<Request<?>>();
        this.stopped = false;
        this.worker = new Worker(this);
    }

    void removeByType(Class<?> type) {
        Iterator<Request<?>> iterator = this.requests.iterator();
        while(true) {
            if(!iterator.hasNext()) {
                return;
            }
            // Exact class match; subclasses of the type are kept.
            if(iterator.next().getClass() == type) {
                iterator.remove();
            }
        }
    }

    void add(Request<?> request) {
        // After stop, requests are dropped silently until start is called again.
        if(this.stopped) {
            return;
        }

        this.requests.add(request);
    }

    void start() {
        this.stopped = false;
        this.worker.start();
    }

    void stop() {
        this.stopped = true;
        // Waits in 10 ms steps for the request in progress to finish before interrupting the
        // worker blocked in take.
        while(this.worker.isBusy()) {
            try {
                Thread.sleep(10);
            }
            catch(InterruptedException e) {
            }
        }

        this.worker.interrupt();
        // A request the worker took just before it was marked busy still runs: the worker is
        // interrupted again outside a request until it ends, so that such a request's result is
        // posted before the service clears its handler.
        while(this.worker.isAlive()) {
            try {
                this.worker.join(10);
            }
            catch(InterruptedException e) {
            }
            if(!this.worker.isBusy()) {
                this.worker.interrupt();
            }
        }
    }

    Request<?> take() {
        try {
            // Returns null when interrupted, so callers must handle null.
            return this.requests.take();
        }
        catch(InterruptedException e) {
        }

        return null;
    }
}
