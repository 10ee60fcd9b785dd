package com.draratro.songpal.a2dp;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Connects and disconnects A2DP devices by calling proxy methods through reflection. Every public
 * operation blocks on awaitConnected(), which throws on the main thread, so call these from a
 * worker thread.
 */
public class A2dpConnection {

    private static final String logTag = A2dpConnection.class.getSimpleName();

    /**
     * Android context.
     */
    private final Context context;

    /**
     * Bluetooth adapter.
     */
    private final BluetoothAdapter bluetoothAdapter;

    /**
     * Thread currently invoke A2DP connect or disconnect.
     */
    private Thread connectingThread;

    /**
     * Create new A2DP connection manager.
     * @param context Android context
     * @param bluetoothAdapter Bluetooth adapter
     */
    public A2dpConnection(Context context, BluetoothAdapter bluetoothAdapter) {
        ArgsCheck.notNull(new Object[]{context});
        ArgsCheck.notNull(new Object[]{bluetoothAdapter});
        this.context = context;
        this.bluetoothAdapter = bluetoothAdapter;
    }

    /**
     * Check BT device is connected with A2DP.
     * @param deviceAddress BT device address
     * @return If the specified device is connected to A2DP, return true
     */
    public boolean isConnected(String deviceAddress) {
        // Each call binds its own proxy and blocks with no timeout until the A2DP service
        // connects.
        A2dpProxyServiceListener listener = new A2dpProxyServiceListener();
        try {
            bluetoothAdapter.getProfileProxy(context, listener, BluetoothProfile.A2DP);
            boolean connected = listener.awaitConnected();
            if (!connected) {
                SpLog.debug(logTag, "isConnected: waitConnected failed");
                return false;
            }
            // An invalid address is checked only after the proxy is bound, and yields false rather
            // than an exception.
            if (!BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
                SpLog.debug(logTag, "isConnected: Invalid Bluetooth Address = " + deviceAddress);
                return false;
            }
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
            // Only STATE_CONNECTED counts; a device that is still connecting reports false.
            int connectionState = listener.getA2dpProxy().getConnectionState(device);

            SpLog.debug(logTag, "isConnected: " + deviceAddress + ", state: " + connectionState);

            return connectionState == BluetoothA2dp.STATE_CONNECTED;
        } finally {
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP,
                    listener.getA2dpProxy());
            listener.releaseAll();
        }
    }

    /**
     * Throws IOException if the wait for the proxy is interrupted. Callers get the list the proxy
     * returns.
     */
    public List<BluetoothDevice> getConnectedDevices() throws IOException {
        A2dpProxyServiceListener listener = new A2dpProxyServiceListener();
        try {
            bluetoothAdapter.getProfileProxy(context, listener, BluetoothProfile.A2DP);
            if (!listener.awaitConnected()) {
                SpLog.debug(logTag, "getConnectedDevices: waitConnected failed");
                throw new IOException("Failed to connect A2DP service");
            }

            return listener.getA2dpProxy().getConnectedDevices();
        } finally {
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP,
                    listener.getA2dpProxy());
            listener.releaseAll();
        }
    }

    /**
     * Connect A2DP device.
     * @param deviceAddress BT device address
     * @return 0: connected before timeout,
     *         1: connection failed or timed out,
     *         2: already has connected devices or the A2DP service is unavailable.
     */
    public synchronized int connect(String deviceAddress, long timeout, TimeUnit timeUnit) {
        SpLog.debug(logTag, "connect: " + deviceAddress);
        Thread currentThread = Thread.currentThread();
        this.connectingThread = currentThread;
        try {
            int state = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
            // A connecting or connected profile with no connected devices falls through to the
            // connect attempt. Return code 2 is used when devices are already connected, and also
            // when their list can't be obtained.
            if (state != BluetoothProfile.STATE_DISCONNECTED) {
                try {
                    int nConnectedDevices = getConnectedDevices().size();
                    if (nConnectedDevices > 0) {
                        return 2;
                    }
                } catch (IOException ex) {
                    return 2;
                }
            }
            // An invalid address throws IllegalArgumentException instead of returning a code.
            if (!BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
                throw new IllegalArgumentException("Invalid Bluetooth Address");
            }

            BluetoothDevice targetDevice = bluetoothAdapter.getRemoteDevice(deviceAddress);
            boolean connectStarted = runConnectionChange(context, bluetoothAdapter, targetDevice,
                                                        true, timeout, timeUnit);
            // 0 only when the connect call was accepted and a connected broadcast arrived before
            // the timeout.
            return connectStarted ? 0 : 1;
        } finally {
            this.connectingThread = null;
        }
    }

    /**
     * Disconnect A2DP device.
     * @param deviceAddress BT device address
     * @return true if disconnect success appears
     */
    public boolean disconnect(String deviceAddress) {
        // With a zero timeout the wait does not block. This returns true only if the profile is
        // already disconnected, or the disconnected broadcast has already been counted when the
        // wait runs.
        return disconnect(deviceAddress, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * Disconnect A2DP device with timeout.
     * @param deviceAddress BT device address
     * @param timeout time to wait for disconnection
     * @param timeUnit unit of timeout value
     * @return true if disconnect success appears before timeout
     */
    public synchronized boolean disconnect(String deviceAddress, long timeout, TimeUnit timeUnit) {
        Thread currentThread = Thread.currentThread();
        this.connectingThread = currentThread;
        try {
            int state = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
            // Checks the whole profile, not the given device; any disconnected profile state
            // returns true without a call.
            if (state == BluetoothProfile.STATE_DISCONNECTED) {
                return true;
            }
            BluetoothDevice targetDevice = bluetoothAdapter.getRemoteDevice(deviceAddress);
            boolean connected = runConnectionChange(context, bluetoothAdapter, targetDevice,
                                                    false, timeout, timeUnit);
            // Despite its name, connected holds the disconnection result here.
            if (connected) {
                return true;
            }
            SpLog.warn(logTag, "failed to disconnect");
        } finally {
            this.connectingThread = null;
        }
        return false;
    }

    /**
     * Binds the proxy, registers the receiver, invokes connect or disconnect, then waits for the
     * broadcast. The finally block always closes the proxy and opens the listener's latches.
     */
    private static boolean runConnectionChange(
                Context context,
                BluetoothAdapter bluetoothAdapter,
                BluetoothDevice targetDevice,
                boolean isConnect,
                long timeout, TimeUnit timeUnit) {
        A2dpProxyServiceListener listener = new A2dpProxyServiceListener();
        A2dpEventObserver receiver = new A2dpEventObserver(context);
        try {
            // connect to BluetoothA2dp proxy
            bluetoothAdapter.getProfileProxy(context, listener, BluetoothProfile.A2DP);
            if (!listener.awaitConnected()) {
                return false;
            }
            BluetoothA2dp proxy = listener.getA2dpProxy();

            // Registered before the method is invoked so a fast state-change broadcast is not
            // missed.
            receiver.startObserving();

            boolean connected;
            if (isConnect) {
                connected = waitForConnect(proxy, receiver, targetDevice, timeout, timeUnit);
            } else {
                connected = waitForDisconnect(proxy, receiver, targetDevice, timeout, timeUnit);
            }

            // Must run before dispose() in the finally block, which throws while the receiver is
            // still registered.
            receiver.stopObserving();

            return connected;
        } finally {
            // close BluetoothA2dp proxy
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP,
                    listener.getA2dpProxy());
            listener.releaseAll();
            receiver.dispose();
        }
    }

    /**
     * waitForConnect
     * - invoke BluetoothA2dp.connect(targetDevice) by reflection
     * - wait for A2DP.ACTION_CONNECTION_STATE_CHANGED by receiver.waitConnected()
     * @param proxy BluetoothA2dp proxy
     * @param receiver A2dpEventObserver
     * @param targetDevice BluetoothDevice
     * @param timeout timeout value
     * @param timeUnit timeout value's unit
     * @return true if connected before timeout
     */
    private static boolean waitForConnect(
            BluetoothA2dp proxy,
            A2dpEventObserver receiver,
            BluetoothDevice targetDevice,
            long timeout, TimeUnit timeUnit) {
        boolean connectionStart = invokeProfileMethod(proxy, "connect", targetDevice);
        if (!connectionStart) {
            return false;
        }

        // The receiver does not check which device a broadcast is for, so any A2DP device reaching
        // connected ends this wait.
        return receiver.waitConnected(timeout, timeUnit);
    }

    /**
     * waitForDisconnect
     * - invoke BluetoothA2dp.disconnect(targetDevice) by reflection
     * - wait for A2DP.ACTION_CONNECTION_STATE_CHANGED by receiver.waitDisconnected()
     * @param proxy BluetoothA2dp proxy
     * @param receiver A2dpEventObserver
     * @param targetDevice BluetoothDevice
     * @param timeout timeout value
     * @param timeUnit timeout value's unit
     * @return true if disconnected before timeout
     */
    private static boolean waitForDisconnect(
            BluetoothA2dp proxy,
            A2dpEventObserver receiver,
            BluetoothDevice targetDevice,
            long timeout, TimeUnit timeUnit) {
        boolean disconnectionStart = invokeProfileMethod(proxy, "disconnect", targetDevice);
        if (!disconnectionStart) {
            return false;
        }
        return receiver.waitDisconnected(timeout, timeUnit);
    }

    /**
     * invoke given [methodName] using reflection for connect/disconnect
     */
    private static boolean invokeProfileMethod(
                    BluetoothA2dp proxy,
                    String methodName,
                    BluetoothDevice targetDevice) {
        Class profileClass = proxy.getClass();
        Method method = null;
        try {
            // getMethod finds only public methods, inherited ones included.
            method = profileClass.getMethod(methodName, BluetoothDevice.class);
        } catch (SecurityException ex) {
            // Falls through with method still null, which the check below turns into false.
            SpLog.logException(logTag, ex);
        } catch (NoSuchMethodException ex) {
            SpLog.logException(logTag, ex);
            return false;
        }
        if (null == method) {
            return false;
        }

        try {
            // The method is expected to return a Boolean; a true result means the request was
            // accepted, not that the state has changed.
            Boolean invoked = (Boolean) method.invoke(proxy, targetDevice);
            if (invoked) {
                boolean isConnect = "connect".equals(methodName);
                logConnectionCall(isConnect);
            }
            return invoked;
        } catch (IllegalAccessException ex) {
            SpLog.logException(logTag, ex);
        } catch (InvocationTargetException ex) {
            SpLog.logException(logTag, ex);
        }
        return false;
    }

    /**
     * Checking where connect/disconnect API actually called from
     * this is for trouble shooting
     */
    private static final String TAG_A2DP_DEBUG = "A2DP_DEBUG";
    /**
     * The Throwable only captures the caller's stack for logging; it is never thrown.
     */
    public static void logConnectionCall(boolean isConnect) {
        Throwable a2dpConnectOrDisconnect = new Throwable();
        StackTraceElement[] stackTraces = a2dpConnectOrDisconnect.getStackTrace();
        SpLog.debug(TAG_A2DP_DEBUG, "[START] " + (isConnect ? "connect" : "disconnect") + " called");
        for (StackTraceElement element: stackTraces) {
            SpLog.debug(TAG_A2DP_DEBUG, element.toString());
        }
        SpLog.debug(TAG_A2DP_DEBUG, "[END] " + (isConnect ? "connect" : "disconnect") + " called");
    }
}
