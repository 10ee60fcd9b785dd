/*
 * Checks and changes A2DP connections through the Android A2DP profile proxy. Wherever the proxy
 * is needed, a new A2dpProxyServiceListener binds it, the calling thread blocks until it is bound
 * or the wait fails, the proxy is used, and a finally block closes it and releases the listener.
 * connect and disconnect only read connection state. connectDevice and disconnectDevice call the
 * proxy's connect or disconnect methods by reflection, then wait for the matching broadcast
 * through an A2dpEventObserver. Both state-changing paths are synchronized on the instance, and
 * the static connectRequested flag is shared by all instances.
 */
package com.draratro.songpal.app.protocol.a2dp;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.draratro.songpal.app.protocol.BluetoothConnectionBase;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class A2dpConnection implements BluetoothConnectionBase {
    private final Context context;

    private final BluetoothAdapter adapter;
    /**
     * Holds the thread running connectDevice or disconnectWithTimeout; each of them clears it in
     * its finally block, so it is null between calls.
     */
    private Thread connectingThread;

    public A2dpConnection(Context context, BluetoothAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    private static final String logTag = A2dpConnection.class.getSimpleName();

    /**
     * Set when the app has asked for an A2DP connection (BTAudioConnector.connectWithRetry).
     */
    private static volatile boolean connectRequested;

    public static void setConnectRequested(boolean requested) {
        connectRequested = requested;
    }

    public static boolean isConnectRequested() {
        return connectRequested;
    }

    /**
     * Captures the current stack by building a Throwable and logs each frame under the A2DP_DEBUG
     * tag between START and END markers. invokeA2dpMethod calls it only after the reflected call
     * returned true.
     */
    public static void logStateCall(boolean connect) {
        // Logs the call stack of a connect/disconnect request
        StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        SpLog.debug("A2DP_DEBUG", "[START] " + (connect ? "connect" : "disconnect") + " called");
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            SpLog.debug("A2DP_DEBUG", stackTraceElement.toString());
        }
        SpLog.debug("A2DP_DEBUG", "[END] " + (connect ? "connect" : "disconnect") + " called");
    }

    /**
     * Returns true only when the proxy reports the device at address as STATE_CONNECTED; no
     * connection is started. It returns false if the proxy is not bound in time, the address is
     * malformed, the proxy is null, or a SecurityException is thrown.
     */
    @Override
    public boolean connect(String address) {
        final A2dpProxyServiceListener listener = new A2dpProxyServiceListener();
        boolean result = false;
        try {
            // Binding is asynchronous: the listener's latch is released only when
            // onServiceConnected delivers the A2DP proxy, so waitConnected must come before any
            // use of the proxy.
            this.adapter.getProfileProxy(this.context, listener, BluetoothProfile.A2DP);

            if (!listener.waitConnected()) {
                SpLog.debug(logTag, "isConnected: waitConnected failed");
                return false;
            }

            // getRemoteDevice throws IllegalArgumentException on a malformed address, so the
            // address is checked first and a bad one yields false.
            if (!BluetoothAdapter.checkBluetoothAddress(address)) {
                SpLog.debug(logTag, "isConnected: Invalid Bluetooth Address = " + address);
                return false;
            }
            final BluetoothDevice device = adapter.getRemoteDevice(address);

            final BluetoothA2dp a2dpProxy = listener.getA2dpProxy();
            if (a2dpProxy == null) {
                return false;
            } else {
                final int state = a2dpProxy.getConnectionState(device);
                SpLog.debug(logTag, "isConnected: " + address + ", state: " + state);
                if (state == BluetoothA2dp.STATE_CONNECTED) {
                    result = true;
                }
            }
        } catch (SecurityException e) {
            SpLog.debug(logTag, "isConnected: SecurityException");
        } finally {
            // The proxy is closed before release() because release clears the reference passed
            // here; this also runs on every early return.
            this.adapter.closeProfileProxy(BluetoothProfile.A2DP, listener.getA2dpProxy());
            listener.release();
        }

        return result;
    }

    /**
     * Throws IOException only when the proxy does not bind in time; a null proxy or a
     * SecurityException yields an empty list.
     */
    @Override
    public List<BluetoothDevice> getConnectedDevices() throws IOException {
        final A2dpProxyServiceListener listener = new A2dpProxyServiceListener();
        final List<BluetoothDevice> result;
        try {
            this.adapter.getProfileProxy(this.context, listener, BluetoothProfile.A2DP);
            if (!listener.waitConnected()) {
                SpLog.debug(logTag, "getConnectedDevices: waitConnected failed");
                throw new IOException("Failed to connect A2DP service");
            }

            final BluetoothA2dp a2dpProxy = listener.getA2dpProxy();
            if (a2dpProxy == null) {
                return new ArrayList<BluetoothDevice>();
            } else {
                try {
                    result = a2dpProxy.getConnectedDevices();
                } catch (SecurityException e) {
                    SpLog.debug(logTag, "getConnectedDevices: SecurityException");
                    return new ArrayList<BluetoothDevice>();
                }
            }
            return result;

        } finally {
            this.adapter.closeProfileProxy(BluetoothProfile.A2DP, listener.getA2dpProxy());
            listener.release();
        }
    }

    /**
     * Returns true when some connected device's address equals address exactly, so the match is
     * case-sensitive: "aa:bb:cc:dd:ee:ff" does not match a device reporting "AA:BB:CC:DD:EE:FF".
     * No connection is changed, and an IOException from the lookup gives false.
     */
    @Override
    public boolean disconnect(String address) {
        try {
            for (BluetoothDevice device : this.getConnectedDevices()) {
                if (!device.getAddress().equals(address)) {
                    continue;
                }
                SpLog.debug(logTag, "contains: Device is contained in connected devices.");
                return true;
            }
            SpLog.debug(logTag, "contains: Device is not contained in connected devices.");
        } catch (IOException ignored) {
        }
        return false;
    }


    // Returns 0 when connected, 1 when the connection failed, 2 when skipped
    public synchronized int connectDevice(final String address, final long timeout, final TimeUnit unit) {
        SpLog.debug(logTag, "connect: " + address);

        connectingThread = Thread.currentThread();
        try {
            // The connect is skipped (2) when the profile is in any state other than disconnected
            // and at least one device is already connected, or when that lookup fails. If the
            // state is, say, connecting but the connected list is empty, the connect goes ahead.
            if (adapter.getProfileConnectionState(BluetoothProfile.A2DP) != BluetoothProfile.STATE_DISCONNECTED) {
                final int connectedCount;
                try {
                    connectedCount = getConnectedDevices().size();
                } catch (IOException e) {
                    return 2;
                }
                if (connectedCount > 0) {
                    return 2;
                }
            }

            // An invalid address escapes as IllegalArgumentException; only SecurityException is
            // mapped to 1.
            if (!BluetoothAdapter.checkBluetoothAddress(address)) {
                throw new IllegalArgumentException("Invalid Bluetooth Address");
            }

            final BluetoothDevice device = adapter.getRemoteDevice(address);
            boolean result = changeConnection(context, adapter, device, true, timeout, unit);
            return result ? 0 : 1;
        } catch (SecurityException e) {
            return 1;

        } finally {
            connectingThread = null;
        }
    }


    /**
     * Binds a proxy, registers the broadcast observer, asks for the change, waits for the matching
     * state, and then unregisters. It returns false if the proxy does not bind, is null, the call
     * is refused, or the wait ends first.
     */
    private static boolean changeConnection(final Context context, final BluetoothAdapter adapter, final BluetoothDevice device,
                                            final boolean connect, final long timeout, final TimeUnit unit) {
        final A2dpProxyServiceListener listener = new A2dpProxyServiceListener();
        final A2dpEventObserver observer = new A2dpEventObserver(context);
        try {
            adapter.getProfileProxy(context, listener, BluetoothProfile.A2DP);
            if (!listener.waitConnected()) {
                return false;
            }

            final BluetoothA2dp a2dpProxy = listener.getA2dpProxy();
            if (a2dpProxy == null) {
                return false;
            }

            // Registering before the connect or disconnect call means a state broadcast sent right
            // after the call is still caught by the wait.
            observer.startObserving();
            final boolean result = connect
                    ? connectAndWait(a2dpProxy, observer, device, timeout, unit)
                    : disconnectAndWait(a2dpProxy, observer, device, timeout, unit);
            observer.stopObserving();
            return result;
        } finally {
            adapter.closeProfileProxy(BluetoothProfile.A2DP, listener.getA2dpProxy());
            listener.release();
            // Throws IllegalStateException if stopObserving was not reached, meaning the observer
            // is still registered.
            observer.ensureNotObserving();
        }
    }

    /**
     * Looks up a public method with the given name taking one BluetoothDevice on the proxy's
     * runtime class and returns its Boolean result. A missing method, a SecurityException during
     * lookup, an access or invocation failure, or a null result all give false.
     */
    private static boolean invokeA2dpMethod(final BluetoothA2dp a2dpProxy, final String name, final BluetoothDevice device) {
        Method method = null;
        try {
            method = a2dpProxy.getClass().getMethod(name, BluetoothDevice.class);
        } catch (SecurityException e) {
            SpLog.error(logTag, e);
        } catch (NoSuchMethodException e) {
            SpLog.error(logTag, e);
            return false;
        }
        if (method == null) {
            return false;
        }
        Object result = null;
        try {
            result = method.invoke(a2dpProxy, device);
        } catch (IllegalAccessException | InvocationTargetException e) {
            SpLog.error(logTag, e);
            return false;
        }
        if (result == null) {
            return false;
        }
        if ((Boolean) result) {
            // The logged direction is "connect" only for that exact name; every other name,
            // including "disconnect", logs as disconnect.
            A2dpConnection.logStateCall("connect".equals(name));
        }
        return (Boolean) result;
    }

    private static boolean connectAndWait(final BluetoothA2dp a2dpProxy, final A2dpEventObserver observer, final BluetoothDevice device, final long timeout, final TimeUnit unit) {
        // Short-circuit: the broadcast wait runs only when the connect call was accepted.
        return invokeA2dpMethod(a2dpProxy, "connect", device) && observer.waitConnected(timeout, unit);
    }

    private static boolean disconnectAndWait(final BluetoothA2dp a2dpProxy, final A2dpEventObserver observer, final BluetoothDevice device, final long timeout, final TimeUnit unit) {
        return invokeA2dpMethod(a2dpProxy, "disconnect", device) && observer.waitDisconnected(timeout, unit);
    }

    /**
     * The timeout is 0 ms, so the wait returns at once. It succeeds only if the disconnected
     * broadcast has already arrived by then; otherwise it returns false and a warning is logged.
     */
    public boolean disconnectDevice(String address) {
        SpLog.debug(logTag, "disconnect: " + address);
        return disconnectWithTimeout(address, 0, TimeUnit.MILLISECONDS);
    }

    private synchronized boolean disconnectWithTimeout(final String address, final long timeout, final TimeUnit unit) {
        connectingThread = Thread.currentThread();

        try {
            // Nothing to do if A2DP is already disconnected
            if (this.adapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_DISCONNECTED) {
                return true;
            }

            // The address is not validated here, so a malformed one throws
            // IllegalArgumentException, which is not caught.
            final BluetoothDevice device = adapter.getRemoteDevice(address);
            if (changeConnection(context, adapter, device, false, timeout, unit)) {
                return true;
            } else {
                SpLog.warn(logTag, "The disconnection failed, or the timeout time was too short to confirm the success of the disconnection.");
                return false;
            }
        } catch (SecurityException e) {
            return false;
        } finally {
            connectingThread = null;
        }
    }
}
