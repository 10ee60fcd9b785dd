/*
 * An Observable that holds each observer through a weak reference, together with the stack trace
 * from when it was added. addObserver and deleteObserver work on this class's own list rather than
 * on Observable's. notifyObservers does nothing unless the changed flag is set. Otherwise it
 * updates each observer still alive, then drops entries whose observer was collected, logging them
 * as a leak with the registration stack.
 */
package com.draratro.songpal.app.util;

import com.draratro.songpal.util.SpLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Observable which holds links to Observers with WeakReference.
 */
public abstract class WeakObservable extends Observable{

    private static final String logTag = WeakObservable.class.getSimpleName();
    private final List<ObserverInfo> observers = new ArrayList();

    public WeakObservable() {
    }

    public synchronized void notifyObservers() {
        this.notifyObservers(null);
    }

    public synchronized void notifyObservers(Object arg) {
        if (!this.hasChanged()) {
            return;
        }

        // The flag is cleared before callbacks run, so a setChanged made inside an update stays
        // set for the next notify.
        this.clearChanged();
        List<ObserverInfo> expiredObserverInfoList = new ArrayList();
        // Iterating a snapshot lets an update callback add or delete observers on this same thread
        // without disturbing the loop.
        ObserverInfo[] infos = this.observers.toArray(new ObserverInfo[this.observers.size()]);
        int length = infos.length;

        for(int i = 0; i < length; ++i) {
            ObserverInfo observerInfo = infos[i];
            Observer observer = observerInfo.observerRef.get();
            if (observer != null) {
                observer.update(this, arg);
                continue;
            }

            Throwable throwable = new Exception("Observer leak");
            if (observerInfo.stackTrace != null) {
                throwable.setStackTrace(observerInfo.stackTrace);
            }

            SpLog.warn(logTag, throwable);
            expiredObserverInfoList.add(observerInfo);
        }

        // ObserverInfo does not override equals, so removal matches these exact entries.
        this.observers.removeAll(expiredObserverInfoList);
    }

    public synchronized void addObserver(Observer observer) {
        // There is no duplicate check. Adding one observer twice makes it receive two updates per
        // notify.
        this.observers.add(new ObserverInfo(observer));
    }

    public synchronized void deleteObserver(Observer o) {
        Iterator<ObserverInfo> it = this.observers.iterator();
        while(it.hasNext()) {
            ObserverInfo observerInfo = it.next();
            Observer observer = observerInfo.observerRef.get();
            if (observer == null) {
                Throwable throwable = new Exception("Observer leak");
                if (observerInfo.stackTrace != null) {
                    throwable.setStackTrace(observerInfo.stackTrace);
                }

                SpLog.warn(logTag, throwable);
                it.remove();
            }

            // Compared by identity, and only the first matching entry is removed. Collected
            // entries passed on the way are pruned too.
            if (observer == o) {
                it.remove();
                return;
            }
        }

    }

    protected void setChanged() {
        super.setChanged();
    }

    private static class ObserverInfo {
        private final WeakReference<Observer> observerRef;
        private final StackTraceElement[] stackTrace;

        private ObserverInfo(Observer observer) {
            this.observerRef = new WeakReference(observer);
            // Captured at registration so the leak warning points to where the observer was added.
            this.stackTrace = Thread.currentThread().getStackTrace();

        }
    }
}
