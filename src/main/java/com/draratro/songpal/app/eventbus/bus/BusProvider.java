/*
 * Supplies one process-wide otto Bus whose events are dispatched on a single background
 * HandlerThread. getBus starts that thread and builds its Handler the first time it runs, so
 * getBus must be called before any post, because post reads the handler through getHandler.
 * Register and unregister calls are checked against a list so that duplicates or unknown objects
 * are logged rather than passed to otto.
 */
package com.draratro.songpal.app.eventbus.bus;

import android.os.Handler;
import android.os.HandlerThread;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.util.DebugToast;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;
import java.util.List;

public final class BusProvider {
    /**
     * Also used as the lock in getBus. Register and unregister are synchronized on this same
     * instance, so lazy setup and registration never overlap.
     */
    private static final SongPalBus bus = new SongPalBus();
    /**
     * Started at most once, inside getBus. Its looper runs every posted event.
     */
    private static final HandlerThread handlerThread = new HandlerThread("EventBus thread");
    /**
     * Null until the first getBus call. post reads it through getHandler without taking the lock.
     */
    private static Handler handler;

    static Handler getHandler() {
        return handler;
    }

    public static Bus getBus() {
        synchronized (bus) {
            // Guards the one-time start, because calling start twice on a Thread throws
            // IllegalThreadStateException. Later calls go straight to returning the bus.
            if (handler == null) {
                handlerThread.start();
                // getLooper waits until the new thread has prepared its looper, so the Handler is
                // bound to the bus thread and not to the caller's thread.
                handler = new Handler(handlerThread.getLooper());
            }
            return bus;
        }
    }

    static class SongPalBus extends Bus {
        /**
         * Mirrors what has been handed to otto. It is read and changed only inside the
         * synchronized register and unregister.
         */
        private List<Object> registeredObjects = new ArrayList<>();

        SongPalBus() {
            // ANY turns off otto's thread check, so any thread may register or post; post itself
            // moves delivery onto the bus thread.
            super(ThreadEnforcer.ANY);
        }

        /**
         * Returns at once. Otto's own post then dispatches the event later on the bus thread, in
         * the order the Runnables were queued.
         */
        @Override
        public void post(final Object event) {
            // Events are delivered on the event bus thread
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        SongPalBus.super.post(event);
                    } catch (IllegalStateException unregisteredMeanwhile) {
                        dispatchTheRest();
                    }
                }
            });
        }

        /**
         * A subscriber unregistered on another thread after otto checked it and before it got the
         * event makes otto throw, which would end the bus thread: the event is not for it any more,
         * and the subscribers still queued get theirs.
         */
        private void dispatchTheRest() {
            try {
                dispatchQueuedEvents();
            } catch (IllegalStateException unregisteredMeanwhile) {
                // Each retry resumes with whatever is still queued, so every subscriber that
                // throws adds one level of recursion.
                dispatchTheRest();
            }
        }

        /**
         * A duplicate is only logged as a debug message and not passed on, so otto sees each
         * object at most once at a time.
         */
        @Override
        public synchronized void register(Object object) {
            if (!registeredObjects.contains(object)) {
                registeredObjects.add(object);
                super.register(object);
            } else {
                DebugToast.logDebugMessage(SongPal.getContext(), "Bus.register() was called even though it was already registered. [ Object: " + object + " ]");
            }
        }

        /**
         * An object missing from the list is only logged, so otto is never asked to unregister
         * something this bus did not register.
         */
        @Override
        public synchronized void unregister(Object object) {
            if (registeredObjects.contains(object)) {
                registeredObjects.remove(object);
                super.unregister(object);
            } else {
                DebugToast.logDebugMessage(SongPal.getContext(), "Bus.unregister() was called even though it was not registered. [ Object: " + object + " ]");
            }
        }
    }
}
