/*
 * Runs caller tasks against a shared enclave proxy only while it is initialized, and runs
 * initialization and release one at a time on a single lifecycle thread. A fair lock guards the
 * state, proxy and listener. Tasks wait in runWhenReady on stateChanged until initialize succeeds,
 * then each holds one semaphore permit while it runs. initialize and release take every permit, so
 * they start only after running tasks finish and they hold back new tasks until they end. Tasks go
 * either to one immediate thread or to a fixed pool whose queue orders them by priority.
 */
package com.draratro.tvsideview.calacl;

import android.content.Context;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

abstract class EnclaveAclBase {
    private static final String TAG = EnclaveAclBase.class.getSimpleName();
    /**
     * 入力可能なタスクの数
     */
    private final static int MAX_TASKS = 256;
    /**
     * Fair, so threads waiting for the lock get it in arrival order.
     */
    private final ReentrantLock lock = new ReentrantLock(true);
    private final Condition stateChanged = lock.newCondition();
    /**
     * Moves RELEASED to INITIALIZING to INITIALIZED to RELEASING and back to RELEASED; a failed
     * initialize returns straight to RELEASED. It is written only under the lock.
     */
    private EnclaveState state = EnclaveState.RELEASED;
    /**
     * Volatile because getProxy reads it without taking the lock.
     */
    private volatile EnclaveProxy proxy;
    private LifeCycleListener listener;
    private final Context context;
    private final BlockingQueue<Runnable> taskQueue;
    private final ExecutorService taskExecutor = Executors.newSingleThreadExecutor();
    /**
     * A single thread, so initialize and release calls run one after another in call order and
     * never overlap.
     */
    private final ExecutorService lifecycleExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setName("calacl-lifecycle");
            return t;
        }
    });
    private final ExecutorService workerExecutor;
    /**
     * One permit for each worker thread plus one for taskExecutor's thread; for example,
     * numThreads 2 gives 3 permits.
     */
    private final int permits;
    private final Semaphore semaphore;

    /**
     * With numThreads 0 no worker pool is made and workerExecutor stays null, so runTask and
     * runTaskWithPriority require numThreads greater than 0.
     */
    EnclaveAclBase(Context context, int numThreads) {
        noop();
        if (numThreads < 0) {
            throw new IllegalArgumentException("numThreads must be 0 or positive");
        }
        // This is workerExecutor's work queue, so queued PrioritizedRunnables come out in
        // compareTo order. A PriorityBlockingQueue is unbounded, and MAX_TASKS is only its
        // starting capacity.
        taskQueue = new PriorityBlockingQueue<>(MAX_TASKS);
        permits = numThreads + 1;
        workerExecutor = numThreads != 0 ? new ThreadPoolExecutor(numThreads, numThreads, 0L, TimeUnit.MILLISECONDS, taskQueue, new ThreadFactory() {
            private int count = 0;

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r);
                t.setName("calacl-tasks-" + count++);
                return t;
            }
        }) : null;
        semaphore = new Semaphore(permits, true);
        this.context = context;
    }

    /**
     * The permit is taken while the lock is still held and is returned in finally, even when the
     * task throws. An interrupt during either wait is only logged, and the task is then skipped.
     */
    private void runWhenReady(EnclaveTask task) {
        try {
            lock.lock();
            try {
                if (state != EnclaveState.INITIALIZED) {
                    Logger.logVerbose(TAG, "task: wait condition");
                    // await gives up the lock while it waits. Only the signalAll at the end of a
                    // successful initialize wakes it.
                    stateChanged.await();
                    Logger.logVerbose(TAG, "task: condition resolved");
                }
                semaphore.acquire();
            } finally {
                lock.unlock();
            }
            try {
                task.run();
            } finally {
                semaphore.release();
            }
        } catch (InterruptedException e) {
            Logger.logError(TAG, e);
        }
    }

    private void noop() {}

    /**
     * Queued on the lifecycle thread, this acts only from INITIALIZED; in any other state it logs
     * and returns. It notifies the listener, waits for every permit so that no task is mid-run,
     * drops queued worker tasks, releases the proxy, sets RELEASED and returns the permits.
     */
    public void release() {
        lifecycleExecutor.execute(new Runnable() {
            public void run() {
                lock.lock();
                try {
                    switch (state) {
                        case INITIALIZED: {
                            state = EnclaveState.RELEASING;
                            if (listener != null) {
                                listener.onReleasing();
                            }
                            try {
                                Logger.logVerbose(TAG, "release: acquiring semaphore");
                                // The lock stays held during this wait. Running tasks return their
                                // permits without taking the lock, so they can still finish.
                                semaphore.acquire(permits);
                                Logger.logVerbose(TAG, "release: acquired semaphore");
                            } catch (InterruptedException e) {
                                Logger.logError(TAG, e);
                            }
                            break;
                        }
                        default:
                            Logger.logInfo(TAG, "release return: " + state);
                            return;
                    }
                } finally {
                    lock.unlock();
                }
                // Clears only tasks still waiting in the worker pool's queue; tasks queued on
                // taskExecutor stay and will wait for the next initialize.
                taskQueue.clear();
                Initializer.getInstance().releaseProxy(proxy);
                lock.lock();
                try {
                    proxy = null;
                    state = EnclaveState.RELEASED;
                } finally {
                    lock.unlock();
                }
                Logger.logVerbose(TAG, "release: releasing semaphore");
                // Permits are returned only after the state is RELEASED, so tasks that get in
                // afterwards see that state and wait.
                semaphore.release(permits);
                Logger.logVerbose(TAG, "release: released semaphore");
            }
        });
    }

    /**
     * Tasks run one at a time in submission order on taskExecutor's own thread, bypassing the
     * priority queue.
     */
    public void runTaskImmediately(final EnclaveTask task) {
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                runWhenReady(task);
            }
        });
    }

    public void runTask(EnclaveTask task) {
        runTaskWithPriority(task, 0);
    }

    /**
     * Among tasks waiting in taskQueue, the one with the higher priority is taken first.
     */
    public void runTaskWithPriority(final EnclaveTask task, final int priority) {
        workerExecutor.execute(new PrioritizedRunnable(priority) {
            @Override
            public void run() {
                runWhenReady(task);
            }
        });
    }

    /**
     * Acts only from RELEASED. It takes every permit and builds the proxy without holding the
     * lock. On success it publishes the proxy, sets INITIALIZED, notifies the listener and wakes
     * waiting tasks. On a StateTransitionException it goes back to RELEASED, and waiting tasks
     * keep waiting. The permits are returned in both cases.
     */
    public void initialize(final InitConfig config) {
        lifecycleExecutor.execute(new Runnable() {
            @Override
            public void run() {
                lock.lock();
                try {
                    switch (state) {
                        case RELEASED: {
                            state = EnclaveState.INITIALIZING;
                            try {
                                Logger.logVerbose(TAG, "initialize: acquiring semaphore");
                                semaphore.acquire(permits);
                                Logger.logVerbose(TAG, "initialize: acquired semaphore");
                            } catch (InterruptedException e) {
                                Logger.logError(TAG, e);
                            }
                            break;
                        }
                        default:
                            Logger.logInfo(TAG, "initialize return: " + state);
                            return;
                    }
                } finally {
                    lock.unlock();
                }

                try {
                    // The lock is not held during this possibly slow creation. The state stays
                    // INITIALIZING, so tasks that take the lock meanwhile go on waiting.
                    final EnclaveProxy p = Initializer.getInstance().createProxy(context, config);
                    lock.lock();
                    try {
                        EnclaveAclBase.this.proxy = p;
                        state = EnclaveState.INITIALIZED;
                        if (listener != null) {
                            listener.onInitialized(proxy.getWrapper());
                        }
                        stateChanged.signalAll();
                    } finally {
                        lock.unlock();
                    }
                } catch (StateTransitionException e) {
                    Logger.logError(TAG, e);
                    lock.lock();
                    try {
                        state = EnclaveState.RELEASED;
                    } finally {
                        lock.unlock();
                    }
                }

                Logger.logVerbose(TAG, "initialize: releasing semaphore");
                semaphore.release(permits);
                Logger.logVerbose(TAG, "initialize: released semaphore");
            }
        });
    }

    /**
     * Replaces any earlier listener. If the proxy is already initialized, the new listener gets
     * onInitialized at once, on the caller's thread and under the lock.
     */
    public void setLifeCycleListener(LifeCycleListener l) {
        lock.lock();
        try {
            listener = l;
            if (state == EnclaveState.INITIALIZED) {
                l.onInitialized(proxy.getWrapper());
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Read without the lock. It is null before the first successful initialize and again after a
     * release completes.
     */
    EnclaveProxy getProxy() {
        return proxy;
    }
}
