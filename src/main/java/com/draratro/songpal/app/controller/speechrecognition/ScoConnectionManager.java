/*
 * Sets up and tears down the audio link of a Bluetooth headset by starting and stopping voice
 * recognition on the first connected headset, and reports each outcome to callbacks. A single
 * shared instance gets the default adapter, registers a receiver for headset audio state
 * broadcasts, and requests the headset profile proxy. Init listeners run when the proxy arrives or
 * after a timeout, whichever comes first. connect() and disconnect() set an in-progress flag and
 * arm a timeout on the main looper. The result then comes from an immediate check, the audio state
 * broadcast, or the timeout.
 */
package com.draratro.songpal.app.controller.speechrecognition;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;

public class ScoConnectionManager {
    private static final String TAG = ScoConnectionManager.class.getSimpleName();

    /**
     * These keys are what startTimeout and cancelTimeout map to one of the three timeout runnables
     * below; any other value is logged and ignored.
     */
    private static final int TIMEOUT_ID_CONNECT = 1001;
    private static final int TIMEOUT_ID_DISCONNECT = 1002;
    private static final int TIMEOUT_ID_INITIALIZE = 1003;
    /**
     * A 3000 ms delay, i.e. 3 seconds, shared by the connect, disconnect and initialization
     * timeouts.
     */
    private static final int TIMEOUT_MILLIS = 3000;

    private Context context;

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothHeadset headset;

    /**
     * Each flag is true from the start of its operation until a result is delivered. The audio
     * state receiver reports outcomes only while the matching flag is set, so audio changes nobody
     * asked for are ignored.
     */
    private boolean isConnecting = false;
    private boolean isDisconnecting = false;
    private ConnectListener connectListener;
    private DisconnectListener disconnectListener;
    private ArrayList<OnInitListener> initListeners;
    /**
     * This flag is set when initialization starts and cleared after listeners are notified. A
     * proxy that arrives after the init timeout has already fired therefore does not notify
     * listeners a second time.
     */
    private boolean isInitNotifyPending = false;

    /**
     * Timeouts are posted here, so the runnables and the listener callbacks they trigger run on
     * the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            notifyConnectFailure(ConnectionFailureDetail.TIMED_OUT);
        }
    };
    private Runnable disconnectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            notifyDisconnectFailure(DisconnectionFailureDetail.TIMED_OUT);
        }
    };
    /**
     * If the headset proxy has not connected within 3 s, initialization is reported anyway.
     * headset stays null, and connect attempts fail with FAILURE until the proxy arrives.
     */
    private Runnable initTimeoutTask = new Runnable() {
        @Override
        public void run() {
            notifyInitListeners();
        }
    };

    public enum ConnectionSuccessDetail {
        SUCCESS,
        ALREADY_CONNECTED
    }

    public enum ConnectionFailureDetail {
        FAILURE,
        BLUETOOTH_NOT_SUPPORTED,
        TIMED_OUT,
        BLUETOOTH_IS_DISABLE
    }

    public enum DisconnectionSuccessDetail {
        SUCCESS,
        ALREADY_DISCONNECTED
    }

    public enum DisconnectionFailureDetail {
        FAILURE,
        TIMED_OUT
    }

    public interface ConnectListener {
        void onConnectFailure(ConnectionFailureDetail detail);
        void onConnectSuccess(ConnectionSuccessDetail detail);
    }

    public interface DisconnectListener {
        void onDisconnectSuccess(DisconnectionSuccessDetail detail);
        void onDisconnectFailure(DisconnectionFailureDetail detail);
    }

    public interface OnInitListener {
        void onInitialized();
    }

    private boolean isBluetoothEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * Asks about the first connected headset device; a SecurityException counts as not connected.
     */
    private boolean isHeadsetAudioConnected() {
        if (headset == null) {
            return false;
        }

        BluetoothDevice device = getConnectedHeadsetDevice();

        try {
            return headset.isAudioConnected(device);
        } catch(SecurityException e) {
            SpLog.warn(TAG, "isConnectedDefault SecurityException to isAudioConnected");
            return false;
        }
    }

    /**
     * Removing before posting keeps at most one pending run per timeout kind. A repeated connect
     * therefore restarts the 3 s window instead of stacking a second TIMED_OUT.
     */
    private void startTimeout(int timeoutId) {

        if (mainHandler == null) {
            return;
        }

        Runnable task;
        switch(timeoutId) {
            case TIMEOUT_ID_CONNECT:
                task = connectTimeoutTask;
                break;

            case TIMEOUT_ID_DISCONNECT:
                task = disconnectTimeoutTask;
                break;

            case TIMEOUT_ID_INITIALIZE:
                task = initTimeoutTask;
                break;

            default:
                SpLog.debug(TAG, "can't start unknown time out id : " + timeoutId);
                return;
        }

        mainHandler.removeCallbacks(task);
        mainHandler.postDelayed(task, TIMEOUT_MILLIS);
    }

    private void cancelTimeout(int timeoutId) {
        if (mainHandler == null) {
            return;
        }

        Runnable task;
        switch(timeoutId) {
            case TIMEOUT_ID_CONNECT:
                task = connectTimeoutTask;
                break;

            case TIMEOUT_ID_DISCONNECT:
                task = disconnectTimeoutTask;
                break;

            case TIMEOUT_ID_INITIALIZE:
                task = initTimeoutTask;
                break;

            default:
                SpLog.debug(TAG, "can't start unknown time out id : " + timeoutId);
                return;

        }

        mainHandler.removeCallbacks(task);
    }

    /**
     * When startVoiceRecognition accepts the request, nothing is reported here. Success arrives
     * later through the STATE_AUDIO_CONNECTED broadcast, or TIMED_OUT comes after 3 s. An audio
     * link that is already up short-circuits to ALREADY_CONNECTED.
     */
    @SuppressLint("MissingPermission")
    private void connectHeadset() {
        if (headset == null) {
            notifyConnectFailure(ConnectionFailureDetail.FAILURE);
            return;
        }

        BluetoothDevice device = getConnectedHeadsetDevice();

        try {
            if (headset.isAudioConnected(device)) {
                notifyConnectSuccess(ConnectionSuccessDetail.ALREADY_CONNECTED);
                return;
            }
        } catch(SecurityException e) {
            SpLog.warn(TAG, "connectDefault SecurityException to isAudioConnected");
            notifyConnectFailure(ConnectionFailureDetail.FAILURE);
            return;
        }

        try {
            if (!headset.startVoiceRecognition(device)) {
                SpLog.debug(TAG, "bt head set connect failure");
                notifyConnectFailure(ConnectionFailureDetail.FAILURE);
            }
        } catch(SecurityException e) {
            SpLog.debug(TAG, "bt head set connect failure");
            notifyConnectFailure(ConnectionFailureDetail.FAILURE);
            return;
        }
    }

    /**
     * Works like connectHeadset in reverse. A link that is already down gives
     * ALREADY_DISCONNECTED, and a refused stopVoiceRecognition gives FAILURE. An accepted request
     * waits for STATE_AUDIO_DISCONNECTED or the timeout.
     */
    private void disconnectHeadset() {
        if (headset == null) {
            notifyDisconnectFailure(DisconnectionFailureDetail.FAILURE);
            return;
        }

        BluetoothDevice device = getConnectedHeadsetDevice();

        try {
            if (!headset.isAudioConnected(device)) {
                notifyDisconnectSuccess(DisconnectionSuccessDetail.ALREADY_DISCONNECTED);
                return;
            }
        } catch(SecurityException e) {
            SpLog.warn(TAG, "disConnectDefault SecurityException to isAudioConnected");
            notifyDisconnectFailure(DisconnectionFailureDetail.FAILURE);
            return;
        }

        try {
            if (!headset.stopVoiceRecognition(device)) {
                notifyDisconnectFailure(DisconnectionFailureDetail.FAILURE);
            }
        } catch(SecurityException e) {
            SpLog.warn(TAG, "disConnectDefault SecurityException to stopVoiceRecognition");
            notifyDisconnectFailure(DisconnectionFailureDetail.FAILURE);
        }
    }

    /**
     * Each notify method cancels its matching timeout before calling the listener, so a delayed
     * TIMED_OUT cannot follow an earlier result. The in-progress flag is cleared only after the
     * callback returns.
     */
    private void notifyConnectFailure(ConnectionFailureDetail detail) {
        if (connectListener == null) {
            return;
        }

        cancelTimeout(TIMEOUT_ID_CONNECT);
        connectListener.onConnectFailure(detail);
        isConnecting = false;
    }

    private void notifyConnectSuccess(ConnectionSuccessDetail detail) {
        if (connectListener == null) {
            return;
        }

        cancelTimeout(TIMEOUT_ID_CONNECT);
        connectListener.onConnectSuccess(detail);
        isConnecting = false;
    }

    private void notifyDisconnectFailure(DisconnectionFailureDetail detail) {
        if (disconnectListener == null) {
            return;
        }

        cancelTimeout(TIMEOUT_ID_DISCONNECT);
        disconnectListener.onDisconnectFailure(detail);
        isDisconnecting = false;
    }

    private void notifyDisconnectSuccess(DisconnectionSuccessDetail detail) {
        if (disconnectListener == null) {
            return;
        }

        cancelTimeout(TIMEOUT_ID_DISCONNECT);
        disconnectListener.onDisconnectSuccess(detail);
        isDisconnecting = false;
    }

    private boolean isInitialized = false;

    /**
     * The manager is marked initialized even when there are no listeners, which lets getInstance
     * call later listeners straight away.
     */
    private void notifyInitListeners() {
        isInitialized = true;

        if (initListeners == null) {
            return;
        }

        cancelTimeout(TIMEOUT_ID_INITIALIZE);
        for (OnInitListener listener : initListeners) {
            listener.onInitialized();
        }
        isInitNotifyPending = false;
    }

    private BluetoothAdapter fetchDefaultAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Callers check headset for null first. Returns the first entry of the connected list, or null
     * when the list is empty or the query throws SecurityException.
     */
    private BluetoothDevice getConnectedHeadsetDevice() {
        List<BluetoothDevice> devices;
        try {
            devices = headset.getConnectedDevices();
        } catch (SecurityException e) {
            SpLog.warn(TAG, "getCurrentHeadset SecurityException to getConnectedDevices");
            return null;
        }

        return (devices.size() > 0) ? devices.get(0) : null;
    }

    private static ScoConnectionManager instance;

    /**
     * Only the first call creates the instance and keeps its context. Later calls register the
     * listener and call it at once if initialization has finished; otherwise it runs with the
     * others when initialization completes.
     */
    public static ScoConnectionManager getInstance(Context context, OnInitListener onInitListener) {
        if (instance == null) {
            instance = new ScoConnectionManager(context, onInitListener);
        }
        else {
            instance.addInitListener(onInitListener);
            if (instance.isInitialized) {
                onInitListener.onInitialized();
            }
        }

        return instance;
    }

    private ScoConnectionManager(Context context, OnInitListener onInitListener) {
        this.context = context;
        // The listener is added before initBluetooth because, without an adapter, initialization
        // completes synchronously inside that call.
        addInitListener(onInitListener);
        initBluetooth();
    }

    private void initBluetooth() {
        bluetoothAdapter = fetchDefaultAdapter();

        initReceiver();

        startInitialization();
    }

    private void startInitialization() {
        // The flag and the timeout are set before the proxy request, since the request finishes
        // synchronously when there is no adapter.
        isInitNotifyPending = true;
        startTimeout(TIMEOUT_ID_INITIALIZE);
        requestHeadsetProxy();
    }

    private void requestHeadsetProxy() {
        if (bluetoothAdapter == null) {
            notifyInitListeners();
            return;
        }

        bluetoothAdapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                // From here on, headset queries can succeed. Listeners are notified here only if
                // the init timeout has not already done so.
                headset = (BluetoothHeadset) proxy;
                if (isInitNotifyPending) {
                    notifyInitListeners();
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {

            }
        }, BluetoothProfile.HEADSET);
    }

    private void initReceiver() {
        registerAudioStateReceiver();
    }

    private void registerAudioStateReceiver() {
        BroadcastReceiver stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(intent.getAction())) {
                    // A missing EXTRA_STATE yields -1, which is handled below as a failure of
                    // whichever operation is in progress; connect takes precedence.
                    int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                    switch(state) {
                        case BluetoothHeadset.STATE_AUDIO_CONNECTED:
                            if (isConnecting) {
                                notifyConnectSuccess(ConnectionSuccessDetail.SUCCESS);
                            }
                            break;

                        case BluetoothHeadset.STATE_AUDIO_DISCONNECTED:
                            if (isDisconnecting) {
                                notifyDisconnectSuccess(DisconnectionSuccessDetail.SUCCESS);
                            }
                            break;

                        case BluetoothHeadset.STATE_AUDIO_CONNECTING:
                            // do nothing
                            break;

                        case -1: // An error has occurred.
                            if (isConnecting) {
                                notifyConnectFailure(ConnectionFailureDetail.FAILURE);
                            }
                            else if (isDisconnecting) {
                                notifyDisconnectFailure(DisconnectionFailureDetail.FAILURE);
                            }
                            break;
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);

        context.registerReceiver(stateReceiver, filter);
    }

    public boolean isBluetoothDisabled() {
        return !isBluetoothEnabled();
    }

    /**
     * This reflects whether audio is live on the first connected headset, not just whether the
     * profile is connected. It is false while the proxy is not yet available.
     */
    public boolean isHeadsetConnected() {
        return isHeadsetAudioConnected();
    }

    public void setConnectListener(ConnectListener listener) {
        connectListener = listener;
    }

    public void setDisconnectListener(DisconnectListener listener) {
        disconnectListener = listener;
    }

    public void addInitListener(OnInitListener listener) {
        if (initListeners == null) {
            initListeners = new ArrayList<>();
        }

        initListeners.add(listener);
    }

    /**
     * The checks run in order: no adapter gives BLUETOOTH_NOT_SUPPORTED, adapter off gives
     * BLUETOOTH_IS_DISABLE, and live audio gives ALREADY_CONNECTED. Only after these does a real
     * attempt start. Example: an attempt starts at t=0 and a STATE_AUDIO_CONNECTED broadcast at
     * 1200 ms reports SUCCESS and cancels the timeout; with no broadcast, TIMED_OUT is reported at
     * 3000 ms.
     */
    public void connect() {
        if (bluetoothAdapter == null) {
            notifyConnectFailure(ConnectionFailureDetail.BLUETOOTH_NOT_SUPPORTED);
            return;
        }

        if (isBluetoothDisabled()) {
            notifyConnectFailure(ConnectionFailureDetail.BLUETOOTH_IS_DISABLE);
            return;
        }

        if (isHeadsetConnected()) {
            notifyConnectSuccess(ConnectionSuccessDetail.ALREADY_CONNECTED);
            return;
        }

        // This is set before connectHeadset so the receiver matches a resulting
        // STATE_AUDIO_CONNECTED broadcast to this attempt.
        isConnecting = true;
        startTimeout(TIMEOUT_ID_CONNECT);
        connectHeadset();
    }

    /**
     * There are no adapter checks here. With no proxy or no live audio, isHeadsetConnected is
     * false and ALREADY_DISCONNECTED is reported at once.
     */
    public void disconnect() {
        if (!isHeadsetConnected()) {
            notifyDisconnectSuccess(DisconnectionSuccessDetail.ALREADY_DISCONNECTED);
            return;
        }

        isDisconnecting = true;
        startTimeout(TIMEOUT_ID_DISCONNECT);
        disconnectHeadset();
    }
}
