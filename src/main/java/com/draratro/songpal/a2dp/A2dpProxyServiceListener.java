/*
 * Receives the A2DP profile proxy from the asynchronous getProfileProxy callback and lets a worker
 * thread block until that proxy arrives. releaseAll unblocks any waiter and drops the proxy.
 */
package com.draratro.songpal.a2dp;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import com.draratro.songpal.util.MainThreadOperationForbiddenException;

import java.util.concurrent.CountDownLatch;

public class A2dpProxyServiceListener implements BluetoothProfile.ServiceListener {

    private BluetoothA2dp a2dpProxy;
    private CountDownLatch connectedLatch = new CountDownLatch(1);
    private CountDownLatch disconnectedLatch = new CountDownLatch(1);

    /**
     * Opening both latches makes any later awaitConnected return true at once even if no proxy
     * arrived, and getA2dpProxy then returns null.
     */
    public void releaseAll() {
        connectedLatch.countDown();
        disconnectedLatch.countDown();
        this.a2dpProxy = null;
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (profile != BluetoothProfile.A2DP) {
            return;
        }
        this.a2dpProxy = (BluetoothA2dp) proxy;
        connectedLatch.countDown();
    }

    @Override
    public void onServiceDisconnected(int profile) {
        if (profile != BluetoothProfile.A2DP) {
            return;
        }
        this.a2dpProxy = null;
        disconnectedLatch.countDown();
    }

    public synchronized boolean awaitConnected() {
        // The wait below has no timeout, so blocking on the main looper thread is refused with an
        // exception.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new MainThreadOperationForbiddenException();
        }
        try {
            connectedLatch.await();
            return true;
        } catch (InterruptedException ex) {
            // Interruption returns false, which A2dpConnection treats as a failure to reach the
            // A2DP service.
            return false;
        }
    }

    public BluetoothA2dp getA2dpProxy() {
        return this.a2dpProxy;
    }
}
