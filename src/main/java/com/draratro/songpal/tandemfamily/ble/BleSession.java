/*
 * Carries session messages over a BLE GATT service. Outgoing bytes go to a to-accessory
 * characteristic chosen by the service UUID, and notifications on the notify characteristic are
 * fed to the message parser. connectSocket registers the GATT and disconnect listeners, then on an
 * executor enables notifications and requests an MTU. It waits on latches that the listener counts
 * down when the matching callbacks arrive. The reported MTU replaces the constructor value and
 * sets the payload limit. write waits up to 500 ms for its write-without-response callback, and a
 * disconnect reports onClosed to the weakly held handler at most once.
 */
package com.draratro.songpal.tandemfamily.ble;

import com.draratro.songpal.ble.client.BleDevice;
import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.GattDisconnectListener;
import com.draratro.songpal.ble.client.GattError;
import com.draratro.songpal.ble.client.GattListener;
import com.draratro.songpal.ble.client.ServiceUuid;
import com.draratro.songpal.ble.client.characteristic.TandemHpcToAcc;
import com.draratro.songpal.ble.client.characteristic.TandemMcToAcc;
import com.draratro.songpal.tandemfamily.ConnectionHandler;
import com.draratro.songpal.tandemfamily.Session;
import com.draratro.songpal.tandemfamily.message.MessageParser;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A {@link Session} over <i>Bluetooth Low Energy</i>.
 */
public class BleSession implements Session {

    private static final String TAG = "BleSession";

    private final BleDevice device;
    private final ServiceUuid serviceUuid;
    private final CharacteristicUuid notifyCharacteristicUuid;
    private final CharacteristicUuid writeCharacteristicUuid;
    private MessageParser messageParser;
    /**
     * Held weakly, so the session does not keep the handler alive; the handler may be gone by the
     * time a disconnect arrives.
     */
    private WeakReference<ConnectionHandler> connectionHandlerRef;
    /**
     * Becomes true only through a matching notification-state callback; connectSocket and close
     * set it back to false.
     */
    private boolean connected;
    /**
     * Turns true on the first notifyClosed, so onClosed reaches the handler at most once per
     * session.
     */
    private final AtomicBoolean closed = new AtomicBoolean(false);
    /**
     * Created once per session with a count of one, so after the first matching notification-state
     * callback it stays open.
     */
    private final CountDownLatch notifyLatch = new CountDownLatch(1);

    /**
     * Replaced on every write and counted down by the matching write-without-response callback.
     */
    private CountDownLatch writeLatch;

    /**
     * Starts as the constructor value and is overwritten by each MTU callback; getMaxPayloadSize
     * derives from it.
     */
    private int mtu;
    private CountDownLatch mtuLatch = new CountDownLatch(1);

    public BleSession(BleDevice device,
                      ServiceUuid serviceUuid,
                      CharacteristicUuid notifyCharacteristicUuid,
                      CharacteristicUuid writeCharacteristicUuid,
                      int mtu, boolean useCharWriteRequest) {
        this.device = device;
        this.serviceUuid = serviceUuid;
        this.notifyCharacteristicUuid = notifyCharacteristicUuid;
        this.writeCharacteristicUuid = writeCharacteristicUuid;
        this.mtu = mtu;
    }

    @Override
    public void connectSocket() {
        SpLog.debug(TAG, "connectSocket()");
        connected = false;
        // Listeners are added before preparation starts so the notification-state and MTU
        // callbacks that release the latches are received.
        device.addGattListener(gattListener);
        device.addDisconnectListener(disconnectListener);
        PreparationCallable callable =
                new PreparationCallable(device, serviceUuid,
                        notifyCharacteristicUuid, notifyLatch, mtuLatch);

        Boolean result = false;
        // The caller blocks until prepare returns; its result is only logged, and connection state
        // comes from the connected flag.
        Future future = ThreadProvider.getNormalExecutor().submit(callable);
        try {
            result = (Boolean) future.get();
        } catch (InterruptedException e) {
            SpLog.warn(TAG, "* InterruptedException ! : while future.get()");
        } catch (ExecutionException e) {
            SpLog.warn(TAG, "* ExecutionException ! : while future.get()");
        }
        SpLog.debug(TAG, "result of future.get() = " + result);
    }

    @Override
    public synchronized void write(byte[] data) throws IOException {
        SpLog.debug(TAG, "write(byte[]) : data = " + ByteDump.dump(data, ' '));
        SpLog.debug(TAG, "data length = " + data.length);

        Characteristic chara;
        // The characteristic type follows the session's service; for any other service the data is
        // dropped without an error.
        if (serviceUuid.equals(ServiceUuid.TANDEM_OVER_BLE_HPC_SERVICE)) {
            TandemHpcToAcc toAccChara = new TandemHpcToAcc();
            toAccChara.setServiceUuid(serviceUuid);
            toAccChara.setValue(data);

            chara = toAccChara;
        } else if (serviceUuid.equals(ServiceUuid.TANDEM_OVER_BLE_MC_SERVICE)) {
            TandemMcToAcc toAccChara = new TandemMcToAcc();
            toAccChara.setServiceUuid(serviceUuid);
            toAccChara.setValue(data);

            chara = toAccChara;
        } else {
            return;
        }

        // Created before the write, so an early callback finds it.
        writeLatch = new CountDownLatch(1);
        // A refused write disconnects the session before throwing, which leads to onClosed through
        // the disconnect listener.
        if (!device.writeCharacteristic(chara)) {
            SpLog.warn(TAG, "Fail to write characteristic !");
            close();
            throw new IOException("Fail to write characteristic !");
        }

        // Wait for the write-without-response callback.
        // Waits at most 500 ms. A timeout or interrupt is only logged, so write returns normally
        // either way. Being synchronized, only one write waits at a time.
        try {
            if (!writeLatch.await(500, TimeUnit.MILLISECONDS)) {
                SpLog.info(TAG, "");
            }
        } catch (InterruptedException e) {
            SpLog.info(TAG, "InterruptedException !");
        }
    }

    @Override
    public void start() {
        SpLog.debug(TAG, "start()");
    }

    @Override
    public void setMessageParser(MessageParser messageParser) {
        SpLog.debug(TAG, "setMessageParser()");
        this.messageParser = messageParser;
    }

    @Override
    public void setConnectionHandler(ConnectionHandler callback) {
        SpLog.debug(TAG, "setConnectionHandler()");
        this.connectionHandlerRef = new WeakReference<>(callback);
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void close() {
        SpLog.debug(TAG, "close()");
        connected = false;
        device.disconnect(disconnectListener);
    }

    @Override
    public int getMaxPayloadSize() {
        // Above 20 the payload is 3 less than the MTU, so an MTU of 107 gives 104; at 20 or below
        // it equals the MTU, so 20 gives 20.
        return (mtu > 20) ? (mtu - 3) : mtu;
    }

    /** Return the corresponding <i>Bluetooth Low Energy</i> device. */
    public BleDevice getDevice() {
        return device;
    }

    private final GattDisconnectListener disconnectListener = new GattDisconnectListener() {
        @Override
        public void onDisconnected(boolean success, GattError error) {
            // With no handler set, the disconnect is only logged and closed stays false.
            if (connectionHandlerRef == null) {
                SpLog.error(TAG, "onDisconnected : BleSession.this.mConnHandler == null");
                return;
            }
            if (!success) {
                SpLog.info(TAG, "onDisconnected : !success");
            }
            // Called even when the disconnect reports failure, so the handler still learns the
            // link is closed.
            notifyClosed();
        }
    };

    private void notifyClosed() {
        SpLog.debug(TAG, "onClosed()");
        // getAndSet lets only the first call through, even if disconnect callbacks race.
        if (!closed.getAndSet(true) && (connectionHandlerRef != null)) {
            // The weak reference may already be cleared, in which case nothing is notified.
            ConnectionHandler connectionHandler = connectionHandlerRef.get();
            if (connectionHandler != null) {
                connectionHandler.onClosed();
            }
        }
    }

    /**
     * {@link GattListener} instance for BLE.
     */
    private final GattListener gattListener = new GattListener() {

        @Override
        public void onMtuChanged(boolean success, int mtu, GattError error) {
            SpLog.debug(TAG, "onMtuChanged"
                    + "(success = " + success
                    + ", mtu = " + mtu
                    + ", error = " + ((error == null) ? "none" : error.toString()));
            // Stored even when success is false, so the payload size follows whatever value is
            // reported; the latch is released either way.
            BleSession.this.mtu = mtu;
            BleSession.this.mtuLatch.countDown();
        }

        @Override
        public void onRssiRead(boolean success, int mtu, GattError error) {
        }

        @Override
        public void onWrite(boolean success, ServiceUuid s_uuid, CharacteristicUuid c_uuid,
                      GattError error) {
            SpLog.debug(TAG, "onWrite(success = " + success + " : " + "s_uuid = " + s_uuid + " : "
                    + "c_uuid = " + c_uuid + ")");
        }

        @Override
        public void onWriteWithoutResponse(boolean success, ServiceUuid s_uuid, CharacteristicUuid c_uuid,
                      GattError error) {
            SpLog.debug(TAG, "onWriteWithoutResponse(success = " + success + " : "
                    + "s_uuid = " + s_uuid + " : "
                    + "c_uuid = " + c_uuid + ")");

            // Callbacks for another service or characteristic are logged and ignored, so they
            // never release a waiting write.
            if (s_uuid != serviceUuid) {
                SpLog.warn(TAG, "* onWrite : unexpected service uuid !");
                return;
            } else if (c_uuid != writeCharacteristicUuid) {
                SpLog.warn(TAG, "* onWrite : unexpected characteristic uuid !");
                return;
            }

            // The latch is null only before the first write, so a matching callback arriving then
            // throws.
            if (writeLatch == null) {
                throw new IllegalStateException("mLatchWriteResponse == null !!");
            } else {
                writeLatch.countDown();
            }
        }

        @Override
        public void onNotify(Characteristic c) {
            SpLog.debug(TAG, "onNotify(c = " + c.getCharacteristicUuid() + ")");

            // Only notifications from this session's service and notify characteristic are parsed;
            // others are logged and dropped.
            if (c.getServiceUuid() != serviceUuid) {
                SpLog.warn(TAG, "* onNotify : unexpected service uuid.");
                return;
            } else if (c.getCharacteristicUuid() != notifyCharacteristicUuid) {
                SpLog.warn(TAG, "* onNotify : unexpected characteristic uuid.");
                return;
            }
            // Without a parser, notified data is discarded.
            if (messageParser != null) {
                byte[] responseData = c.getValue();
                messageParser.write(responseData, 0, responseData.length);
            }
        }

        @Override
        public void onIndicate(Characteristic c) {
            SpLog.debug(TAG, "onIndicate(c = " + c.getCharacteristicUuid() + ")");
        }

        @Override
        public void onNotificationStateChange(boolean success, ServiceUuid s_uuid,
                      CharacteristicUuid c_uuid, GattError error) {
            SpLog.info(TAG, "onNotificationStateChange(success = " + success + ") : "
                    + "s_uuid = " + s_uuid + ", c_uuid = " + c_uuid);

            // Only the notify characteristic's state change counts; a callback for any other
            // characteristic leaves the latch closed.
            if (s_uuid != BleSession.this.serviceUuid) {
                SpLog.warn(TAG, "* onNotificationStateChange : unexpected service uuid.");
                return;
            } else if (c_uuid != BleSession.this.notifyCharacteristicUuid) {
                SpLog.warn(TAG, "* onNotificationStateChange : unexpected characteristic uuid.");
                return;
            }

            // Set from the reported success, once the UUIDs match.
            BleSession.this.connected = success;
            // Released even when success is false, so prepare still goes on to request the MTU
            // while connected stays false.
            BleSession.this.notifyLatch.countDown();
        }

        @Override
        public void onRead(boolean success, Characteristic characteristic, GattError error) {

        }
    };

    /**
     * Runs the connection setup off the caller's thread, sharing the session's latches so the GATT
     * callbacks can release its waits.
     */
    private static class PreparationCallable implements Callable {

        private final String TAG = "PreparationCallable";

        private final BleDevice device;
        private final ServiceUuid serviceUuid;
        private final CharacteristicUuid characteristicUuid;
        private final CountDownLatch notifyLatch;
        private final CountDownLatch mtuLatch;

        private PreparationCallable(BleDevice device,
                                    ServiceUuid serviceUuid,
                                    CharacteristicUuid characteristicUuid,
                                    CountDownLatch notifyLatch,
                                    CountDownLatch mtuLatch) {
            this.device = device;
            this.serviceUuid = serviceUuid;
            this.characteristicUuid = characteristicUuid;
            this.notifyLatch = notifyLatch;
            this.mtuLatch = mtuLatch;
        }

        @Override
        public Object call() {
            return prepare();
        }

        /**
         * Runs in order: enable notification, wait up to 5000 ms, request an MTU of 107, then wait
         * up to 2000 ms. Any refusal, timeout or interrupt returns false at that step.
         */
        public Boolean prepare() {
            if (!device.setCharacteristicNotification(
                    serviceUuid, characteristicUuid, true)) {
                SpLog.warn(TAG, "Failed to change notification state !!");
                return false;
            }

            try {
                if (!notifyLatch.await(5000, TimeUnit.MILLISECONDS)) {
                    SpLog.warn(TAG, "Fail to enable indication !");
                    SpLog.warn(TAG, "Failed to await !!");
                    return false;
                }
            } catch (InterruptedException e) {
                SpLog.warn(TAG, "InterruptedException ! : "
                        + "while change indication/notification state !!");
                return false;
            }

            // Sent only after the notification state has been confirmed or reported, so the two
            // requests never overlap.
            if (!device.requestMtu(107)) {
                SpLog.warn(TAG, "Failed to change MTU !!");
                return false;
            }

            try {
                // A timeout leaves mtu at the constructor value, since only the callback replaces
                // it.
                if (!mtuLatch.await(2000, TimeUnit.MILLISECONDS)) {
                    SpLog.warn(TAG, "Fail to change MTU !");
                    SpLog.warn(TAG, "Failed to await !!");
                    return false;
                }
            } catch (InterruptedException e) {
                SpLog.warn(TAG, "InterruptedException ! : "
                        + "while changing MTU !!");
                return false;
            }

            return true;
        }

    }

}
