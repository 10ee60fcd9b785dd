/*
 * Keeps one process-wide record of whether a media scan is running, its progress and when it
 * started, and reports changes to registered observers on the main thread. Scanner code calls
 * setScanning, setProgress, markContentChanged and postError from any thread. Each change is
 * stored under the object's lock, and a notification task is posted to a main-looper Handler.
 * Notifiers copy the observer lists under the lock and call observers outside it, so an observer
 * may add or remove itself during a callback. A content-change callback is delivered only when a
 * scan stops after markContentChanged was called.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A manager that keeps the scan state (if the scan is in progress) and associated data.
 */
public class ScanState {
    /**
     * All observer callbacks run on the main thread because every notification is posted through
     * this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private static final ScanState sInstance = new ScanState();

    private final List<StateObserver> stateObservers = new ArrayList<>();
    private final List<ErrorObserver> errorObservers = new ArrayList<>();
    /**
     * Volatile so that isScanning can read the latest value without taking the lock.
     */
    private volatile boolean scanning = false;
    private int progress = 0;
    /**
     * Set by markContentChanged and consumed, then cleared, only when a stopped-state notification
     * is built.
     */
    private boolean contentChangePending = false;
    private final AtomicLong scanStartTime = new AtomicLong(0);

    private ScanState() {
    }

    public static ScanState getInstance() {
        return sInstance;
    }

    private void dispatchError(Exception e) {
        notifyErrorObservers(e);
    }

    private void dispatchStateChanged() {
        notifyStateObservers(scanning);
    }

    /**
     * Progress posted just before a scan stops is dropped if scanning is already false when the
     * task runs.
     */
    private void dispatchProgress() {
        if (scanning) {
            notifyProgressObservers(progress);
        }
    }

    private void notifyErrorObservers(final Exception e) {
        final ErrorObserver[] obs;
        final int num;
        // The snapshot lets callbacks run without the lock, so an observer that registers or
        // unregisters during a callback does not change the current pass.
        synchronized (this) {
            num = errorObservers.size();
            obs = new ErrorObserver[num];
            errorObservers.toArray(obs);
        }
        for (int i = 0; i < num; ++i) {
            obs[i].onError(e);
        }
    }

    private void notifyProgressObservers(int progress) {
        final StateObserver[] obs;
        final int num;
        synchronized (this) {
            num = stateObservers.size();
            obs = new StateObserver[num];
            stateObservers.toArray(obs);
        }
        for (int i = 0; i < num; ++i) {
            // Only observers that implement the progress subinterface get progress; plain
            // StateObservers see state changes only.
            if (obs[i] instanceof StateAndProgressObserver) {
                ((StateAndProgressObserver) obs[i]).onProgressChanged(progress);
            }
        }
    }

    private void notifyStateObservers(boolean scanning) {
        final StateObserver[] obs;
        final int num;
        final boolean contentChangeRequired;
        synchronized (this) {
            num = stateObservers.size();
            obs = new StateObserver[num];
            stateObservers.toArray(obs);
            // The pending flag is read and cleared atomically with the snapshot, and only on a
            // stop. A start leaves it for the next stop. Example: markContentChanged during a
            // scan, then setScanning(false), gives onContentChanged and then
            // onStateChanged(false).
            if (!scanning) {
                contentChangeRequired = contentChangePending;
                contentChangePending = false;
            } else {
                contentChangeRequired = false;
            }
        }
        // Content-change callbacks reach only registered StateObservers that also implement
        // ContentChangeObserver, and they run before any state callback.
        if (contentChangeRequired) {
            for (int i = 0; i < num; ++i) {
                if (obs[i] instanceof ContentChangeObserver) {
                    ((ContentChangeObserver) obs[i]).onContentChanged();
                }
            }
        }
        for (int i = 0; i < num; ++i) {
            obs[i].onStateChanged(scanning);
        }
    }

    public synchronized void addErrorObserver(ErrorObserver observer) {
        // Duplicate registration is ignored, so a single remove call fully unregisters an
        // observer.
        if (!errorObservers.contains(observer)) {
            errorObservers.add(observer);
        }
    }

    public synchronized void addStateObserver(StateObserver observer) {
        if (!stateObservers.contains(observer)) {
            stateObservers.add(observer);
        }
    }

    public synchronized void removeErrorObserver(ErrorObserver observer) {
        errorObservers.remove(observer);
    }

    public synchronized void removeStateObserver(StateObserver observer) {
        stateObservers.remove(observer);
    }

    long getScanStartTime() {
        return scanStartTime.get();
    }

    public boolean isScanning() {
        return scanning;
    }

    void postError(Exception e) {
        // Errors from the scanner thread are delivered to error observers on the main thread.
        handler.post(() -> dispatchError(e));
    }

    synchronized void markContentChanged() {
        contentChangePending = true;
    }

    /**
     * Nothing is posted unless the value actually changes. The start time is set only on a start
     * and keeps its value after the scan stops.
     */
    void setScanning(boolean scanning) {
        synchronized (this) {
            if (scanning != this.scanning) {
                this.scanning = scanning;
                if (scanning) {
                    // Remember when the scan started
                    scanStartTime.set(System.currentTimeMillis());
                }

                // The task captures the new value rather than reading the field, so a quick start
                // followed by a stop still delivers both transitions in order.
                handler.post(() -> notifyStateObservers(scanning));
            }
        }
    }

    void setProgress(int progress) {
        synchronized (this) {
            if (progress != this.progress) {
                this.progress = progress;

                // dispatchProgress reads the field when it runs, so several fast updates may each
                // deliver the latest value rather than their own.
                handler.post(this::dispatchProgress);
            }
        }
    }

    public interface StateObserver {
        void onStateChanged(boolean scanning);
    }

    public interface StateAndProgressObserver extends StateObserver {
        void onProgressChanged(int progress);
    }

    public interface ContentChangeObserver {
        void onContentChanged();
    }

    public interface ErrorObserver {
        void onError(Exception e);
    }
}
