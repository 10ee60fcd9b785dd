package com.draratro.songpal.app.missions.connection.ble;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.DeviceUpdateEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.permission.PermissionUtil;
import com.draratro.songpal.ble.central.ScanManager;
import com.draratro.songpal.ble.central.ScanManagerBaseCreator;
import com.draratro.songpal.ble.client.GattSwitcherAndroidFactory;
import com.draratro.songpal.foundation.DeviceRegistry;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.TandemOverBleConnectionInitiator;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.BleHash;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;
import com.squareup.otto.Subscribe;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Connects to a device's Tandem over BLE, found by its BleHash or its BdAddress (LE).
 * Success is reported once a DeviceUpdateEvent for the target device arrives.
 */
public class InstantTandemOverBleConnection {

    private static final String TAG = InstantTandemOverBleConnection.class.getSimpleName();

    private final Context context;
    private final FoundationService foundationService;
    private final DeviceId targetDeviceId;
    private TandemOverBleConnectionInitiator initiator;
    private Timer timer;
    private Callback callback;
    private BleHash bleHash;
    private BdAddress bdAddress;

    /**
     * Callback that is invoked on connection success or failure.
     */
    public interface  Callback {
        /** Callback when to connect to the BLE device. */
        void onConnected(DeviceModel deviceModel);
        /** Callback when some error occurred. */
        void onFailed(FailedCause cause);
    }

    /**
     * Failed cause for failed callback.
     */
    public enum FailedCause {
        /** Unavailable device protocol **/
        UNAVAILABLE_PROTOCOL_VERSION,
        /** Timeout */
        TIMEOUT,
        /** Target Service not found */
        TARGET_SERVICE_NOT_FOUND,
        /** Connection */
        CONNECTION_ERROR,
        /** Initialization */
        INITIALIZATION_ERROR
    }

    /**
     * Constructor.
     * @param context context
     * @param foundationService FoundationService
     * @param targetDeviceId The device id of BLE device that wants to connect.
     * @param callback {@link Callback}
     */
    public InstantTandemOverBleConnection(Context context,
                                          FoundationService foundationService,
                                          DeviceId targetDeviceId,
                                          Callback callback) {
        this.context = context;
        this.foundationService = foundationService;
        this.targetDeviceId = targetDeviceId;
        this.callback = callback;
    }

    /**
     * Start connecting to the device by device's discovered BdAddress (LE).
     * @param bdAddress device's discovered BdAddress (LE)
     */
    public synchronized void startByAddress(BdAddress bdAddress, long timeout, TimeUnit timeUnit) {
        // Without a foundation there is no DeviceRegistry to get an initiator from, so this
        // returns without reporting to the callback.
        if (foundationService.getFoundation() == null){
            return;
        }
        // A non-null timer marks a running attempt. It is set only here and cleared in clearState,
        // so a second start while one is running is ignored.
        if (timer != null) {
            SpLog.debug(TAG, "Connection is already running");
            return;
        }

        // If BLUETOOTH_CONNECT is missing, this returns before any state is set and the callback
        // is never called.
        if (!PermissionUtil.isBluetoothConnectGranted()){
            SpLog.debug(TAG, "start: BLUETOOTH_CONNECT not granted");
            return;
        }

        SpLog.debug(TAG, "* Start");

        // Kept so onDeviceUpdated can match incoming devices by LE address. clearState resets it
        // to null.
        this.bdAddress = bdAddress;
        // Registration comes before the connect starts, so a DeviceUpdateEvent sent right after
        // success is not missed. clearState unregisters together with cancelling the timer.
        BusProvider.getBus().register(this);
        timer = new Timer();
        // The timeout covers both the connect and the wait for the DeviceUpdateEvent. For example,
        // timeout 10 with SECONDS fires after 10000 ms unless clearState cancels it first.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                notifyFailed(FailedCause.TIMEOUT);
            }
        }, timeUnit.toMillis(timeout));

        // The connect runs on a worker thread, so initiator is assigned there under this lock
        // once the worker takes it again.
        ThreadProvider.execute(() -> {
            connectByBdAddress(bdAddress);
        });
    }

    /**
     * Start connecting to the device by device's discovered BleHash.
     * @param bleHash device's discovered BleHash
     */
    public synchronized void startByBleHash(BleHash bleHash, long timeout, TimeUnit timeUnit) {
        if (foundationService.getFoundation() == null){
            return;
        }
        if (timer != null) {
            SpLog.debug(TAG, "Connection is already running");
            return;
        }

        SpLog.debug(TAG, "* Start");

        this.bleHash = bleHash;
        BusProvider.getBus().register(this);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                notifyFailed(FailedCause.TIMEOUT);
            }
        }, timeUnit.toMillis(timeout));

        ThreadProvider.execute(() -> {
            connectByBleHash(bleHash);
        });
    }

    /**
     * Cancel the connection process if it is ongoing.
     */
    public synchronized void cancel() {
        // After this, neither the timer nor a DeviceUpdateEvent can report, and cancel itself
        // never calls the callback.
        clearState();

        if (initiator != null) {
            // Without BLUETOOTH_CONNECT the initiator is dropped without cancelling its
            // connection.
            if (PermissionUtil.isBluetoothConnectGranted()){
                SpLog.debug(TAG, "* Cancel");
                initiator.cancelConnection();
            } else {
                SpLog.debug(TAG, "cancel: BLUETOOTH_CONNECT not granted");
            }
            initiator = null;
        }
    }

    /**
     * Connection will be attempted to connect BLE device in this method.
     * @param bleHash device's discovered BleHash
     */
    private void connectByBleHash(BleHash bleHash) {

        DeviceRegistry registry = foundationService.getFoundation().getDeviceRegistry();

        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        synchronized (this) {
            // An attempt that already ended has no timer, so the connect is not started.
            if (timer == null) {
                return;
            }
            // A fresh initiator is taken for each attempt and stored so cancel can stop it.
            initiator = registry.getTandemOverBleInitiator();

            // Only the BleHash path gets a ScanManager; the BdAddress path connects without one.
            ScanManager scanManager = new ScanManager(
                    ScanManagerBaseCreator.getInstance().create(context)
            );

            // Connect to BLE
            //noinspection MissingPermission
            initiator.connectOverBleHash(bleHash, scanManager,
                    GattSwitcherAndroidFactory.create(context, manager.getAdapter(), false), initiatorCallback);
        }
    }

    /**
     * Connection will be attempted to connect BLE device in this method.
     *
     * @param bdAddress device's discovered BdAddress (LE)
     */
    private void connectByBdAddress(BdAddress bdAddress) {

        DeviceRegistry registry = foundationService.getFoundation().getDeviceRegistry();

        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        synchronized (this) {
            // An attempt that already ended has no timer, so the connect is not started.
            if (timer == null) {
                return;
            }
            initiator = registry.getTandemOverBleInitiator();

            // Connect to BLE
            //noinspection MissingPermission
            initiator.connectOverBleAddress(bdAddress,
                    GattSwitcherAndroidFactory.create(context, manager.getAdapter(), false), initiatorCallback);
        }
    }

    /**
     * Initiator results never report success themselves; success is reported only from
     * onDeviceUpdated.
     */
    private final TandemOverBleConnectionInitiator.Callback initiatorCallback = new TandemOverBleConnectionInitiator.Callback() {
        @Override
        public void onSucceeded() {
            initiator = null;
            // Wait for the DeviceUpdateEvent.
        }

        @Override
        public void onFailed(TandemOverBleConnectionInitiator.FailedCause cause) {
            initiator = null;
            switch (cause) {
                // CANCELED follows cancel(), which has already cleared state, so nothing is
                // reported.
                case CANCELED:
                    return;
                case TARGET_SERVICE_NOT_FOUND:
                    notifyFailed(FailedCause.TARGET_SERVICE_NOT_FOUND);
                    return;
                // Nothing is reported here, so the attempt ends with TIMEOUT unless a matching
                // DeviceUpdateEvent arrives first.
                case BLE_PAIRING_NEEDED:
                    return;
                // Every other initiator cause is reported as CONNECTION_ERROR.
                default:
                    notifyFailed(FailedCause.CONNECTION_ERROR);
                    return;
            }
        }
    };

    /**
     * Whether the received device is the target: it matches by DeviceId, BleHash or BdAddress (LE).
     */
    private static boolean matchesTarget(DeviceId receivedDeviceId, Capability receivedCapability,
                                         DeviceId expectedDeviceId, BleHash expectedBleHash, BdAddress expectedBdLeAddress) {
        // A match on any one of DeviceId, BleHash or LE address is enough; a mismatch is only
        // logged. A null expected hash or address is skipped, so after clearState only the
        // DeviceId can match.
        boolean result = false;

        if (expectedDeviceId.equals(receivedDeviceId)) {
            SpLog.debug(TAG, "DeviceId matched. [ " + expectedDeviceId + " ]");
            result = true;
        } else {
            SpLog.debug(TAG, "DeviceId does not match [ expectedDeviceId : " + expectedDeviceId + ", receivedDeviceId : " + receivedDeviceId + " ]");
        }
        if (expectedBleHash != null) {
            BleHash receivedBleHash = receivedCapability.getBleHash();
            if (expectedBleHash.equals(receivedBleHash)) {
                SpLog.debug(TAG, "BleHash matched. [ " + expectedBleHash + " ]");
                result = true;
            } else {
                SpLog.warn(TAG, "BleHash does not match [ expectedBleHash : " + expectedBleHash + ", receivedBleHash : " + receivedBleHash + " ]");
            }
        }
        if (expectedBdLeAddress != null) {
            Set<BdAddress> receivedBdLeAddresses = receivedCapability.getSecondaryBdAddresses();
            if (receivedBdLeAddresses.contains(expectedBdLeAddress)) {
                SpLog.debug(TAG, "BdAddress(LE) matched. [ " + expectedBdLeAddress.toString() + " ]");
                result = true;
            } else {
                SpLog.warn(TAG, "BdAddress(LE) does not match [ expectedBdLeAddress : " + expectedBdLeAddress + ", receivedBdLeAddresses : " + receivedBdLeAddresses + " ]");
            }
        }

        return result;
    }

    /**
     * Processing of EventBus DeviceUpdateEvent.
     *
     * @param event EventBus
     */
    @Subscribe
    public void onDeviceUpdated(DeviceUpdateEvent event) {
        // Events arrive only while registered. Any matching update ends the attempt: a connected
        // Tandem over BLE means success; a null Tandem, a disconnected one or another transport
        // means INITIALIZATION_ERROR.
        DeviceModel deviceModel = event.getDeviceModel();

        DeviceId receivedDeviceId = deviceModel.getDevice().getId();
        Capability receivedCapability = deviceModel.getDevice().getCapability();
        Tandem receivedTandem = deviceModel.getDevice().getTandem();

        SpLog.debug(TAG, "onReceive DeviceUpdateEvent" + " [ DeviceId : " + receivedDeviceId + ", Tandem transport : " + (receivedTandem != null ? receivedTandem.getTransport() : "null") + " ]");
        if (!matchesTarget(receivedDeviceId, receivedCapability, targetDeviceId, bleHash, bdAddress)) {
            SpLog.warn(TAG, "onDeviceUpdated was not for the target device.");
            return;
        }

        if (receivedTandem != null && receivedTandem.isConnected() && receivedTandem.getTransport() == Transport.BLE) {
            notifySuccess(deviceModel);
        } else {
            notifyFailed(FailedCause.INITIALIZATION_ERROR);
        }
    }

    private synchronized void notifySuccess(DeviceModel deviceModel) {
        SpLog.debug(TAG, "Connection was completed");
        clearState();
        // The callback is nulled after its first use, so success or failure is reported at most
        // once. A later timeout or event finds it null.
        if (callback != null) {
            callback.onConnected(deviceModel);
            callback = null;
        }
    }

    private synchronized void notifyFailed(FailedCause cause) {
        SpLog.debug(TAG, "Connection was failed : " + cause);
        clearState();
        if (callback != null) {
            callback.onFailed(cause);
            callback = null;
        }
    }

    /**
     * Callers hold the lock. The timer doubles as the registration flag, so unregister runs only
     * once per started attempt.
     */
    private void clearState() {
        bleHash = null;
        bdAddress = null;
        if (timer != null) {
            BusProvider.getBus().unregister(this);
            timer.cancel();
            timer = null;
        }
    }
}
