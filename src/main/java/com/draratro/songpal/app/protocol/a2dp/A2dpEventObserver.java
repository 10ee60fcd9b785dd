/*
 * Turns A2DP connection-state broadcasts into blocking waits. startObserving registers a receiver
 * holding one latch for connected and one for disconnected. waitConnected or waitDisconnected then
 * block on the matching latch up to a timeout. stopObserving unregisters the receiver and opens
 * both latches. Calls must follow start, wait, stop; each step throws IllegalStateException when
 * the observer is in the wrong state.
 */
package com.draratro.songpal.app.protocol.a2dp;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.draratro.songpal.util.SpLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class A2dpEventObserver {

    /**
     * Exposes the shared tag for the nested receiver's log calls.
     */
    static String getLogTag() {
        return logTag;
    }

    private static final String logTag = A2dpEventObserver.class.getSimpleName();

    /**
     * Each latch opens once and stays open, so only the first matching broadcast after
     * registration counts.
     */
    private static final class A2dpConnectionStateReceiver extends BroadcastReceiver {
        private final CountDownLatch connectedLatch = new CountDownLatch(1); // released on connection
        private final CountDownLatch disconnectedLatch = new CountDownLatch(1); // released on disconnection

        /**
         * Opens both latches, so any await still pending returns true at once.
         */
        void releaseWaiters() {
            this.connectedLatch.countDown();
            this.disconnectedLatch.countDown();
        }

        boolean awaitConnected(final long timeout, final TimeUnit unit) {
            SpLog.debug(getLogTag(), "waitConnected before");
            final boolean result;
            try {
                // Returns false on timeout. A zero timeout just reports whether the latch is
                // already open.
                result = this.connectedLatch.await(timeout, unit);
            } catch (final InterruptedException e) {
                SpLog.debug(getLogTag(), "waitConnected interrupted");
                return false;
            }
            SpLog.debug(getLogTag(), "waitConnected after: " + result);
            return result;
        }

        boolean awaitDisconnected(final long timeout, final TimeUnit unit) {
            SpLog.debug(getLogTag(), "waitDisconnected before");
            final boolean result;
            try {
                result = this.disconnectedLatch.await(timeout, unit);
            } catch (final InterruptedException e) {
                SpLog.debug(getLogTag(), "waitDisconnected canceled");
                return false;
            }
            SpLog.debug(getLogTag(), "waitDisconnected after");
            return result;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (!BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                return;
            }

            // A missing state extra defaults to disconnected. Intermediate states such as
            // connecting open neither latch.
            final int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);

            if (state == BluetoothProfile.STATE_DISCONNECTED) {
                this.disconnectedLatch.countDown();
            } else if (state == BluetoothProfile.STATE_CONNECTED) {
                this.connectedLatch.countDown();
            }
        }
    }

    private final Context context;
    private A2dpConnectionStateReceiver stateReceiver;
    private Thread waitingThread;

    A2dpEventObserver(final Context context) {
        this.context = context;
    }

    void ensureNotObserving() {
        // Non-null receiver means startObserving ran without a matching stopObserving.
        if (this.stateReceiver != null) {
            throw new IllegalStateException("Now not stop observing, dispose");
        }
    }

    void startObserving() {
        if (this.stateReceiver != null) {
            throw new IllegalStateException("Now not stop observing, startObserving");
        }

        this.stateReceiver = new A2dpConnectionStateReceiver();
        // Only ACTION_CONNECTION_STATE_CHANGED broadcasts reach the receiver after this call.
        this.context.registerReceiver(this.stateReceiver, new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED));
    }

    void stopObserving() {
        if (this.stateReceiver == null) {
            throw new IllegalStateException("Now not start observing, stopObserving>");
        }

        this.context.unregisterReceiver(this.stateReceiver);
        // Unregistering comes first so no broadcast arrives after the latches are forced open.
        this.stateReceiver.releaseWaiters();
        this.stateReceiver = null;
    }

    /**
     * Synchronized, so only one thread waits on a given observer at a time. It returns false on
     * timeout or interrupt and throws if observing has not started.
     */
    synchronized boolean waitConnected(final long timeout, final TimeUnit unit) {
        this.waitingThread = Thread.currentThread();
        try {
            final A2dpConnectionStateReceiver receiver = this.stateReceiver;
            if (receiver == null) {
                throw new IllegalStateException("Now not observing, waitConnected");
            }

            return receiver.awaitConnected(timeout, unit);
        } finally {
            this.waitingThread = null;
        }
    }

    /**
     * Same rules as waitConnected, waiting on the disconnected latch instead.
     */
    synchronized boolean waitDisconnected(final long timeout, final TimeUnit unit) {
        this.waitingThread = Thread.currentThread();
        try {
            final A2dpConnectionStateReceiver receiver = this.stateReceiver;
            if (receiver == null) {
                throw new IllegalStateException("Now not observing, waitDisconnected");
            }
            return receiver.awaitDisconnected(timeout, unit);
        } finally {
            this.waitingThread = null;
        }
    }
}
