/*
 * Runs a one-shot attempt to reach the device named by a DeviceId and Capability, over Bluetooth
 * (A2DP, SPP or BLE connectors) and, when the Type allows IP, by turning Wi-Fi on and repeating
 * Wake-on-LAN packets. start picks a connection path from the capability's addresses and protocol
 * flags, runs it on a worker thread and arms a timeout timer. Meanwhile a broadcast receiver
 * reacts to Bluetooth and Wi-Fi state changes, and event bus subscribers watch for the target
 * device appearing with a connection. Whichever of success, failure, timeout or cancel comes first
 * passes through a synchronized notify method. That method runs cleanup and hands the outcome to
 * the Callback, which is then cleared so any later outcome is dropped.
 */
package com.draratro.songpal.app.missions.discovery;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.DeviceUpdateEvent;
import com.draratro.songpal.app.eventbus.event.TobProtocolUpdateEvent;
import com.draratro.songpal.app.j2objc.device.DeviceEntry;
import com.draratro.songpal.app.missions.connection.ble.InstantMcOverBleConnection;
import com.draratro.songpal.app.missions.connection.ble.InstantTandemOverBleConnection;
import com.draratro.songpal.app.missions.connection.spp.InstantMcSppConnection;
import com.draratro.songpal.app.missions.connection.spp.InstantTandemSppConnection;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.protocol.a2dp.A2dpConnection;
import com.draratro.songpal.app.storage.FoundationDatabase;
import com.draratro.songpal.app.util.BtUtil;
import com.draratro.songpal.app.util.DeviceConnectionUtil;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.app.util.SnackBarUtil;
import com.draratro.songpal.app.util.TobDeviceUtil;
import com.draratro.songpal.app.util.WifiUtil;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.Foundation;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.BleHash;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.DeviceIdProvider;
import com.draratro.songpal.foundation.j2objc.device.MacAddress;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.foundation.j2objc.spble.BleCapability;
import com.draratro.songpal.foundation.network.WakeOnLan;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.AndroidThread;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class InstantDiscovery {
    private static final String TAG = InstantDiscovery.class.getSimpleName();
    /**
     * Pause between Wake-on-LAN rounds; with two MAC addresses the repeater sends both packets and
     * refreshes the registry once every 5 seconds.
     */
    private static final long WOL_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(5);

    /**
     * Fires the TIMEOUT failure; cancelled in cleanup, after which it cannot be scheduled again,
     * so each instance supports a single start.
     */
    private final Timer timer;
    private final FoundationService foundationService;
    private final DeviceId deviceId;
    private final Capability capability;
    private final Type type;
    /**
     * Held weakly so a pending discovery does not keep the Activity alive; used only to ask for
     * Wi-Fi to be enabled.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * Sentinel that matches no real adapter state, so the first STATE_ON broadcast counts as a
     * transition into ON.
     */
    private int lastBtState = Integer.MIN_VALUE;
    /**
     * UNKNOWN marks that no Wi-Fi broadcast has been handled yet; handleWifiStateChanged uses it
     * to tell the first broadcast from later ones.
     */
    private int lastWifiState = WifiManager.WIFI_STATE_UNKNOWN;
    private InstantTandemSppConnection tandemSppConnection;
    private InstantMcSppConnection mcSppConnection;
    private InstantTandemOverBleConnection tandemBleConnection;
    private InstantMcOverBleConnection mcBleConnection;
    /**
     * Worker thread fields are kept only so cleanup can interrupt them; a later connect call
     * overwrites the previous thread reference.
     */
    private Thread wolThread;
    private Thread a2dpThread;
    private Thread sppThread;
    private Thread bleThread;
    /**
     * Set to null after the first outcome is delivered, which is how every notify method
     * guarantees at most one callback.
     */
    private Callback callback;
    /**
     * True while the bus subscription and the receiver are registered; cleanup checks it so they
     * are unregistered exactly once, and the SPP tasks check it under the lock to avoid starting
     * after cleanup.
     */
    private boolean registered;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without an action cannot be dispatched and is ignored.
            if (intent.getAction() == null) return;

            switch (intent.getAction()) {
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    handleWifiStateChanged(intent);
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    handleBtStateChanged(intent);
                    break;
            }
        }
    };

    /**
     * Registers with the event bus and the state receiver immediately, before start, so events
     * arriving from now on are seen. Only cleanup undoes these registrations, so each instance has
     * to reach a result, a timeout or cancel, or it stays registered.
     */
    public InstantDiscovery(final Type type,
                            final DeviceId deviceId,
                            final Capability capability,
                            final FoundationService foundationService,
                            final Callback callback,
                            final Activity activity) {
        this.type = type;
        this.deviceId = deviceId;
        this.capability = capability;
        this.foundationService = foundationService;
        this.callback = callback;
        this.timer = new Timer();
        this.activityRef = new WeakReference<>(activity);

        BusProvider.getBus().register(this);
        SongPal.getContext().registerReceiver(stateReceiver, new IntentFilter() {{
            addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        }});
        registered = true;
    }

    private void sendWolPackets(WifiManager wifi, String[] macs) {
        // Thread.interrupted also clears the flag. SystemClock.sleep does not throw on interrupt
        // but keeps it pending, so an interrupt from cleanup ends the loop at the next check, at
        // most one interval later. The loop also stops if the foundation goes away.
        while (!Thread.interrupted() && foundationService != null && foundationService.getFoundation() != null) {
            WakeOnLan.sendWakeOnLan(wifi, macs);
            foundationService.getFoundation().getDeviceRegistry().refreshDevices(false);
            SystemClock.sleep(WOL_INTERVAL_MILLIS);
        }
    }

    /**
     * Success path for results delivered as a DeviceEntry. It runs cleanup before the callback, so
     * the caller receives the entry after all connectors and listeners are already stopped. It is
     * synchronized so it cannot interleave with the other notify methods or with the SPP tasks
     * creating their connections.
     */
    private synchronized void notifyTobDiscovered(final DeviceEntry entry) {
        SpLog.debug(TAG, "Discovered target device: " + TobDeviceUtil.getDevice(entry).getCapability().getDisplayName());
        cleanup();

        Callback savedCallback = callback;
        if (savedCallback != null) {
            savedCallback.onEntryDiscovered(entry);
            callback = null;
        }
    }

    /**
     * Same sequence as notifyTobDiscovered, but for results delivered as a DeviceModel, from the
     * tandem BLE connector or the bus.
     */
    private synchronized void notifyModelDiscovered(final DeviceModel model) {
        SpLog.debug(TAG, "Discovered target device: " + model.getDevice().getCapability().getDisplayName());
        cleanup();

        Callback savedCallback = callback;
        if (savedCallback != null) {
            savedCallback.onModelDiscovered(model);
            callback = null;
        }
    }

    /**
     * Shared end point for timeout, cancel, connector failures and unusable addresses. When called
     * after another outcome, it only repeats the idempotent cleanup, because the callback is
     * already null.
     */
    private synchronized void notifyFailed(final FailedCause cause) {
        SpLog.debug(TAG, "Failed : " + cause);
        cleanup();

        Callback savedCallback = callback;
        if (savedCallback != null) {
            savedCallback.onFailed(cause);
            callback = null;
        }
    }

    /**
     * Does nothing when Wi-Fi is off, when a repeater already exists, or when the capability lists
     * no MAC addresses. Because wolThread is never cleared, a repeater starts at most once per
     * instance.
     */
    private void startWolRepeater() {
        final WifiManager wifi = (WifiManager) SongPal.getContext()
                .getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (!wifi.isWifiEnabled() || wolThread != null ||
                capability == null || capability.getMacAddresses().isEmpty()) return;

        // Converts the MAC addresses to strings once, so the worker thread reuses the same array
        // on every round.
        final List<String> macList = new ArrayList<>();
        for (MacAddress address : capability.getMacAddresses()) {
            macList.add(address.toString());
        }

        final String[] macs = new String[macList.size()];
        macList.toArray(macs);

        wolThread = new Thread(() -> sendWolPackets(wifi, macs));
        wolThread.setName("WOL repeater");
        wolThread.start();
    }

    private void connectA2dp() {
        SpLog.debug(TAG, "connectA2dp");

        // Logging with true here marks the start of a connection attempt in the A2DP state log.
        A2dpConnection.logStateCall(true);

        final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is fetched on the calling thread and passed in, so the task uses the adapter
        // that existed when the attempt began.
        a2dpThread = new Thread(() -> runA2dpConnectTask(btAdapter));
        a2dpThread.setName("A2DP connector");
        a2dpThread.start();
    }

    private void connectMcOverBle(long timeout, TimeUnit unit, BleHash bleHash, BdAddress bdAddress) {
        SpLog.debug(TAG, "connectMcOverBle");

        bleThread = new Thread(() -> runMcOverBleTask(bdAddress, bleHash, timeout, unit));
        bleThread.setName("Over Ble connector");
        bleThread.start();
    }

    private void connectMcSpp(long timeout, TimeUnit unit, BdAddress bdAddress) {
        SpLog.debug(TAG, "connectMcSpp");

        sppThread = new Thread(() -> runMcSppTask(bdAddress, timeout, unit));
        sppThread.setName("SPP connector");
        sppThread.start();
    }

    private void connectTandemOverBle(long timeout, TimeUnit unit, BleHash bleHash, BdAddress bdAddress) {
        SpLog.debug(TAG, "connectTandemOverBle");

        bleThread = new Thread(() -> runTandemOverBleTask(bdAddress, bleHash, timeout, unit));
        bleThread.setName("Over Ble connector");
        bleThread.start();
    }

    private void connectTandemSpp(long timeout, TimeUnit unit, BdAddress bdAddress) {
        SpLog.debug(TAG, "connectTandemSpp");

        sppThread = new Thread(() -> runTandemSppTask(bdAddress, timeout, unit));
        sppThread.setName("SPP connector");
        sppThread.start();
    }

    /**
     * Frees the Bluetooth links so the target can be connected. First every registered device has
     * its tandem SPP and BLE links shut down and its Mc core stopped. Then every A2DP-connected
     * device except the target is disconnected.
     */
    private static void disconnectAll(final Foundation fd, final BdAddress targetAddress) {
        Collection<Device> devices = fd.getDeviceRegistry().getAllDevices();
        if (!devices.isEmpty()) {
            for (Device device : devices) {
                // Disconnect SPP connection of Tandem
                final Tandem tandemSpp = device.getTandem(Transport.SPP);
                if (tandemSpp != null && tandemSpp.isConnected()) {
                    tandemSpp.shutdown();
                }

                // Disconnect BLE connection of Tandem
                final Tandem tandemBle = device.getTandem(Transport.BLE);
                if (tandemBle != null && tandemBle.isConnected()) {
                    tandemBle.shutdown();
                }

                // Disconnect connection of Mc
                final Mc mc = device.getMc();
                if (mc != null) {
                    mc.stopCore();
                }
            }
        }

        try {
            final A2dpConnection a2dpConnection = new A2dpConnection(SongPal.getContext(), BluetoothAdapter.getDefaultAdapter());

            List<BluetoothDevice> connectedDevices = a2dpConnection.getConnectedDevices();
            if (!connectedDevices.isEmpty()) {
                for (BluetoothDevice d : connectedDevices) {
                    // The target is matched by comparing its colon-formatted address string with
                    // the Bluetooth device address, and is kept connected. Any other device is
                    // skipped only when disconnectDevice reports success.
                    if ((targetAddress != null && targetAddress.formatColon().equals(d.getAddress())) ||
                            a2dpConnection.disconnectDevice(d.getAddress())) continue;

                    // Disconnection failed: wait and retry from the beginning
                    try {
                        // A failed disconnect restarts the whole pass after 6 seconds, and this
                        // repeats until a pass succeeds. An interrupt during the wait abandons the
                        // work, which lets cleanup stop a worker stuck here.
                        Thread.sleep(6000);
                        disconnectAll(fd, targetAddress);
                        return;
                    } catch (InterruptedException e1) {
                        return;
                    }
                }
            }
        } catch (IOException e) {
            // do nothing
        }
    }

    /**
     * Every step is safe to repeat: registrations are guarded by the flag, Timer.cancel may be
     * called more than once, connectors are nulled after being cancelled, and interrupting a
     * finished thread has no effect.
     */
    private void cleanup() {
        if (registered) {
            BusProvider.getBus().unregister(this);
            SongPal.getContext().unregisterReceiver(stateReceiver);
            registered = false;
        }

        timer.cancel();

        if (tandemSppConnection != null) {
            // The tandem SPP connector is stopped through its timer, while the other connectors
            // use cancel.
            tandemSppConnection.cancelTimer();
            tandemSppConnection = null;
        }

        if (mcSppConnection != null) {
            mcSppConnection.cancel();
            mcSppConnection = null;
        }

        if (tandemBleConnection != null) {
            tandemBleConnection.cancel();
            tandemBleConnection = null;
        }

        if (mcBleConnection != null) {
            mcBleConnection.cancel();
            mcBleConnection = null;
        }

        // Interrupting is only a request. Each worker stops at its next interruptible point, such
        // as the 6 second sleeps or the Wake-on-LAN loop check.
        if (wolThread != null) {
            wolThread.interrupt();
        }

        if (a2dpThread != null) {
            a2dpThread.interrupt();
        }

        if (sppThread != null) {
            sppThread.interrupt();
        }

        if (bleThread != null) {
            bleThread.interrupt();
        }
    }

    private void handleBtStateChanged(Intent intent) {
        // Only an edge into STATE_ON starts A2DP. For example, the sequence TURNING_ON, ON, ON
        // triggers one connection, on the first ON. This is how a Bluetooth adapter enabled at
        // start's request gets its connection, because start itself returns without connecting in
        // that case.
        if (type.isBtEnabled()) {
            SpLog.debug(TAG, "handle BT state changed");
            int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (lastBtState != BluetoothAdapter.STATE_ON && btState == BluetoothAdapter.STATE_ON) {
                connectA2dp();
            }
            lastBtState = btState;
        }
    }

    private void handleWifiStateChanged(Intent intent) {
        // Wi-Fi handling runs only for the IP and IP_AND_BT types.
        if (!type.isIpEnabled()) return;

        // A wired Ethernet link already gives IP access, so Wi-Fi is not turned on in that case.
        if (WifiUtil.isEthernetConnected()) {
            SpLog.debug(TAG, "USB ether connected, DO not turn Wi-Fi on");
            return;
        }

        SpLog.debug(TAG, "handle Wi-Fi state changed");
        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

        // Only the first broadcast reporting DISABLED causes the enable request. Because
        // lastWifiState is then updated, a later DISABLED falls into the warning branch instead of
        // asking again. For example, DISABLED, ENABLING, ENABLED requests Wi-Fi, waits, then
        // starts the repeater.
        if (lastWifiState == WifiManager.WIFI_STATE_UNKNOWN && wifiState == WifiManager.WIFI_STATE_DISABLED) {
            // Wi-Fi is disabled at first, so request to turn it on
            lastWifiState = wifiState;
            Activity activity = activityRef.get();
            if (activity != null) {
                WifiUtil.enableWifi(activity, 0);
            }
            return;
        } else {
            lastWifiState = wifiState;
        }

        switch (wifiState) {
            case WifiManager.WIFI_STATE_ENABLED:
                SpLog.debug(TAG, "Wi-Fi enabled");
                startWolRepeater();
                break;

            case WifiManager.WIFI_STATE_ENABLING:
                break;

            // Covers DISABLING, DISABLED after the first broadcast, and UNKNOWN, which all mean
            // Wi-Fi did not come up; nothing is retried.
            default:
                SpLog.warn(TAG, "Failed to turn on Wi-Fi");
        }
    }

    /**
     * Runs on the A2DP connector thread and blocks there on the submitted task's result. Only the
     * first BD address of the capability is used.
     */
    private void runA2dpConnectTask(BluetoothAdapter btAdapter) {
        // A2DP connection
        BdAddress bdAddress = capability.getFirstBdAddress();
        if (bdAddress == null) {
            SpLog.warn(TAG, "BdAddress is null, so abort to connect A2DP.");
            return;
        }
        try {
            A2dpConnectTask.Result result = ThreadProvider.submit(
                    new A2dpConnectTask(bdAddress, btAdapter)).get();
            // RETRY_RECOMMENDED schedules a new attempt after 6 seconds through connectA2dp. That
            // call starts a fresh thread and replaces a2dpThread, so cleanup always interrupts the
            // newest attempt. An interrupt during the wait drops the retry.
            if (result == A2dpConnectTask.Result.RETRY_RECOMMENDED) {
                SpLog.debug(TAG, "Connected device list has no devices. Wait for 6 sec and try again.");
                try {
                    Thread.sleep(6000);
                    connectA2dp();
                } catch (InterruptedException e1) {
                    // do nothing
                }
            }
        } catch (InterruptedException | ExecutionException e) {
            SpLog.warn(TAG, "Failed to establish A2DP connection");
        }
    }

    /**
     * Returns early when a BLE Mc connector already exists, so repeated calls do not start a
     * second one. It then frees other Bluetooth links before connecting by BLE hash.
     */
    private void runMcOverBleTask(BdAddress bdAddress, BleHash bleHash, long timeout, final TimeUnit unit) {
        if (foundationService == null || foundationService.getFoundation() == null) {
            SpLog.warn(TAG, "Foundation is null, so abort to connect OverBle.");
            return;
        }

        if (mcBleConnection != null) {
            SpLog.debug(TAG, "Mc connection via BLE is already running");
            return;
        }

        // Disconnect existing connections
        disconnectAll(foundationService.getFoundation(), bdAddress);

        mcBleConnection = new InstantMcOverBleConnection(
                SongPal.getContext(),
                foundationService,
                deviceId,
                new InstantMcOverBleConnection.Callback() {
                    @Override
                    public void onSuccess(DeviceEntry deviceEntry) {
                        notifyTobDiscovered(deviceEntry);
                    }

                    @Override
                    public void onFailure(InstantMcOverBleConnection.FailedCause cause) {
                        // UNAVAILABLE_PROTOCOL_VERSION and TIMEOUT keep their meaning; every other
                        // connector cause is reported as CONNECTION_ERROR.
                        FailedCause failedCause;
                        switch (cause) {
                            case UNAVAILABLE_PROTOCOL_VERSION:
                                failedCause = FailedCause.UNAVAILABLE_PROTOCOL_VERSION;
                                break;

                            case TIMEOUT:
                                failedCause = FailedCause.TIMEOUT;
                                break;

                            default:
                                failedCause = FailedCause.CONNECTION_ERROR;
                                break;
                        }
                        notifyFailed(failedCause);
                    }
                });
        mcBleConnection.startByBleHash(bleHash, timeout, unit);
    }

    /**
     * disconnectAll can sleep for 6 seconds at a time, so it runs outside the lock; holding the
     * lock there would block the notify methods and the bus handlers.
     */
    private void runMcSppTask(BdAddress bdAddress, long timeout, final TimeUnit unit) {
        if (foundationService == null || foundationService.getFoundation() == null) {
            SpLog.warn(TAG, "Foundation is null, so abort to connect SPP.");
            return;
        }

        // Disconnect existing connections
        disconnectAll(foundationService.getFoundation(), bdAddress);

        // The lock orders connector creation against cleanup, which runs inside the synchronized
        // notify methods. If cleanup ran first, registered is false and nothing is created.
        // Otherwise the connector exists before cleanup runs and is cancelled by it.
        synchronized (this) {
            if (!registered) return;

            mcSppConnection = new InstantMcSppConnection(
                    bdAddress,
                    foundationService,
                    new InstantMcSppConnection.Callback() {
                        @Override
                        public void onConnected(DeviceEntry deviceEntry) {
                            notifyTobDiscovered(deviceEntry);
                        }

                        @Override
                        public void onFailed(InstantMcSppConnection.FailedCause cause) {
                            // Same cause mapping as in the BLE Mc task: only protocol-version and
                            // timeout causes pass through.
                            FailedCause failedCause;
                            switch (cause) {
                                case UNAVAILABLE_PROTOCOL_VERSION:
                                    failedCause = FailedCause.UNAVAILABLE_PROTOCOL_VERSION;
                                    break;

                                case TIMEOUT:
                                    failedCause = FailedCause.TIMEOUT;
                                    break;

                                default:
                                    failedCause = FailedCause.CONNECTION_ERROR;
                                    break;
                            }
                            notifyFailed(failedCause);
                        }
                    });
            mcSppConnection.start(timeout, unit);
        }
    }

    private void runTandemOverBleTask(BdAddress bdAddress, BleHash bleHash, long timeout, final TimeUnit unit) {
        if (foundationService == null || foundationService.getFoundation() == null) {
            SpLog.warn(TAG, "Foundation is null, so abort to connect OverBle.");
            return;
        }

        // Guards against a second tandem BLE connector in the same way the Mc task does.
        if (tandemBleConnection != null) {
            SpLog.debug(TAG, "Mc connection via BLE is already running");
            return;
        }

        // Disconnect existing connections
        disconnectAll(foundationService.getFoundation(), bdAddress);

        tandemBleConnection = new InstantTandemOverBleConnection(
                SongPal.getContext(),
                foundationService,
                deviceId,
                new InstantTandemOverBleConnection.Callback() {
                    @Override
                    public void onConnected(DeviceModel deviceModel) {
                        notifyModelDiscovered(deviceModel);
                    }

                    @Override
                    public void onFailed(InstantTandemOverBleConnection.FailedCause cause) {
                        // Same cause mapping as the other connectors, ending in notifyFailed.
                        FailedCause failedCause;
                        switch (cause) {
                            case UNAVAILABLE_PROTOCOL_VERSION:
                                failedCause = FailedCause.UNAVAILABLE_PROTOCOL_VERSION;
                                break;

                            case TIMEOUT:
                                failedCause = FailedCause.TIMEOUT;
                                break;

                            default:
                                failedCause = FailedCause.CONNECTION_ERROR;
                                break;
                        }
                        notifyFailed(failedCause);
                    }
                });
        tandemBleConnection.startByBleHash(bleHash, timeout, unit);
    }

    private void runTandemSppTask(BdAddress bdAddress, long timeout, final TimeUnit unit) {
        if (foundationService == null || foundationService.getFoundation() == null) {
            SpLog.warn(TAG, "Foundation is null, so abort to connect SPP.");
            return;
        }

        // Disconnect existing connections
        disconnectAll(foundationService.getFoundation(), bdAddress);

        synchronized (this) {
            if (!registered) return;

            // No callback is given to this connector, so this class learns of its outcome only
            // through the bus subscribers or the timeout timer.
            tandemSppConnection = new InstantTandemSppConnection(
                    bdAddress,
                    foundationService.getFoundation(),
                    null);
            tandemSppConnection.start(timeout, unit);
        }
    }

    /**
     * Call once after construction: the timer is scheduled on every path except the early
     * failures, and those failures cancel the timer first. Connection work runs on worker threads,
     * so start returns without waiting for it.
     */
    public void start(final long timeout, final TimeUnit unit, final Activity activity) {
        SpLog.debug(TAG, "Instant discovery start");

        // 1. Turn on Bluetooth
        if (type.isBtEnabled()) {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            // btAdapter can be null if android device is without BT
            if (btAdapter != null) {
                if (!btAdapter.isEnabled()) {
                    SpLog.info(TAG, "Enable BT");
                    // When the enable request is refused, a short snackbar is shown on the first
                    // child of the content view. Either way start does not connect here;
                    // connection waits for the STATE_ON broadcast.
                    boolean isEnabled = BtUtil.requestEnableBt(activity, 0);
                    if (!isEnabled) {
                        View contentView = activity.findViewById(android.R.id.content);
                        final View rootView = ((ViewGroup) contentView).getChildAt(0);
                        if (rootView != null) {
                            SnackBarUtil.makeShortMultilineSnackBar(rootView, R.string.i4).show();
                        }
                    }
                } else {
                    // 2. Connect device
                    BdAddress bdAddress = capability.getFirstBdAddress();
                    capability.getBleHash();
                    BleCapability bleCapability = capability.getBleCapability();

                    // Each path counts as supported either through the BD address direction check
                    // or through a protocol listed in the capability. The two BLE flags can also
                    // come from the BLE capability's secure-capable or legacy-compatible bits.
                    boolean isTandemV1SppSupported = (bdAddress != null && DeviceConnectionUtil.isTandemPrimaryDirection(bdAddress)) || capability.hasProtocol(Protocol.TANDEM_BT);
                    boolean isTandemV1OverBleSupported = (bleCapability != null && bleCapability.getSecureCapable()) || capability.hasProtocol(Protocol.TANDEM_BLE);
                    boolean isTandemV2SppSupported = (bdAddress != null && DeviceConnectionUtil.isTandemSecondaryDirection(bdAddress)) || capability.hasProtocol(Protocol.MC_BT);
                    boolean isTandemV2OverBleSupported = (bleCapability != null && bleCapability.getLegacyCompatible()) || capability.hasProtocol(Protocol.MC_BLE);

                    SpLog.debug(TAG, "[ isTandemV1SppSupported: " + isTandemV1SppSupported + ", isTandemV1OverBleSupported: " + isTandemV1OverBleSupported + ", isTandemV2SppSupported: " + isTandemV2SppSupported + ", isTandemV2OverBleSupported: " + isTandemV2OverBleSupported);

                    // The first group wins when both groups apply. Only an address passing
                    // isTandemPrimaryDirection leads to the tandem SPP connector; a group-one
                    // device with any other address, for example one that only lists TANDEM_BLE,
                    // falls back to A2DP.
                    if (isTandemV1SppSupported || isTandemV1OverBleSupported) {
                        if (bdAddress == null) {
                            SpLog.info(TAG, "BleHash & BdAddress are empty...");
                            notifyFailed(FailedCause.CONNECTION_ERROR);
                            return;
                        }
                        if (DeviceConnectionUtil.isTandemPrimaryDirection(bdAddress)) {
                            connectTandemSpp(timeout, unit, bdAddress);
                        } else {
                            connectA2dp();
                        }
                    } else if (isTandemV2SppSupported || isTandemV2OverBleSupported) {
                        // The second group always needs the address to pass
                        // isTandemSecondaryDirection; otherwise it fails at once, even when MC_BT
                        // or MC_BLE is listed. With a matching address it uses the Mc SPP
                        // connector.
                        if (bdAddress == null) {
                            SpLog.info(TAG, "BleHash & BdAddress are empty...");
                            notifyFailed(FailedCause.CONNECTION_ERROR);
                            return;
                        }
                        if (!DeviceConnectionUtil.isTandemSecondaryDirection(bdAddress)) {
                            SpLog.info(TAG, "DevB is not supported...");
                            notifyFailed(FailedCause.CONNECTION_ERROR);
                            return;
                        }
                        connectMcSpp(timeout, unit, bdAddress);
                    } else {
                        // A device that supports neither group is reached through A2DP alone.
                        connectA2dp();
                    }
                }
            }
        }

        // 3. Start timer for timeout
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread. After an earlier outcome the callback is already
                // null, so this only repeats cleanup.
                notifyFailed(FailedCause.TIMEOUT);
            }
        }, unit.toMillis(timeout));
    }

    /**
     * Reports CANCELED through the normal failure path, so it also runs cleanup. After another
     * outcome it has no further effect.
     */
    public synchronized void cancel() {
        SpLog.debug(TAG, "Cancelled");
        notifyFailed(FailedCause.CANCELED);
    }

    @Subscribe
    public synchronized void onDeviceUpdate(final DeviceUpdateEvent event) {
        DeviceModel model = event.getDeviceModel();
        // Updates for devices with neither an active connection nor a tandem connection do not end
        // discovery.
        if (!model.getDevice().hasActiveConnection() && !model.getDevice().hasTandemConnection()) {
            SpLog.debug(TAG, "onDeviceUpdateEvent(ignored): " + model.getDevice().getCapability().getDisplayName());
            return;
        }

        SpLog.debug(TAG, "onDeviceUpdateEvent: " + model.getDevice().getCapability().getDisplayName());

        DeviceIdProvider idProvider = new DeviceIdProvider(new FoundationDatabase(PackageUtil.getVersionCode()), AndroidThread.getInstance());
        UpnpUuid upnpUuid = model.getDevice().getCapability().getFirstUpnpUuid();

        // A device matches by its own id, or through the id stored for its first UPnP UUID, so an
        // IP instance of the same device also counts as found.
        if (model.getDevice().getId().equals(deviceId) || (upnpUuid != null && idProvider.findByUpnpUuid(upnpUuid).equals(deviceId))) {
            notifyModelDiscovered(model);
        }
    }

    @Subscribe
    public synchronized void onTobProtocolUpdateEvent(final TobProtocolUpdateEvent event) {
        DeviceEntry deviceEntry = event.getDeviceEntry();
        SpLog.debug(TAG, "TobProtocolUpdateEvent: " + deviceEntry.getSpec().getCapability().getDisplayName());

        // The entry must carry the target id and a non-null state before it is reported as found.
        if (deviceEntry.getSpec().getDeviceId().equals(deviceId) && deviceEntry.getState() != null) {
            notifyTobDiscovered(deviceEntry);
        }
    }

    /**
     * Selects which channels are active: ipEnabled turns on Wi-Fi handling and Wake-on-LAN, and
     * btEnabled turns on the Bluetooth branch of start and the reaction to Bluetooth state
     * changes.
     */
    public enum Type {
        IP(true, false),
        BT(false, true),
        IP_AND_BT(true, true),
        ;

        private final boolean ipEnabled;
        private final boolean btEnabled;

        Type(boolean ipEnabled, boolean btEnabled) {
            this.ipEnabled = ipEnabled;
            this.btEnabled = btEnabled;
        }

        public boolean isIpEnabled() {
            return ipEnabled;
        }

        public boolean isBtEnabled() {
            return btEnabled;
        }
    }

    /**
     * At most one of these methods is called per instance, after cleanup has run, and possibly on
     * a worker, Timer or bus thread.
     */
    public interface Callback {
        void onEntryDiscovered(DeviceEntry deviceEntry);

        void onModelDiscovered(DeviceModel deviceModel);

        void onFailed(FailedCause cause);
    }

    /**
     * CANCELED comes only from cancel; TIMEOUT comes from the timer or a connector;
     * CONNECTION_ERROR also covers a missing or unsuitable BD address in start.
     */
    public enum FailedCause {
        UNAVAILABLE_PROTOCOL_VERSION,
        TIMEOUT,
        CONNECTION_ERROR,
        CANCELED
    }
}
