/*
 * Runs a subclass's doWork on one worker thread that sleeps between rounds and is woken by resume.
 * The thread is created on the first resume call; each resume sets dirty, clears suspended and
 * notifies, and run repeats doWork while dirty keeps being set, then suspends and waits. close
 * sets closed and wakes the thread so it leaves the loop and calls doWork one final time.
 */
package com.draratro.scalar.lib.log.logcollector;

import com.draratro.scalar.lib.log.util.ShowDebugLog;

public abstract class ThreadManager implements Runnable {
    private boolean closed = false;
    private boolean suspended = false;
    private boolean started = false;
    private String threadName = null;
    /**
     * Set by resume and cleared just before each doWork, so a resume arriving during doWork forces
     * another round instead of a suspend.
     */
    private boolean dirty;

    public ThreadManager(String name) {
        threadName = name;
        dirty = false;
    }

    public abstract void doWork();

    protected Thread thread;

    private void startThread() {
        thread = new Thread(this, threadName);
        thread.start();
        started = true;
    }

    private void suspend() {
        ShowDebugLog.logDebug("LOG", "ThreadManager::suspend "
                + "Thread " + threadName + " suspend");
        suspended = true;
    }

    /**
     * end thread
     */
    public void close() {
        ShowDebugLog.logDebug("LOG", "ThreadManager::close "
                + "Thread " + threadName + " close");
        closed = true;
        // Wakes a suspended thread, or starts it if it never ran, so it can see closed and finish.
        resume();
    }

    /**
     * @return whether the instance is closed
     */
    public boolean isClosed() {
        return closed;
    }

    /*
     * resume thread and mark it dirty
     */
    protected synchronized void resume() {
        if (!started) {
            ShowDebugLog.logDebug("LOG", "ThreadManager::resume "
                    + "Thread " + threadName + " started");
            startThread();
        }

        ShowDebugLog.logDebug("LOG", "ThreadManager::resume "
                + "Thread " + threadName + " resume");
        dirty = true;
        suspended = false;
        notifyAll();
    }

    @Override
    public void run() {
        try {
            while (!closed) {
                synchronized (this) {
                    while (suspended) {
                        wait();
                    }
                }

                ShowDebugLog.logDebug("LOG", "ThreadManager::run "
                        + "Thread " + threadName + " run");

                dirty = false;
                doWork();

                synchronized (this) {
                    // Tested under the same lock that resume holds, so a wakeup cannot slip in
                    // between this check and suspend.
                    if (dirty) {
                        continue;
                    }

                    suspend();
                }
            }
            // Runs once more after close so work requested before closing is still done.
            doWork();
            ShowDebugLog.logDebug("LOG", "ThreadManager::run "
                    + "Thread " + threadName + " final job");
        } catch (InterruptedException e) {
            ShowDebugLog.logException(e);
        }
    }

}
