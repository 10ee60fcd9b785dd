/*
 * Drives one manual pairing step over BLE: it asks the device to enter Bluetooth inquiry scan and
 * reports the outcome to one EventListener. The instance registers itself on the device for GATT
 * and connect events when it is built. startSequence writes the BluetoothMode characteristic
 * without response. The device's callbacks are then turned into listener events: write results,
 * connect and disconnect results, and RSSI readings that feed a proximity check. All listener
 * calls go through synchronized notify methods that share a lock with release. After release they
 * are dropped.
 */
package com.draratro.songpal.ble.logic;

import com.draratro.songpal.ble.client.BleDevice;
import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.GattConnectListener;
import com.draratro.songpal.ble.client.GattDisconnectListener;
import com.draratro.songpal.ble.client.GattError;
import com.draratro.songpal.ble.client.GattListener;
import com.draratro.songpal.ble.client.ServiceUuid;
import com.draratro.songpal.ble.client.characteristic.BluetoothMode;
import com.draratro.songpal.ble.client.param.BluetoothModeValue;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.util.Timer;

/**
 * One instance serves one device and one listener, and is obtained through create; call release
 * when done so the device stops calling back into it.
 */
public class McManualPairingSequence implements GattConnectListener, GattListener, GattDisconnectListener {

    private static final String TAG = "McManualPairingSequence";

    private static final ServiceUuid btConnectionService = ServiceUuid.BT_CONNECTION_SERVICE;

    /**
     * Events arrive on whatever thread the device callback or ThreadProvider uses, so
     * implementations should not assume a particular thread.
     */
    public interface EventListener {
        void onConnected();
        void onConnectFailed(GattError error);
        void onDisconnected();
        void onDisconnectFailed(GattError error);
        void onWriteFailed();
        void onModeWritten();
        void onProximityDetected();
        void onError(McManualPairingSequenceError error);
    }

    /**
     * Cancelled and set back to null in stopChecks; the null check there lets stopChecks run
     * whether or not a timer exists.
     */
    private Timer timer;
    /**
     * Built from the device's proximity parameters and fed successful RSSI readings in onRssiRead.
     */
    private final ProximityCheckLogic proximityCheck;

    private final BleDevice device;

    private EventListener listener;

    /**
     * Registration happens here rather than in startSequence, so connect and GATT callbacks reach
     * this object from construction until release; the disconnect listener is supplied per call in
     * disconnectGatt instead.
     */
    private McManualPairingSequence(final BleDevice device, final EventListener listener) {
        this.device = device;
        this.device.addGattListener(this);
        this.device.addConnectListener(this);
        this.listener = listener;
        proximityCheck = new ProximityCheckLogic(device.getDeviceInfo().getProximityParam());
    }

    /**
     * Runs after proximity has been reported, so later RSSI readings start from a reset check
     * rather than retriggering on old data.
     */
    private void stopChecks() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        proximityCheck.reset();
    }

    private static void logError(final GattError error) {
        if (error != null) {
            SpLog.warn(TAG, "error = " + error.toString());
        }
    }

    public static McManualPairingSequence create(final BleDevice device, final EventListener listener) {
        return new McManualPairingSequence(device, listener);
    }

    /**
     * Each notify method holds the same monitor as release, so a callback either completes before
     * release clears the listener or sees null and does nothing; a null listener passed to create
     * likewise silences every event.
     */
    private synchronized void notifyError(McManualPairingSequenceError error) {
        if (listener == null) return;
        listener.onError(error);
    }
    private synchronized void notifyConnectFailed(GattError error) {
        if (listener == null) return;
        listener.onConnectFailed(error);
    }

    private synchronized void notifyConnected() {
        if (listener == null) return;
        listener.onConnected();
    }

    private synchronized void notifyDisconnectFailed(GattError error) {
        if (listener == null) return;
        listener.onDisconnectFailed(error);
    }

    private synchronized void notifyDisconnected() {
        if (listener == null) return;
        listener.onDisconnected();
    }

    private synchronized void notifyProximityDetected() {
        if (listener == null) return;
        listener.onProximityDetected();
    }

    private synchronized void notifyWriteFailed() {
        if (listener == null) return;
        listener.onWriteFailed();
    }

    private synchronized void notifyModeWritten() {
        if (listener == null) return;
        listener.onModeWritten();
    }

    @Override
    public void onWrite(boolean success, ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, GattError error) {
        SpLog.debug(TAG, "onWrite( success = " + success + " )");
    }

    @Override
    public void onMtuChanged(boolean success, int mtu, GattError error) {
        SpLog.debug(TAG, "onMtuChanged( success = " + success + ", mtu = " + mtu + ")");
    }

    @Override
    public void onNotify(Characteristic characteristic) {
        SpLog.debug(TAG, "onNotify : s = " + characteristic.getServiceUuid() + " : c = " + characteristic.getCharacteristicUuid());
    }

    /**
     * A failed disconnect without a GattError is reported as GattError.UNKNOWN, so
     * onDisconnectFailed never receives null.
     */
    @Override
    public void onDisconnected(boolean success, GattError error) {
        SpLog.debug(TAG, "onDisconnected");
        if(success){
            notifyDisconnected();
        } else {
            SpLog.warn(TAG, "* onDisconnected : fail !");
            logError(error);
            if (error != null) {
                notifyDisconnectFailed(error);
            } else {
                notifyDisconnectFailed(GattError.UNKNOWN);
            }
        }
    }

    @Override
    public void onWriteWithoutResponse(boolean success, ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, GattError error) {
        SpLog.debug(TAG, "onWriteWithoutResponse( success = " + success + " )");

        // Only a write of BluetoothMode on the BT connection service counts as the mode being written
        if (success) {
            // A successful write to another service is reported as a write failure but leaves the
            // connection up. A successful write to another characteristic on this service also
            // disconnects. For example, success with BT_CONNECTION_SERVICE and BLUETOOTH_MODE ends
            // at onModeWritten only.
            if (serviceUuid != btConnectionService) {
                notifyWriteFailed();
            } else {
                if (characteristicUuid != CharacteristicUuid.BLUETOOTH_MODE) {
                    notifyWriteFailed();
                    disconnectGatt();
                } else {
                    notifyModeWritten();
                }
            }
        } else {
            // On failure, another service yields OTHER_ERROR with no disconnect. Another
            // characteristic yields OTHER_ERROR plus disconnect. A failed BluetoothMode write
            // yields onWriteFailed plus disconnect.
            if (serviceUuid != btConnectionService) {
                SpLog.warn(TAG, "* onWriteWithoutResponse : success = false, s_uuid != " + btConnectionService);
                notifyError(McManualPairingSequenceError.OTHER_ERROR);
            } else {
                if (characteristicUuid != CharacteristicUuid.BLUETOOTH_MODE) {
                    SpLog.warn(TAG, "* onWriteWithoutResponse : success = false, s_uuid = " + serviceUuid + ", c_uuid != " + CharacteristicUuid.BLUETOOTH_MODE);
                    notifyError(McManualPairingSequenceError.OTHER_ERROR);
                    disconnectGatt();
                } else {
                    notifyWriteFailed();
                    disconnectGatt();
                }
            }
        }
    }

    @Override
    public void onNotificationStateChange(boolean success, ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid, GattError error, boolean enabled) {
        SpLog.debug(TAG, "onNotificationStateChange( success = " + success + ")");
    }

    /**
     * Failed reads are ignored. Each successful reading is added, and the first time isInProximity
     * holds the listener is told and the check is reset.
     */
    @Override
    public void onRssiRead(boolean success, int rssi, GattError error) {
        SpLog.debug(TAG, "onRssiRead( success = " + success + ", rssi = " + rssi + " )");
        if (success) {
            proximityCheck.addRssi(rssi);

            if (proximityCheck.isInProximity()) {
                notifyProximityDetected();
                stopChecks();
            }
        }
    }

    @Override
    public void onRead(boolean success, Characteristic characteristic, GattError error) {
        SpLog.debug(TAG, "onRead( success = " + success + " )");
    }

    @Override
    public void onIndicate(Characteristic characteristic) {
        SpLog.debug(TAG, "onIndicate : s = " + characteristic.getServiceUuid() + " : c = " + characteristic.getCharacteristicUuid());
    }

    /**
     * A failed connection without a GattError is reported as GattError.UNKNOWN, so onConnectFailed
     * never receives null.
     */
    @Override
    public void onConnected(boolean success, GattError error) {
        SpLog.debug(TAG, "onConnected( success = " + success + " )");
        if (success) {
            notifyConnected();
        } else {
            logError(error);
            if (error != null) {
                notifyConnectFailed(error);
            } else {
                notifyConnectFailed(GattError.UNKNOWN);
            }
        }
    }

    /**
     * Being synchronized, this waits for any notification in progress. The listener is cleared
     * before the device listeners are removed, so callbacks still delivered by the device in
     * between are dropped.
     */
    public synchronized void release() {
        listener = null;

        device.removeGattListener(this);
        device.removeConnectListener(this);
    }

    /**
     * The disconnect runs on ThreadProvider rather than on the caller's thread. Its result comes
     * back through onDisconnected because this object is passed as the disconnect listener. mps is
     * needed because this inside the Runnable would be the Runnable.
     */
    public void disconnectGatt() {
        SpLog.debug(TAG, "disconnectGatt()");

        final McManualPairingSequence mps = this;

        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                device.disconnect(mps);
            }
        });
    }

    /**
     * A false return from the write raises WRITE_BLUETOOTH_MODE_INQUIRY_SCAN_REJECTED at once.
     * Otherwise the write's own result arrives later through onWriteWithoutResponse, which decides
     * between onModeWritten, onWriteFailed and onError.
     */
    public void startSequence() {
        SpLog.debug(TAG, "startSequence()");


        BluetoothMode bluetoothMode = new BluetoothMode();
        bluetoothMode.setServiceUuid(btConnectionService);
        bluetoothMode.setMode(BluetoothModeValue.INQUIRY_SCAN);

        if (!device.writeCharacteristicWithoutResponse(bluetoothMode)) {
            SpLog.warn(TAG, "* FAILURE : writeCharacteristicWithoutResponse : BluetoothMode (INQUIRY_SCANE)");
            notifyError(McManualPairingSequenceError.WRITE_BLUETOOTH_MODE_INQUIRY_SCAN_REJECTED);
        } else {
            SpLog.debug(TAG, "* SUCCESS : writeCharacteristicWithoutResponse : BluetoothMode (INQUIRY_SCANE)");
        }
    }
}
