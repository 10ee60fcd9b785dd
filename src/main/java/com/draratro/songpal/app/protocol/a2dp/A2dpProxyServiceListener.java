/*
 * Receives the asynchronous A2DP profile proxy from the Bluetooth adapter and lets a worker thread
 * block until it arrives. onServiceConnected stores the proxy and opens a latch that waitConnected
 * awaits for up to 2000 ms. Callers read the proxy with getA2dpProxy, close it, then call release.
 */
package com.draratro.songpal.app.protocol.a2dp;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import com.draratro.songpal.util.MainThreadOperationForbiddenException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class A2dpProxyServiceListener implements BluetoothProfile.ServiceListener {
    private final CountDownLatch connectedLatch = new CountDownLatch(1); // released when the proxy is connected
    private final CountDownLatch disconnectedLatch = new CountDownLatch(1); // released when the proxy is disconnected

    private BluetoothA2dp a2dpProxy;

    /**
     * Opens both latches so no waiter stays blocked, and drops the proxy. Callers must read the
     * proxy for closeProfileProxy before calling this.
     */
    void release() {
        this.connectedLatch.countDown();
        this.disconnectedLatch.countDown();
        this.a2dpProxy = null;
    }

    public BluetoothA2dp getA2dpProxy() {
        return a2dpProxy;
    }

    synchronized boolean waitConnected() {
        // A wait on the main thread is refused with an exception.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new MainThreadOperationForbiddenException();
        }
        final boolean result;
        try {
            // The latch's countDown happens-before a successful await, so the proxy written in
            // onServiceConnected is visible after true is returned.
            result = this.connectedLatch.await(2000, TimeUnit.MILLISECONDS);
        } catch (final InterruptedException e) {
            return false;
        }

        if (!result) {
            return false;
        }

        return true;
    }

    @Override
    public void onServiceConnected(final int profile, final BluetoothProfile proxy) {
        // Callbacks for other profiles, or with a proxy of another type, are ignored and leave the
        // latch closed.
        if (profile != BluetoothProfile.A2DP || !(proxy instanceof BluetoothA2dp)) {
            return;
        }

        // Stored before the latch is opened so waiters never see the latch open with no proxy set.
        this.a2dpProxy = (BluetoothA2dp) proxy;

        this.connectedLatch.countDown();
    }

    @Override
    public void onServiceDisconnected(final int profile) {
        if (profile != BluetoothProfile.A2DP) {
            return;
        }

        this.a2dpProxy = null;

        this.disconnectedLatch.countDown();
    }
}
