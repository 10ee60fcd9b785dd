package com.draratro.songpal.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A provider of thread which is used by foundation library.<br>
 * <p>
 * This class provide access to shared thread pools of three priorities and to a shared scheduling thread.
 * <ol>
 *     <li>Normal Pool<br>
 *     A cached pool of threads having normal priority. Idle threads are terminated after 60 seconds.
 *     </li>
 *     <li>Priority Pool<br>
 *     A cached pool of threads where thread priority is set as 7.
 *     </li>
 *     <li>Background Pool<br>
 *     A fixed-size pool of threads where thread priority is set as 3.
 *     </li>
 * </ol>
 * 
 * <p>
 * A priority thread pool and a shared thread pool are not kept the direct reference within the class which use it.<br>
 */
public final class ThreadProvider {

    /** Tag */
    private static final String tag = ThreadProvider.class.getSimpleName();

    /**
     * Priority.
     */
    public enum Priority {
        /**
         * High priority.
         */
        HIGH,
        /**
         * Normal priority. This is DEFAULT.
         */
        NORMAL,
        /**
         * Low priority.
         */
        LOW,
    };

    /** ThreadProvider instance */
    private static ThreadProvider instance;

    /**
     * Serialises hand-off of tasks to the pools; it is held only while submitting, never while
     * tasks run.
     */
    final private ReentrantLock lock = new ReentrantLock();

    /**
     * A single shared thread for scheduling. <br>
     * In order to execute processing after certain time passes, it is scheduled and processed in this thread.<br>
     * We do not recommend to use this thread for the purposes of other processing.
     */
    final private ScheduledExecutorService scheduledPool;

    /** pool for low priority tasks. */
    final private ExecutorService backgroundPool;
    /** pool for normal priority tasks. */
    final private ExecutorService normalPool;
    /** pool for high priority tasks. */
    final private ExecutorService priorityPool;

    /**
     * initialize shared thread pools.
     * @param backgroundThreadCount fixed thread count of low-priority thread pool.
     */
    private ThreadProvider(final int backgroundThreadCount) {
        /** Low priority - Fixed thread count */
        backgroundPool = Executors.newFixedThreadPool(backgroundThreadCount,
                new ThreadFactory() {
                    // Names threads TP-BackgroundFixed-0, -1 and so on, in creation order.
                    private int counter = 0;
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r);
                        // 3 is below Thread.NORM_PRIORITY (5); the priority pool uses 7, above it.
                        thread.setPriority(3);
                        StringBuilder name = new StringBuilder();
                        name.append("TP-BackgroundFixed-").append(counter++);
                        thread.setName(name.toString());

                        return thread;
                    }
                });

        /** Normal priority. Cached thread */
        normalPool= Executors.newCachedThreadPool(new ThreadFactory() {
            private int counter = 0;
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                StringBuilder name = new StringBuilder();
                name.append("TP-NormalCached-").append(counter++);
                thread.setName(name.toString());

                return thread;
            }
        });

        /** High priority. Cached thread */
        priorityPool= Executors.newCachedThreadPool(new ThreadFactory() {
            private int counter = 0;
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setPriority(7);
                StringBuilder name = new StringBuilder();
                name.append("TP-PriorityCached-").append(counter++);
                thread.setName(name.toString());

                return thread;
            }
        });

        // There is only one thread, so a long task delays every other scheduled task. Replacement
        // threads reuse the same fixed name.
        scheduledPool= Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                StringBuilder name = new StringBuilder();
                name.append("TP-SharedSingle");
                thread.setName(name.toString());

                return thread;
            }
        });
    }

    /**
     * Obtain the normal priority thread pool of the SDK
     *
     * @return normal priority thread pool
     */
    public static ExecutorService getNormalExecutor() {
        return getExecutor(Priority.NORMAL);
    }

    /**
     * Obtain the thread pool of SDK by the priority.
     *
     * @param priority priority
     * @return thread pool by the priority specified
     */
    public static ExecutorService getExecutor(final Priority priority) {

        final ExecutorService executor;

        ThreadProvider tp = getInstance();
        if (tp != null)
        {
            switch (priority) {
                case NORMAL:
                    executor = tp.normalPool; break;
                case LOW:
                    executor = tp.backgroundPool; break;
                case HIGH:
                    executor = tp.priorityPool; break;
                default:
                    // Reached only for a Priority constant added without a case here. A null
                    // priority throws NullPointerException at the switch, since this method does
                    // not check arguments.
                    throw new UnsupportedOperationException("Not implemented");
            }
        }
        else
        {
            // Before init each call gets a fresh executor that is not shared with other callers,
            // so tasks on it are not pooled.
            SpLog.warn(tag, "Fallback to new SingleThreadExecutor");
            executor = Executors.newSingleThreadExecutor();
        }

        return executor;
    }

    /**
     * Send a request to execute a value returning task to the pool.
     * @param priority priority.
     * @param task task to execute.
     * @param <V> Type of return value from the task.
     * @return Return the Future that will return the result value of the task.
     */
    public static <V> Future<V> submit(final Priority priority, final Callable<V> task) {
        // UnsupportedOperationException from the default case is not caught, but the finally block
        // still releases the lock.
        ArgsCheck.notNull(priority, task);

        Future<V> future;

        ThreadProvider tp = getInstance();
        if (tp != null)
        {
            try {
                tp.lock.lock();
                switch (priority) {
                    case NORMAL:
                        future = tp.normalPool.submit(task); break;
                    case LOW:
                        future = tp.backgroundPool.submit(task); break;
                    case HIGH:
                        future = tp.priorityPool.submit(task); break;
                    default:
                        throw new UnsupportedOperationException("Not implemented");
                }
            }
            catch (RejectedExecutionException e) {

                // never submit.
                future = new CancelledFuture<V>();
            }
            finally {
                tp.lock.unlock();
            }
        }
        else
        {
            // Before init the task is never run.
            future = new CancelledFuture<V>();
        }

        return future;
    }

    /**
     * Send a request to execute a value returning task to the normal priority pool.
     * @param task callable task.
     * @param <V> Type of return value from the task.
     * @return Return the Future that will return the result value of the task.
     */
    public static <V> Future<V> submit(final Callable<V> task) {
        return submit(Priority.NORMAL, task);
    }

    /**
     * Send a request to execute a task without result to the normal priority pool.
     * @param task runnable task.
     * @return Return the Future that completes when the task has run.
     */
    public static Future<?> submit(final Runnable task) {
        return submit(Priority.NORMAL, Executors.callable(task));
    }

    /**
     * Initialize thread pools.
     * @param backgroundThreadCount fixed thread count of low-priority thread pool.
     */
    public synchronized static void init(final int backgroundThreadCount) {
        SpLog.debug(tag, "init");
        ArgsCheck.notNull(backgroundThreadCount);
        // Only the first call creates the pools; later calls are ignored even with a different
        // count. A count of zero or less makes newFixedThreadPool throw IllegalArgumentException,
        // leaving instance null.
        if (instance == null) {
            instance = new ThreadProvider(backgroundThreadCount);
        }
    }

    /**
     * Send the runnable to the pool of shared threads having the priority specified.
     *
     * @param runnable Runnable that becomes the object executed in the shared thread pool.
     * @param priority priority
     *
     * @return true: Stored in the pool / false: Not stored in the pool. (After shutdown (), this method returns false.)
     */
    public static boolean execute(
            final Priority priority, final Runnable runnable) {
        ArgsCheck.notNull(priority, runnable);
        ThreadProvider tp = getInstance();
        boolean result = true;
        if (tp != null)
        {
            try {
                tp.lock.lock();
                switch (priority) {
                    case NORMAL:
                        tp.normalPool.execute(runnable); break;
                    case LOW:
                        tp.backgroundPool.execute(runnable); break;
                    case HIGH:
                        tp.priorityPool.execute(runnable); break;
                    default:
                        throw new UnsupportedOperationException("Not implemented");
                }
            }
            catch (RejectedExecutionException e) {
                result = false;
            }
            finally {
                tp.lock.unlock();
            }
        }
        else
        {
            // Before init nothing is queued, matching the rejected case.
            result = false;
        }

        return result;
    }

    /**
     * Send the runnable to the pool of shared threads having the normal priority.
     *
     * @param runnable Runnable that becomes the object executed in the shared thread pool.
     *
     * @return true: Stored in the pool / false: Not stored in the pool. (After shutdown (), this method returns false.)
     */
    public static boolean execute(final Runnable runnable) {
        return execute(Priority.NORMAL, runnable);
    }

    /**
     * Get the shared thread for scheduling.<br>
     * In order to execute processing after certain time passes, it is scheduled and processed in this thread.<br>
     * We do not recommend to use this thread for the purposes of other processing.
     *
     * @return A single shared thread for scheduling. (**** It is assumed that ThreadProvider.instance is not null ****)
     */
    public static ScheduledExecutorService getScheduledExecutor() {
        // Throws NullPointerException if init has not been called, unlike the other accessors,
        // which fall back.
        return getInstance().scheduledPool;
    }

    private static ThreadProvider getInstance() {
        return instance;
    }
}
