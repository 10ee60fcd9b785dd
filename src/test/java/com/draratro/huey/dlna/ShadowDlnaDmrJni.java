/*
 * Replaces the renderer's native calls under Robolectric with Java state held in static fields, so
 * every instance and thread sees one renderer. Setup runs initialize, then start. Start gives -1
 * before initialize or after finalize. Stop and finalize set the stopped state and wake a thread
 * waiting in the access check. The app sees the state only when it polls the status update with
 * its callback, and only when the state differs from what was last reported.
 */
package com.draratro.huey.dlna;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the DLNA media renderer engine of the native library huey, which cannot be had
 * here. It keeps the renderer's settings, its run state (1 stopped, 2 running) and its registered
 * clients, reports a changed state through the status callback as the engine does, and blocks the
 * access-check call as the engine does while no control point asks. It renders nothing.
 */
@Implements(DlnaDmrJni.class)
public class ShadowDlnaDmrJni {

    /**
     * These are the status codes returned by the status getter and passed to the status callback.
     * Status only ever holds one of the two.
     */
    static final int STOPPED = 1;
    static final int RUNNING = 2;

    /**
     * Guards every static field and is also the monitor the access check waits on. Stop and
     * finalize notify it.
     */
    private static final Object lock = new Object();
    private static int status = STOPPED;
    /**
     * This is the last value given to the callback. It starts equal to status, so the initial
     * stopped state is never reported, only later changes.
     */
    private static int reportedStatus = STOPPED;
    private static boolean initialized;
    private static String nwIf;
    private static String friendlyName;
    private static String udn;
    private static int regMode;
    private static final List<ClientInfo> clients = new ArrayList<>();

    /**
     * Robolectric runs this between tests, since the static state would otherwise carry from one
     * test to the next.
     */
    @Resetter
    public static void reset() {
        synchronized (lock) {
            status = STOPPED;
            reportedStatus = STOPPED;
            initialized = false;
            nwIf = null;
            friendlyName = null;
            udn = null;
            regMode = 0;
            clients.clear();
        }
    }

    /**
     * The arguments are ignored. This only marks the renderer as set up, so that start can
     * succeed.
     */
    @Implementation
    protected int dlnadmrInitialize(String deviceType, String iconPath, String deviceConfigDir) {
        synchronized (lock) {
            initialized = true;
            return 0;
        }
    }

    /**
     * The callback is dropped. Status reaches the app through the callback passed to the status
     * update instead.
     */
    @Implementation
    protected int dlnadmrAddCallback(Object callback) {
        return 0;
    }

    @Implementation
    protected int dlnadmrRemoveCallback() {
        return 0;
    }

    @Implementation
    protected int dlnadmrFinalize() {
        synchronized (lock) {
            // Clearing initialized makes start fail until initialize runs again. notifyAll ends a
            // pending access-check wait early.
            status = STOPPED;
            initialized = false;
            lock.notifyAll();
            return 0;
        }
    }

    @Implementation
    protected int dlnadmrStart() {
        synchronized (lock) {
            // Status stays STOPPED, and -1 is returned.
            if (!initialized) {
                return -1;
            }
            status = RUNNING;
            return 0;
        }
    }

    @Implementation
    protected int dlnadmrStop() {
        synchronized (lock) {
            status = STOPPED;
            lock.notifyAll();
            return 0;
        }
    }

    @Implementation
    protected int dlnadmrGetStatus() {
        synchronized (lock) {
            return status;
        }
    }

    @Implementation
    protected String dlnadmrGetFN() {
        synchronized (lock) {
            return friendlyName;
        }
    }

    @Implementation
    protected int dlnadmrSetFN(String value) {
        synchronized (lock) {
            friendlyName = value;
            return 0;
        }
    }

    @Implementation
    protected String dlnadmrGetNwIf() {
        synchronized (lock) {
            return nwIf;
        }
    }

    @Implementation
    protected int dlnadmrSetNwIf(String value) {
        synchronized (lock) {
            nwIf = value;
            return 0;
        }
    }

    @Implementation
    protected String dlnadmrGetUDN() {
        synchronized (lock) {
            return udn;
        }
    }

    @Implementation
    protected int dlnadmrSetUDN(String value) {
        synchronized (lock) {
            udn = value;
            return 0;
        }
    }

    @Implementation
    protected int dlnadmrGetRegMode() {
        synchronized (lock) {
            return regMode;
        }
    }

    @Implementation
    protected int dlnadmrSetRegMode(int mode) {
        synchronized (lock) {
            regMode = mode;
            return 0;
        }
    }

    @Implementation
    protected int dlnadmrSetProperty(String property, String value) {
        return 0;
    }

    @Implementation
    protected int dlnadmrAddClient(ClientInfo info) {
        synchronized (lock) {
            // Duplicates are kept and counted. Remove takes out the first entry equal to its
            // argument and gives -1 when there is none.
            clients.add(info);
            return 0;
        }
    }

    @Implementation
    protected int dlnadmrRemoveClient(ClientInfo info) {
        synchronized (lock) {
            return clients.remove(info) ? 0 : -1;
        }
    }

    @Implementation
    protected int dlnadmrUpdateClient(ClientInfo info) {
        return 0;
    }

    @Implementation
    protected int dlnadmrGetClientCount(int mode) {
        synchronized (lock) {
            // The mode is ignored: every registered client counts.
            return clients.size();
        }
    }

    @Implementation
    protected ClientInfo dlnadmrGetClientInfo(int mode, int index) {
        synchronized (lock) {
            // Out of range gives null rather than an exception. With two clients, index 2 or -1
            // gives null.
            return index >= 0 && index < clients.size() ? clients.get(index) : null;
        }
    }

    /**
     * Reports the state to the service's status callback when it has changed since the last report.
     */
    @Implementation
    protected int dlnadmrUpdateStatus(Object context, Object callback) {
        int now;
        synchronized (lock) {
            // Example: after start, the first call reports 2 and the second returns 0 without
            // calling back.
            if (status == reportedStatus) {
                return 0;
            }
            // The status is copied under the lock and the callback runs after the lock is
            // released, so other threads are not held while it runs.
            now = status;
            reportedStatus = now;
        }
        ((DmrStatusCallback) callback).updateStatus((Context) context, now);
        return 0;
    }

    /**
     * No control point asks here: waits as the engine does, a little at a time so the service's
     * loop can end.
     */
    @Implementation
    protected int dlnadmrAccessCheckSync(Object appName, Object pid) {
        synchronized (lock) {
            try {
                // wait releases the lock, so stop or finalize can run meanwhile and wake this
                // early. Otherwise it returns after 200 ms, and with 0 in every case.
                lock.wait(200);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller's loop can see it.
                Thread.currentThread().interrupt();
            }
        }
        return 0;
    }
}
