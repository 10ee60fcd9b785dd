/*
 * Runs one device's GATT link on Android, acting both as the platform callback and as the
 * GattSession the rest of the client calls. A connect reaches onConnectionStateChange, which
 * starts service discovery. onServicesDiscovered then reports readiness through ready, and only a
 * successful discovery sets connected. find requires connected, so reads, writes and watches fail
 * until then. Each platform callback first tells the parser, then turns its status into a
 * GattError and its value into a Characteristic for the device's listener. Two tables, each
 * guarded by its own lock, remember per characteristic UUID how it was last written and how it is
 * watched, so the callbacks can pick the right listener method.
 */
package com.draratro.songpal.ble.client;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.draratro.songpal.util.SpLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The GATT session of one device on Android: the BluetoothGattCallback of its BluetoothGatt. It
 * discovers the services once connected, turns the platform callbacks into Characteristic objects
 * through the GattParser, and passes them to the BleGattDevice's listener.
 */
public class GattSessionAndroid extends BluetoothGattCallback implements GattSession {

    private static final String TAG = GattSessionAndroid.class.getSimpleName();

    /** Client Characteristic Configuration descriptor, where notifications are switched. */
    static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Told when the session is ready (services discovered) or has ended. */
    interface StateListener {
        /**
         * Called through ready: true once discovery succeeds and, unless that check is off, a
         * known service is found; false when discovery fails or the link drops before that point.
         */
        void onReady(boolean isSuccess, GattError error);

        /**
         * Called through ended at most once per session that got ready: isIntended is true when
         * close ran first, false for a drop the session did not ask for.
         */
        void onEnded(boolean isIntended, GattError error);
    }

    private final String address;
    private final GattParser parser;
    private final BleGattDevice device;
    /**
     * When false, discovery counts as successful only if at least one listed ServiceUuid is on the
     * device.
     */
    private final boolean tolerateCharacteristicsLacking;
    /**
     * When true, changes of characteristics that were never watched are passed on as notifications
     * instead of being dropped.
     */
    private final boolean forceToWatchCharacteristicChanged;

    /**
     * Set from the handle connectGatt returns and again in onConnectionStateChange; readers copy
     * it into a local before the null check.
     */
    private volatile BluetoothGatt bluetoothGatt;
    /**
     * True only between a successful discovery and the end of the link; it gates find and makes
     * ended fire at most once, since each path clears it before reporting.
     */
    private volatile boolean connected = false;
    /**
     * Set by close and never cleared, so any later disconnect counts as intended and never turns
     * into a failed ready.
     */
    private volatile boolean closing = false;
    /**
     * The switcher sets it before calling connectGatt, so it is in place before the first
     * callback.
     */
    private StateListener stateListener;

    /** Characteristics written without response, so their write result goes to onWriteWithoutResponse. */
    private final Set<UUID> writesWithoutResponse = new HashSet<>();
    /** Characteristics with notifications (false) or indications (true) switched on. */
    private final Map<UUID, Boolean> watched = new HashMap<>();

    public GattSessionAndroid(String address, GattParser parser, BleGattDevice device,
                              boolean tolerateCharacteristicsLacking, boolean forceToWatchCharacteristicChanged) {
        this.address = address;
        this.parser = parser;
        this.device = device;
        this.tolerateCharacteristicsLacking = tolerateCharacteristicsLacking;
        this.forceToWatchCharacteristicChanged = forceToWatchCharacteristicChanged;
    }

    void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        this.bluetoothGatt = bluetoothGatt;
    }

    void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Returns null when there is no handle, the session is not yet ready, either enum entry is
     * UNKNOWN with a null UUID, or the service or characteristic is absent; only the last two
     * cases are logged.
     */
    private BluetoothGattCharacteristic find(ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid) {
        BluetoothGatt gatt = bluetoothGatt;
        if (gatt == null || !connected || serviceUuid.getUuid() == null || characteristicUuid.getUuid() == null) {
            return null;
        }
        BluetoothGattService service = gatt.getService(serviceUuid.getUuid());
        if (service == null) {
            SpLog.warn(TAG, "No service " + serviceUuid + " on " + address);
            return null;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid.getUuid());
        if (characteristic == null) {
            SpLog.warn(TAG, "No characteristic " + characteristicUuid + " on " + address);
        }
        return characteristic;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public GattEventHandler getEventHandler() {
        return parser;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean writeCharacteristic(ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, byte[] data, boolean isRequiredResponse) {
        BluetoothGattCharacteristic characteristic = find(serviceUuid, characteristicUuid);
        if (characteristic == null) {
            return false;
        }
        // The write type decides whether the platform waits for a write response from the device.
        characteristic.setWriteType(isRequiredResponse
                ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        characteristic.setValue(data);
        // Records the kind of the latest write per characteristic UUID, so onCharacteristicWrite
        // can send the result to onWriteWithoutResponse or onWrite.
        synchronized (writesWithoutResponse) {
            if (isRequiredResponse) {
                writesWithoutResponse.remove(characteristic.getUuid());
            } else {
                writesWithoutResponse.add(characteristic.getUuid());
            }
        }
        // Only starts the write; the outcome arrives later in onCharacteristicWrite.
        return bluetoothGatt.writeCharacteristic(characteristic);
    }

    @Override
    public boolean readCharacteristic(ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid) {
        BluetoothGattCharacteristic characteristic = find(serviceUuid, characteristicUuid);
        // Short-circuits to false when find fails; the value arrives later in
        // onCharacteristicRead.
        return characteristic != null && bluetoothGatt.readCharacteristic(characteristic);
    }

    @Override
    public boolean setNotification(ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, boolean enable) {
        return watch(serviceUuid, characteristicUuid, enable, false);
    }

    @Override
    public boolean setIndication(ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, boolean enable) {
        return watch(serviceUuid, characteristicUuid, enable, true);
    }

    /**
     * Turns the local switch on or off first, then records the kind in watched before writing the
     * descriptor, so changes that arrive right after the write are already recognised.
     */
    @SuppressWarnings("deprecation")
    private boolean watch(ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, boolean enable, boolean indication) {
        BluetoothGattCharacteristic characteristic = find(serviceUuid, characteristicUuid);
        if (characteristic == null || !bluetoothGatt.setCharacteristicNotification(characteristic, enable)) {
            return false;
        }
        synchronized (watched) {
            if (enable) {
                watched.put(characteristic.getUuid(), indication);
            } else {
                watched.remove(characteristic.getUuid());
            }
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            // Without a configuration descriptor the local switch is all there is.
            device.getListener().onNotificationStateChange(true, serviceUuid, characteristicUuid, null, enable);
            return true;
        }
        // Picks the disable value, or the enable value for indications or for notifications,
        // before the descriptor is sent.
        descriptor.setValue(!enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                : indication ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        boolean written = bluetoothGatt.writeDescriptor(descriptor);
        // A failed enable is undone so isNotifying stays false; a disable was already removed
        // above.
        if (!written && enable) {
            synchronized (watched) {
                watched.remove(characteristic.getUuid());
            }
        }
        return written;
    }

    @Override
    public boolean isNotifying(ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid) {
        synchronized (watched) {
            // Keyed by characteristic UUID only, so the service is ignored; true from the moment
            // the enable was issued, not from its confirmation.
            return characteristicUuid.getUuid() != null && watched.containsKey(characteristicUuid.getUuid());
        }
    }

    @Override
    public boolean hasService(ServiceUuid serviceUuid) {
        BluetoothGatt gatt = bluetoothGatt;
        // Unlike find, this does not require the session to be ready.
        return gatt != null && serviceUuid.getUuid() != null && gatt.getService(serviceUuid.getUuid()) != null;
    }

    @Override
    public boolean readRemoteRssi() {
        BluetoothGatt gatt = bluetoothGatt;
        // Returns false with no handle; the reading arrives in onReadRemoteRssi.
        return gatt != null && gatt.readRemoteRssi();
    }

    @Override
    public boolean requestMtu(int mtu) {
        BluetoothGatt gatt = bluetoothGatt;
        // The granted size arrives in onMtuChanged.
        return gatt != null && gatt.requestMtu(mtu);
    }

    @Override
    public boolean requestPriority(GattConnectionPriority priority) {
        BluetoothGatt gatt = bluetoothGatt;
        return gatt != null && gatt.requestConnectionPriority(priority.getAndroidValue());
    }

    @Override
    public boolean isBonded() {
        BluetoothGatt gatt = bluetoothGatt;
        try {
            // A missing Bluetooth permission is reported as not bonded.
            return gatt != null && gatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED;
        } catch (SecurityException e) {
            SpLog.warn(TAG, "No permission to read the bond state");
            return false;
        }
    }

    @Override
    public void close() {
        BluetoothGatt gatt = bluetoothGatt;
        // Set before disconnect and close so that a disconnect callback still reaching this
        // session counts as intended and does not report a failed connect.
        closing = true;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        // The parser hears of the close whether or not the link was ever up.
        parser.onClosed();
        // When the session was ready, connected is cleared and the end reported here, so a later
        // disconnect callback finds connected false and does not report it again.
        if (connected) {
            connected = false;
            ended(true, null);
        }
    }

    /**
     * Tells the device's listener first, then the state listener, which in the switcher drops the
     * session from its table.
     */
    private void ended(boolean isIntended, GattError error) {
        device.getListener().onDisconnected(isIntended, error);
        if (stateListener != null) {
            stateListener.onEnded(isIntended, error);
        }
    }

    // ---- BluetoothGattCallback ----

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // The parser is told of every state change, before any filtering.
        parser.onConnectionStateChanged();
        // A successful connect only starts discovery; the session stays not connected until
        // onServicesDiscovered succeeds.
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            bluetoothGatt = gatt;
            // If discovery cannot start, the connect is reported failed with GattError.OS.
            if (!gatt.discoverServices()) {
                ready(false, GattError.OS);
            }
            return;
        }
        // Other combinations, such as a connected state with a failing status, are ignored here.
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Example: status 133 gives ANDROID_CONNECTION_STATE_CHANGED_STATUS_133, GATT_SUCCESS
            // gives no error, and any other status gives UNKNOWN.
            GattError error = status == BluetoothGatt.GATT_SUCCESS ? null
                    : status == 133 ? GattError.ANDROID_CONNECTION_STATE_CHANGED_STATUS_133 : GattError.UNKNOWN;
            // A drop after readiness is an end; a drop before it is a failed connect, reported
            // with UNKNOWN when the status itself was a success, and nothing is reported when
            // close already ran.
            if (connected) {
                connected = false;
                ended(closing, error);
            } else if (!closing) {
                ready(false, error == null ? GattError.UNKNOWN : error);
            }
        }
    }

    /**
     * Same order as ended: device listener first, then the state listener.
     */
    private void ready(boolean isSuccess, GattError error) {
        device.getListener().onConnected(isSuccess, error);
        if (stateListener != null) {
            stateListener.onReady(isSuccess, error);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        parser.onServicesDiscovered();
        // A failing discovery status is reported as a failed connect with GattError.OS.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            ready(false, GattError.OS);
            return;
        }
        // UNKNOWN is skipped by the null check, and the first entry found on the device is enough.
        if (!tolerateCharacteristicsLacking) {
            boolean known = false;
            for (ServiceUuid serviceUuid : ServiceUuid.values()) {
                if (serviceUuid.getUuid() != null && gatt.getService(serviceUuid.getUuid()) != null) {
                    known = true;
                    break;
                }
            }
            if (!known) {
                SpLog.warn(TAG, "No known service on " + address);
                ready(false, GattError.UNKNOWN);
                return;
            }
        }
        // connected is set before ready so listeners can already read and write inside their
        // onConnected.
        connected = true;
        ready(true, null);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // A characteristic without a service yields a null service UUID, which is passed on as is.
        UUID serviceUuid = characteristic.getService() == null ? null : characteristic.getService().getUuid();
        parser.onCharacteristicRead(serviceUuid, characteristic.getUuid());
        // A failed read reports no characteristic and GattError.OS; a value the parser cannot turn
        // into a Characteristic is reported as failed with UNKNOWN.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            device.getListener().onRead(false, null, GattError.OS);
            return;
        }
        Characteristic parsed = parser.parse(serviceUuid, characteristic.getUuid(), characteristic.getValue());
        device.getListener().onRead(parsed != null, parsed, parsed != null ? null : GattError.UNKNOWN);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        UUID serviceUuid = characteristic.getService() == null ? null : characteristic.getService().getUuid();
        parser.onCharacteristicWrite(serviceUuid, characteristic.getUuid());
        boolean success = status == BluetoothGatt.GATT_SUCCESS;
        GattError error = success ? null : GattError.OS;
        boolean withoutResponse;
        synchronized (writesWithoutResponse) {
            // Removing the entry makes each recorded write kind serve one result; a write with no
            // entry goes to onWrite.
            withoutResponse = writesWithoutResponse.remove(characteristic.getUuid());
        }
        // UUIDs not listed in the enums become UNKNOWN.
        ServiceUuid s = ServiceUuid.fromUuid(serviceUuid);
        CharacteristicUuid c = CharacteristicUuid.fromUuid(characteristic.getUuid());
        if (withoutResponse) {
            device.getListener().onWriteWithoutResponse(success, s, c, error);
        } else {
            device.getListener().onWrite(success, s, c, error);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        UUID serviceUuid = characteristic.getService() == null ? null : characteristic.getService().getUuid();
        parser.onCharacteristicChanged(serviceUuid, characteristic.getUuid());
        Boolean indication;
        synchronized (watched) {
            // null means not watched, false notification, true indication.
            indication = watched.get(characteristic.getUuid());
        }
        if (indication == null && !forceToWatchCharacteristicChanged) {
            SpLog.debug(TAG, "Change of an unwatched characteristic is dropped");
            return;
        }
        Characteristic parsed = parser.parse(serviceUuid, characteristic.getUuid(), characteristic.getValue());
        // Values the parser rejects are dropped without a report.
        if (parsed == null) {
            return;
        }
        // Forced, unwatched changes have a null kind and so go to onNotify.
        if (Boolean.TRUE.equals(indication)) {
            device.getListener().onIndicate(parsed);
        } else {
            device.getListener().onNotify(parsed);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        UUID serviceUuid = characteristic.getService() == null ? null : characteristic.getService().getUuid();
        parser.onDescriptorWrite(serviceUuid, descriptor.getUuid());
        // Only the disable value has a zero first byte, so a non-zero first byte means
        // notifications or indications were being switched on; an empty or missing value counts as
        // off.
        boolean enabled = descriptor.getValue() != null && descriptor.getValue().length > 0 && descriptor.getValue()[0] != 0;
        boolean success = status == BluetoothGatt.GATT_SUCCESS;
        // A failed enable removes the watched entry, just as watch does when the descriptor write
        // cannot start.
        if (!success && enabled) {
            synchronized (watched) {
                watched.remove(characteristic.getUuid());
            }
        }
        device.getListener().onNotificationStateChange(success, ServiceUuid.fromUuid(serviceUuid),
                CharacteristicUuid.fromUuid(characteristic.getUuid()), success ? null : GattError.OS, enabled);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        // The parser hears the new size first; the listener then gets it, with GattError.OS on a
        // failing status.
        parser.onMtuChanged(mtu);
        boolean success = status == BluetoothGatt.GATT_SUCCESS;
        device.getListener().onMtuChanged(success, mtu, success ? null : GattError.OS);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        // The parser hears the reading first; the listener then gets it, with GattError.OS on a
        // failing status.
        parser.onRssiRead(rssi);
        boolean success = status == BluetoothGatt.GATT_SUCCESS;
        device.getListener().onRssiRead(success, rssi, success ? null : GattError.OS);
    }
}
