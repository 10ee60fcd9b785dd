/*
 * Sends a BD address to a BLE device's Bluetooth-connection characteristic and reports the outcome
 * to an EventListener. create builds the instance, and the constructor registers it as GATT
 * listener and disconnect listener on the device. startSequence issues a write without response,
 * and the device answers later through onWriteWithoutResponse. That callback either reports an
 * error or an unexpected write, or it acknowledges the write and drops the GATT link after
 * GattConditionUtil.secondWaitMsec. Every outgoing event passes through a synchronized notify
 * helper that reads the listener field; dispose clears that field under the same lock and then
 * unregisters from the device.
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
import com.draratro.songpal.ble.client.characteristic.BluetoothConnection;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.util.Timer;

public class McAutoPairingSequence implements GattConnectListener, GattListener, GattDisconnectListener{

    /**
     * Receives the sequence's events on whichever thread delivers the underlying GATT callback; a
     * rejection from startSequence arrives on the caller's thread.
     */
    public interface EventListener {

        void onProximityReached();

        void onError(McAutoPairingSequenceError err);

        void onDisconnected();

        void onDisconnectFailed(GattError error);

        void onConnectFailed(GattError error);

        void onConnected();

        void onUnexpectedWrite();

        void onWriteAcknowledged();
    }

    private static final String TAG = McAutoPairingSequence.class.getSimpleName();

    private static final ServiceUuid BT_CONNECTION_SERVICE_UUID = ServiceUuid.BT_CONNECTION_SERVICE;

    private final BleDevice device;

    private EventListener listener;

    private Timer timer;

    /**
     * Collects RSSI samples from onRssiRead against the RSSI threshold taken from the device info,
     * and decides when the device counts as near.
     */
    private final ProximityCheckLogic proximityCheck;

    private final String bdAddress;

    /**
     * The instance registers with the device before listener is assigned, so a GATT event
     * delivered in between finds a null listener and the notify helpers drop it.
     */
    private McAutoPairingSequence(final BleDevice device, final EventListener listener, String bdAddress) {
        this.device = device;
        this.device.addGattListener(this);
        this.device.addDisconnectListener(this);
        this.listener = listener;
        this.bdAddress = bdAddress;
        this.proximityCheck = new ProximityCheckLogic(
                this.device.getDeviceInfo().getRssiThreshold());
    }

    /**
     * Cancels the timer if one is set, then resets proximityCheck in every case, so later samples
     * start from the check's reset state.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        proximityCheck.reset();
    }

    /**
     * Null-safe: a callback that reports failure without an error object logs nothing here.
     */
    private static void logError(GattError newError) {
        if (newError != null) {
            SpLog.warn(TAG, "error = " + newError.toString());
        }
    }

    public static McAutoPairingSequence create(BleDevice device, EventListener listener, String bdAddress) {
        return new McAutoPairingSequence(device, listener, bdAddress);
    }

    /**
     * Each notify helper copies listener into a local and drops the event when it is null. The
     * helpers are synchronized like dispose, so a helper either finishes before dispose clears the
     * listener or sees null afterwards. No event reaches a listener once dispose has returned.
     */
    private synchronized void notifyError(McAutoPairingSequenceError error) {
        EventListener tmp = this.listener;
        if (tmp == null) {
            return;
        }
        tmp.onError(error);
    }

    private synchronized void notifyConnectFailed(GattError newError) {
        EventListener tmp = this.listener;
        if (tmp == null) {
            return;
        }
        tmp.onConnectFailed(newError);
    }

    private synchronized void notifyConnected() {
        EventListener tmp = this.listener;
        if (tmp == null) {
            return;
        }
        tmp.onConnected();
    }

    private synchronized void notifyDisconnectFailed(GattError newError) {
        EventListener tmp = this.listener;
        if (tmp == null) {
            return;
        }
        tmp.onDisconnectFailed(newError);
    }

    private synchronized void notifyDisconnected() {
        EventListener tmp = this.listener;
        if (tmp == null) {
            return;
        }
        tmp.onDisconnected();
    }

    private synchronized void notifyProximityReached() {
        EventListener tmp = this.listener;
        if (tmp == null) {
            return;
        }
        tmp.onProximityReached();
    }

    private synchronized void notifyUnexpectedWrite() {
        EventListener tmp = this.listener;
        if (tmp == null) {
            return;
        }
        tmp.onUnexpectedWrite();
    }

    private synchronized void notifyWriteAcknowledged() {
        EventListener tmp = this.listener;
        if (tmp == null) {
            return;
        }
        tmp.onWriteAcknowledged();
    }

    @Override
    public void onWrite(final boolean isSuccess, final ServiceUuid sUuid, final CharacteristicUuid cUuid, final GattError errorIfAny) {
        SpLog.debug(TAG, "onWrite( success = " + isSuccess + " )");
    }

    @Override
    public void onMtuChanged(final boolean isSuccess, final int mtu, final GattError errorIfAny) {
        SpLog.debug(TAG, "onMtuChanged( success = " + isSuccess + ", mtu = " + mtu + ")");
    }

    @Override
    public void onNotify(final Characteristic changed) {
        SpLog.debug(TAG, "onNotify : s = " + changed.getServiceUuid() + " : c = " + changed.getCharacteristicUuid());
    }

    /**
     * A failed disconnect without an error object is reported as GattError.UNKNOWN, so
     * onDisconnectFailed always receives a non-null error.
     */
    @Override
    public void onDisconnected(boolean isSuccess, GattError errorIfAny) {
        SpLog.debug(TAG, "onDisconnected");
        if (isSuccess) {
            notifyDisconnected();
        } else {
            SpLog.warn(TAG, "* onDisconnected : fail !");
            logError(errorIfAny);
            if (errorIfAny != null) {
                notifyDisconnectFailed(errorIfAny);
            } else {
                notifyDisconnectFailed(GattError.UNKNOWN);
            }
        }
    }


    @Override
    public void onWriteWithoutResponse(final boolean isSuccess, final ServiceUuid sUuid, final CharacteristicUuid cUuid, GattError errorIfAny) {
        SpLog.debug(TAG, "onWriteWithoutResponse( success = " + isSuccess + " )");

        // On failure the UUIDs, compared by reference, pick the outcome. A foreign service gives
        // OTHER_ERROR and leaves the link up. The right service with another characteristic gives
        // OTHER_ERROR and disconnects. A failed BLUETOOTH_CONNECTION write is reported as an
        // unexpected write and also disconnects.
        if (!isSuccess) {
            if (sUuid != BT_CONNECTION_SERVICE_UUID) {
                SpLog.warn(TAG, "* onWriteWithoutResponse : success = false, s_uuid != " + BT_CONNECTION_SERVICE_UUID);
                notifyError(McAutoPairingSequenceError.OTHER_ERROR);
            } else if (cUuid != CharacteristicUuid.BLUETOOTH_CONNECTION) {
                SpLog.warn(TAG, "* onWriteWithoutResponse : success = false, s_uuid = " + sUuid + ", c_uuid != " + CharacteristicUuid.BLUETOOTH_CONNECTION);
                notifyError(McAutoPairingSequenceError.OTHER_ERROR);
                disconnectGatt();
            } else {
                notifyUnexpectedWrite();
                disconnectGatt();
            }
            return;
        } else {
            // On success, only a write to BLUETOOTH_CONNECTION in the BT connection service counts
            // as acknowledged. A write to another service is reported and the link stays up; a
            // write to another characteristic of that service is reported and ends the link.
            if(sUuid != BT_CONNECTION_SERVICE_UUID) {
                notifyUnexpectedWrite();
                return;
            } else if(cUuid != CharacteristicUuid.BLUETOOTH_CONNECTION) {
                notifyUnexpectedWrite();
                disconnectGatt();
                return;
            }
            // The listener hears the acknowledgement before the delayed disconnect is queued, so
            // onWriteAcknowledged comes ahead of the disconnect it triggers.
            notifyWriteAcknowledged();
            SpLog.debug(TAG, "* wait " + GattConditionUtil.secondWaitMsec + " msec before disconnecting.");
            // Wait on a worker thread, then drop the GATT connection
            ThreadProvider.execute(() -> {
                // An interrupt only cuts the wait short; the disconnect below still runs.
                try {
                    Thread.sleep(GattConditionUtil.secondWaitMsec);
                } catch (InterruptedException ex) {
                    SpLog.warn(TAG, "* Interrupted while sleep for GATT disconnection : " + ex.getLocalizedMessage());
                }
                device.disconnect(McAutoPairingSequence.this);
            });
        }
    }

    @Override
    public void onNotificationStateChange(final boolean isSuccess, final ServiceUuid service, final CharacteristicUuid characteristic, final GattError errorIfAny, final boolean state) {
        SpLog.debug(TAG, "onNotificationStateChange( success = " + isSuccess + ")");
    }

    /**
     * Each successful sample is added to proximityCheck. The first time the check reports
     * proximity, the listener gets onProximityReached and cancelTimer resets the check, so a later
     * sample starts a new series. Failed reads are ignored.
     */
    @Override
    public void onRssiRead(final boolean isSuccess, final int rssi, final GattError errorIfAny) {
        SpLog.debug(TAG, "onRssiRead( success = " + isSuccess + ", rssi = " + rssi + " )");
        if (isSuccess) {
            this.proximityCheck.addRssi(rssi);
            if (this.proximityCheck.isInProximity()) {
                notifyProximityReached();
                cancelTimer();
            }
        }
    }

    @Override
    public void onRead(final boolean isSuccess, final Characteristic readCharacteristic, final GattError errorIfAny) {
        SpLog.debug(TAG, "onRead( success = " + isSuccess + " )");
    }

    @Override
    public void onIndicate(final Characteristic changed) {
        SpLog.debug(TAG, "onIndicate : s = " + changed.getServiceUuid() + " : c = " + changed.getCharacteristicUuid());
    }

    /**
     * A failed connect without an error object is reported as GattError.UNKNOWN; no disconnect is
     * issued on this path.
     */
    @Override
    public void onConnected(final boolean isSuccess, final GattError errorIfAny) {
        SpLog.debug(TAG, "onConnected( success = " + isSuccess + " )");
        if (isSuccess) {
            notifyConnected();
        } else {
            logError(errorIfAny);
            if (errorIfAny != null) {
                notifyConnectFailed(errorIfAny);
            } else {
                notifyConnectFailed(GattError.UNKNOWN);
            }
        }
    }

    /**
     * Clears the listener first, under the notify helpers' lock, then unregisters from the device,
     * so events still in flight are dropped.
     */
    public synchronized void dispose() {
        this.listener = null;
        this.device.removeGattListener(this);
        this.device.removeDisconnectListener(this);
    }

    /**
     * Queues the disconnect through ThreadProvider instead of calling the device on the current
     * thread; the error paths of onWriteWithoutResponse use it after reporting their event.
     */
    public void disconnectGatt() {
        SpLog.debug(TAG, "disconnectGatt()");
        ThreadProvider.execute(() -> {
            McAutoPairingSequence.this.device.disconnect(McAutoPairingSequence.this);
        });
    }

    /**
     * A true return from the write only means the device accepted the request; the real result
     * arrives later in onWriteWithoutResponse.
     */
    public void startSequence() {
        SpLog.debug(TAG, "startSequence()");

        BluetoothConnection bluetoothConnection = new BluetoothConnection();
        bluetoothConnection.setServiceUuid(BT_CONNECTION_SERVICE_UUID);
        bluetoothConnection.setBdAddress(bdAddress);

        // A false return means the request was refused, and the listener gets
        // WRITE_BLUETOOTH_CONNECTION_REJECTED on the calling thread.
        if (!device.writeCharacteristicWithoutResponse(bluetoothConnection)) {
            SpLog.warn(TAG, "* FAILURE : writeCharacteristicWithoutResponse : BluetoothConnection"
                    + " (bdAddress = " + bdAddress + ")");
            notifyError(McAutoPairingSequenceError.WRITE_BLUETOOTH_CONNECTION_REJECTED);
        }else {
            SpLog.debug(TAG, "* SUCCESS : writeCharacteristicWithoutResponse : BluetoothConnection"
                    + " (bdAddress = " + bdAddress + ")");
        }
    }
}
