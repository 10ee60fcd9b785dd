package com.draratro.songpal.app.j2objc.tandem;

import com.draratro.songpal.util.ThreadAbstraction;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

/**
 * Holder of the information of a Mc elements.
 * This component uses a different thread to update information, so this component can be thread unsafe for
 * a caller ( UI ) thread.
 */
public abstract class InformationHolder<T> {

    /**
     * threadSafeObservers are called on the updating thread for every update. uiObservers are
     * called on the UI thread with the latest value only.
     */
    private final Object threadSafeLock = new Object();
    private Set<WeakReference<InformationObserver<T>>> threadSafeObservers = new HashSet<>();
    private Set<WeakReference<InformationObserver<T>>> uiObservers = new HashSet<>();
    protected final ThreadAbstraction threadAbstraction;
    /**
     * Written only on the UI thread by publishInformation. getInformation reads it without a lock.
     */
    private T information;

    /**
     * 1.
     * This is the content to hold temporary.
     * Update to this depends on pendingTask.
     * pendingInformation must be set under pendingLock.
     */
    private T pendingInformation;

    /**
     * 2.
     * A Task will update the public information. This is the publisher, but updating pendingInformation fires the task.
     */
    private Runnable pendingTask;

    /**
     * Lock for 1.
     */
    private final Object pendingLock = new Object();

    protected InformationHolder(T tInformation, ThreadAbstraction threadAbstraction) {
        information = tInformation;
        this.threadAbstraction = threadAbstraction;
    }

    /**
     * Throws IllegalStateException unless called on the UI thread
     */
    private void assertOnUiThread() {
        checkThread("This method must be called on UI thread");
    }

    private void checkThread(String messageOnFailure) {
        if (!threadAbstraction.isUiThread()) {
            throw new IllegalStateException(messageOnFailure);
        }
    }

    /**
     * Create the task that applies pendingInformation
     */
    private Runnable createPendingTask() {
        return new Runnable() {
            @Override
            public void run() {
                applyPendingInformation();
            }
        };
    }

    /**
     * Take pendingInformation, clear it and publish it.
     */
    private void applyPendingInformation() {
        // Take and clear under the lock, then publish outside it. An update arriving during
        // notification starts a new pending cycle and posts the task again.
        T newInfo;
        synchronized (pendingLock) {
            newInfo = pendingInformation;
            if (newInfo == null) {
                throw new NullPointerException("assert: mPendingInformation must not be null here");
            }
            pendingInformation = null;
        }
        publishInformation(newInfo);
    }

    /**
     * Update information.
     */
    private void publishInformation(T newInfo) {
        assertOnUiThread();
        information = newInfo;
        notifyObservers(uiObservers, newInfo);
    }


    /**
     * Notify every observer in the set that is still alive.
     */
    private void notifyObservers(Set<WeakReference<InformationObserver<T>>> observers, T newInfo) {
        for (WeakReference<InformationObserver<T>> ref : observers) {
            InformationObserver<T> o = ref.get();
            if (o != null) {
                o.onInformationChanged(newInfo);
            }
        }
    }

    /**
     * Remove the WeakReference whose target is the given observer
     */
    private void removeObserver(Set<WeakReference<InformationObserver<T>>> observers, InformationObserver<T> observer) {
        WeakReference<InformationObserver<T>> found = null;
        for (WeakReference<InformationObserver<T>> ref : observers) {
            // Matches by identity and removes only one reference. WeakReference keeps Object
            // equality, so an observer added twice has two entries, is notified twice and needs
            // two removals. Cleared references are skipped when notifying but never removed.
            if (ref.get() == observer) {
                found = ref;
                break;
            }
        }
        if (found != null) {
            observers.remove(found);
        }
    }

    /**
     * add Observer from non UI Thread
     */
    public void addObserverAnyThread(InformationObserver<T> observer) {
        synchronized (threadSafeLock) {
            threadSafeObservers.add(new WeakReference<>(observer));
        }
    }

    /**
     * Get current information
     */
    public T getInformation() {
        return information;
    }

    /**
     * add Observer by UI Thread
     */
    public void addObserver(InformationObserver<T> observer) {
        // uiObservers has no lock. The UI thread check is what keeps it single-threaded.
        assertOnUiThread();
        uiObservers.add(new WeakReference<>(observer));
    }

    /**
     * Store new information and publish it on the UI thread
     */
    protected void updateInformation(T newInfo) {
        // Updates are coalesced. If A, B and C arrive before the UI task runs, one task is posted.
        // Thread-safe observers see A, B and C, while UI observers see only C.
        boolean needToAddTask = false;
        synchronized (pendingLock) {
            //
            // The actual update of information is done in applyPendingInformation().
            //
            if (pendingInformation == null) {
                needToAddTask = true;
            }
            // newInfo must not be null. A null pending value makes the posted task throw.
            pendingInformation = newInfo;
            synchronized (threadSafeLock)  {
                // These run on the updating thread while both locks are held.
                notifyObservers(threadSafeObservers, newInfo);
            }
        }
        if (needToAddTask) {
            // One Runnable is created once and reposted each time.
            if (pendingTask == null) {
                pendingTask = createPendingTask();
            }
            threadAbstraction.runOnUiThread(pendingTask);
        }
    }

    /**
     * remove Observer by UI Thread
     */
    public void removeObserver(InformationObserver<T> observer) {
        assertOnUiThread();
        removeObserver(uiObservers, observer);
    }

    /**
     * remove Observer by non UI thread
     */
    public void removeObserverAnyThread(InformationObserver<T> observer) {
        synchronized (threadSafeLock) {
            removeObserver(threadSafeObservers, observer);
        }
    }

}
