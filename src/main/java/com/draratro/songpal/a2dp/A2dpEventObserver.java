/*
 * Registers a broadcast receiver for A2DP connection-state changes and lets a caller block until a
 * connected or disconnected state arrives or a timeout ends. Calls must go in the order
 * startObserving, then waitConnected or waitDisconnected, then stopObserving, then dispose. Each
 * step checks the receiver field and throws IllegalStateException when called out of that order.
 * Each start creates a fresh receiver with closed latches, and stopObserving opens them so that a
 * blocked waiter is released rather than waiting out its timeout.
 */
package com.draratro.songpal.a2dp;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.draratro.songpal.util.SpLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class A2dpEventObserver {
    private static final String logTag = A2dpEventObserver.class.getSimpleName();

    /** Android context. */
    private Context context;

    /** Broadcast receiver. */
    private volatile A2dpConnectionStateReceiver receiver;

    /** Thread currently invoke A2DP event waiting. */
    private Thread waitingThread;

    /**
     * Receiver to observe A2DP connection event.
     */
    private static class A2dpConnectionStateReceiver extends BroadcastReceiver {

        /**
         * Each latch opens at most once per receiver, either from its state event or from
         * countDownAll. Because startObserving builds a new receiver, every observation period
         * starts with both latches closed.
         */
        private CountDownLatch mConnectedLatch = new CountDownLatch(1);
        private CountDownLatch mDisconnectedLatch = new CountDownLatch(1);
        /**
         * These flags tell a real state broadcast apart from a latch opened by countDownAll. They
         * are volatile because onReceive writes them and the waiting thread reads them after
         * await, and the two can run on different threads.
         */
        private volatile boolean mConnected;
        private volatile boolean mDisconnected;

        /**
         * countdown all latchs
         */
        void countDownAll() {
            mConnectedLatch.countDown();
            mDisconnectedLatch.countDown();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                return;
            }
            // A broadcast without a state extra counts as disconnected.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE,
                        BluetoothProfile.STATE_DISCONNECTED);
            // Intermediate states such as connecting or disconnecting fall to default and leave
            // both latches closed, so the waiter keeps waiting.
            switch (state) {
            case BluetoothProfile.STATE_CONNECTED:
                mConnected = true;
                mConnectedLatch.countDown();
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                mDisconnected = true;
                mDisconnectedLatch.countDown();
                break;
            default:
                break;
            }
        }

        boolean awaitConnected(long timeout, TimeUnit timeUnit) {
            SpLog.debug(logTag, "waitConnected before");
            boolean connected = false;
            try {
                // await gives false on timeout. A true await with mConnected still false means the
                // latch was opened by countDownAll, so the result is false. For example, calling
                // stopObserving during a 10-second wait with no connected broadcast returns false
                // at once.
                connected = mConnectedLatch.await(timeout, timeUnit) && mConnected;
            } catch (InterruptedException ex) {
                SpLog.debug(logTag, "waitConnected interrupted");
                return false;
            }

            SpLog.debug(logTag, "waitConnected after: " + connected);
            return connected;
        }

        boolean awaitDisconnected(long timeout, TimeUnit timeUnit) {
            SpLog.debug(logTag, "waitDisconnected before");
            boolean disconnected = false;
            try {
                disconnected = mDisconnectedLatch.await(timeout, timeUnit) && mDisconnected;
            } catch (InterruptedException ex) {
                SpLog.debug(logTag, "waitDisconnected canceled");
                return false;
            }

            SpLog.debug(logTag, "waitDisconnected after");
            return disconnected;
        }
    }

    public A2dpEventObserver(Context context) {
        this.context = context;
    }

    /**
     * Release context.
     */
    public void dispose() {
        // Refuses to drop the context while a receiver is still registered, because stopObserving
        // needs that context to unregister it.
        if (null != this.receiver) {
            throw new IllegalStateException("Now not stop observing, dispose");
        }
        this.context = null;
    }

    /**
     * start observing A2DP connection event.
     */
    public void startObserving() {
        if (null != this.receiver) {
            throw new IllegalStateException("Now not stop observing, startObserving");
        }
        this.receiver = new A2dpConnectionStateReceiver();
        IntentFilter bluetoothEventIntentFilter = new IntentFilter(
                    BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        context.registerReceiver(this.receiver, bluetoothEventIntentFilter);
    }

    /**
     * stop observing A2DP connection event.
     */
    public void stopObserving() {
        if (null == this.receiver) {
            throw new IllegalStateException("Now not start observing, stopObserving>");
        }
        // Unregistering before opening the latches stops any later broadcast from changing the
        // flags after the waiters are released.
        context.unregisterReceiver(this.receiver);
        this.receiver.countDownAll(); // release any thread still waiting.
        this.receiver = null;
    }

    /**
     * waiting A2DP connected event.
     */
    public synchronized boolean waitConnected(long timeout, TimeUnit timeUnit) {
        Thread currentThread = Thread.currentThread();
        this.waitingThread = currentThread;
        try {
            // Reads the volatile field once into a local, so the wait uses one receiver even if
            // stopObserving nulls the field meanwhile. stopObserving is not synchronized, so it
            // can run during this wait and release it.
            A2dpConnectionStateReceiver receiver = this.receiver;
            if (null == receiver) {
                throw new IllegalStateException("Now not observing, waitConnected");
            }

            boolean connected = receiver.awaitConnected(timeout, timeUnit);

            return connected;
        } finally {
            this.waitingThread = null;
        }
    }

    /**
     * waiting A2DP disconnected event.
     */
    public synchronized boolean waitDisconnected(long timeout, TimeUnit timeUnit) {
        Thread currentThread = Thread.currentThread();
        this.waitingThread = currentThread;
        try {
            A2dpConnectionStateReceiver receiver = this.receiver;
            if (null == receiver) {
                throw new IllegalStateException("Now not observing, waitDisconnected");
            }

            boolean disconnected = receiver.awaitDisconnected(timeout, timeUnit);

            return disconnected;
        } finally {
            this.waitingThread = null;
        }
    }
}
