/*
 * Connects one remote BLE GATT device to the tandem message layer. connect() runs a preparation
 * sequence on a shared executor: it sets notification states, reads a characteristic, and waits on
 * one-shot latches that the listener callbacks (onNotify, onRead, onNotificationStateChange) count
 * down. write() passes each outgoing packet to a single-thread executor, which writes the packet
 * and then waits for onWriteWithoutResponse to release a per-packet semaphore. Incoming
 * tandem-from-ACC notifications go to the MessageParser. close(), release(), onDisconnected and
 * the write-failure path all report the end of the session through notifyDisconnectOnce, so
 * Listener.onSessionClosed fires at most once.
 */
package com.draratro.songpal.tandemfamily.ble;

import com.draratro.songpal.ble.client.BleGattDevice;
import com.draratro.songpal.ble.client.BleGattDeviceListener;
import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.GattError;
import com.draratro.songpal.ble.client.ServiceUuid;
import com.draratro.songpal.ble.client.characteristic.DetermineMtu;
import com.draratro.songpal.ble.client.characteristic.TandemHpcToAcc;
import com.draratro.songpal.ble.client.characteristic.TandemMcToAcc;
import com.draratro.songpal.ble.client.characteristic.WritableValueLength;
import com.draratro.songpal.ble.client.param.MtuStatus;
import com.draratro.songpal.tandemfamily.message.MessageParser;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements BleGattDeviceListener so that GATT callbacks drive both the blocking
 * preparation/close tasks and the write loop. Instances are built inside this package and must be
 * bound to a device through setBleGattDevice before connect() or write() do any work.
 */
public class BleGattDeviceCommunicator implements BleGattDeviceListener {

    private static final String TAG = BleGattDeviceCommunicator.class.getSimpleName();

    /**
     * Used both when toggling notification during preparation and to route onNotify and
     * onNotificationStateChange callbacks, where it is compared by identity (==).
     */
    private static final CharacteristicUuid DETERMINE_MTU_UUID
            = CharacteristicUuid.DETERMINE_MTU;

    /**
     * Read during preparation; onRead recognizes the reply by identity comparison with this value
     * and stores the result in mtu.
     */
    private static final CharacteristicUuid WRITABLE_VALUE_LENGTH_UUID
            = CharacteristicUuid.WRITABLE_VALUE_LENGTH;

    /**
     * Listener for communication.
     */
    interface Listener {
        /**
         * Called once when the session with the remote device is closed.
         *
         * @param deviceAddress address of remote device
         */
        void onSessionClosed(String deviceAddress);
    }


    /**
     * Fixed for the life of the instance; setBleGattDevice rejects any device whose address
     * differs, and this value is passed to every listener callback.
     */
    private final String deviceAddress;

    /**
     * GATT device for connection.
     */
    private BleGattDevice bleGattDevice;

    /**
     * Mirrors the tandem-from-ACC notification state as reported by onNotificationStateChange.
     * connect() resets it to false, and close() passes a snapshot of it to decide whether
     * notification must be disabled before disconnecting.
     */
    private boolean notificationEnabled;

    /**
     * Listener for initial connection.
     */
    private WeakReference<BleSessionV2.InitiationEventListener> initiationListener;

    /**
     * Listener for connection.
     */
    private final Listener listener;


    /**
     * {@link ServiceUuid} of service should be supported.
     */
    private final ServiceUuid serviceUuid;

    /**
     * {@link CharacteristicUuid} of characteristic for receiving data from ACC.
     */
    private final CharacteristicUuid tandemFromAccUuid;

    /**
     * {@link CharacteristicUuid} of characteristic for sending data to ACC.
     */
    private final CharacteristicUuid tandemToAccUuid;

    /**
     * While null, tandem-from-ACC notifications are dropped in onNotify; it is read anew on each
     * notification, so it can be set at any time.
     */
    private MessageParser messageParser;

    /**
     * Holds the writable value length read from the device rather than a negotiated GATT MTU;
     * onRead stores it even when its range check only warns.
     */
    private int mtu;

    /**
     * Set only at the end of close(); once true, write() throws, connect() reports the target as
     * disconnected, and close() throws.
     */
    private boolean rotten;

    /**
     * AtomicBoolean because the GATT callback thread, the writing thread and callers of
     * close()/release() can all reach notifyDisconnectOnce concurrently.
     */
    private final AtomicBoolean disconnectNotified = new AtomicBoolean(false);

    /**
     * Each latch starts at one and is counted down by a GATT callback and awaited by a callable.
     * Once at zero it stays open for the life of this instance, so a later wait on the same latch
     * returns at once.
     */
    private final CountDownLatch mtuDeterminedLatch = new CountDownLatch(1);
    private final CountDownLatch mtuNotificationDisabledLatch = new CountDownLatch(1);
    private final CountDownLatch tandemNotificationEnabledLatch = new CountDownLatch(1);
    private final CountDownLatch tandemNotificationDisabledLatch = new CountDownLatch(1);
    private final CountDownLatch writableValueLengthLatch = new CountDownLatch(1);

    /**
     * Shared by the write tasks; a concurrent queue because write() callers and the writing thread
     * touch it from different threads.
     */
    private final Queue<byte[]> writingDataQueue = new ConcurrentLinkedQueue<>();
    /**
     * One thread, so write tasks run one at a time in submission order; close() and release() shut
     * it down, after which write() drops data silently.
     */
    private final ExecutorService writingExecutor = Executors.newSingleThreadExecutor();

    /**
     * Semaphore for waiting to write state.
     */
    private Semaphore writingSemaphore;

    /**
     * Stores the UUIDs that every callback filters on; the device itself is supplied later through
     * setBleGattDevice.
     */
    BleGattDeviceCommunicator(
            String deviceAddress,
            ServiceUuid serviceUuid,
            CharacteristicUuid tandemFromAccUuid,
            CharacteristicUuid tandemToAccUuid,
            Listener listener) {
        this.deviceAddress = deviceAddress;
        this.serviceUuid = serviceUuid;
        this.tandemFromAccUuid = tandemFromAccUuid;
        this.tandemToAccUuid = tandemToAccUuid;
        // Default value until WRITABLE_VALUE_LENGTH is read.
        this.mtu = 17;
        this.listener = listener;
    }


    private void notifyDisconnectOnce() {
        // getAndSet returns the previous value, so only the first caller sees false and notifies;
        // calls from the other disconnect paths after that do nothing.
        if (!disconnectNotified.getAndSet(true)) {
            listener.onSessionClosed(deviceAddress);
        }
    }

    /**
     * Write bytes.
     *
     * @param data value data of characteristic
     * @throws IOException if failed,
     */
    private synchronized void writeInternal(final byte[] data)
            throws IOException {
        SpLog.debug(TAG, "writeInternal(byte[]) : data = " + ByteDump.dump(data, ' '));
        SpLog.debug(TAG, "data length = " + data.length);
        Characteristic characteristic = null;
        // The characteristic class depends on the service: the HPC service gets TandemHpcToAcc and
        // the MC service gets TandemMcToAcc. For any other service the method returns without
        // writing or throwing.
        if (serviceUuid.equals(ServiceUuid.TANDEM_V2_HPC_SERVICE)) {
            TandemHpcToAcc toAcc = new TandemHpcToAcc();
            toAcc.setServiceUuid(serviceUuid);
            toAcc.setValue(data);
            characteristic = toAcc;
        } else if (serviceUuid.equals(ServiceUuid.TANDEM_V2_MC_SERVICE)) {
            TandemMcToAcc toAcc = new TandemMcToAcc();
            toAcc.setServiceUuid(serviceUuid);
            toAcc.setValue(data);
            characteristic = toAcc;
        } else {
            return;
        }

        // result is false both when no device is bound and when writeCharacteristic reports
        // failure. In either case close() runs first; if close() itself throws (no device or
        // already closed), that exception propagates instead of the one below.
        boolean result = bleGattDevice != null
                && bleGattDevice.writeCharacteristic(characteristic);

        if (!result) {
            SpLog.warn(TAG, "Fail to write characteristic !");
            close();
            throw new IOException("Fail to write characteristic !");
        }
    }

    /**
     * Set instance of {@link BleGattDevice}.
     *
     * @param device an instance of {@link BleGattDevice}
     * @return true if the setting is available
     */
    public boolean setBleGattDevice(BleGattDevice device) {

        SpLog.debug(TAG, "setBleGattDevice: " + deviceAddress);

        // A device for another address is refused and any device already bound stays in place.
        if (!deviceAddress.equals(device.getAddress())) {
            return false;
        }

        bleGattDevice = device;

        return true;
    }

    /**
     * Set listener instance of initial connection.
     *
     * @param listener an instance which will get events from a GATT client
     */
    public void setInitiationEventListener(
            BleSessionV2.InitiationEventListener listener) {
        // A null argument clears the reference; connect() does this after success, so later
        // onConnected events reach no initiation listener.
        if (listener == null) {
            initiationListener = null;
            return;
        }
        // Held weakly, so this communicator does not keep the listener alive. If it has been
        // collected, connect() ends with an IOException and onConnected notifies nobody.
        initiationListener = new WeakReference<>(listener);
    }

    /**
     * Replaces the parser used for all later notifications; bytes already handed to a previous
     * parser stay there.
     */
    public void setMessageParser(MessageParser messageParser) {
        SpLog.debug(TAG, "setMessageParser()");
        this.messageParser = messageParser;
    }

    /**
     * Queue data to be written to the remote device.
     *
     * @param data data to write
     * @throws IOException if the device is not available
     */
    public void write(final byte[] data) throws IOException {
        SpLog.debug(TAG, "write: " + " - " + deviceAddress);

        // Fails fast when no device is bound, after release() has cleared the device, or after
        // close() has marked the communicator rotten.
        if (bleGattDevice == null
                || rotten) {
            throw new IOException("* mBleGattDevice == null || mRotten == true !!");
        }
        // After shutdown (by close, release, or a failed write that ran close), data is dropped
        // with only a log line instead of an exception.
        if (writingExecutor.isShutdown()) {
            SpLog.info(TAG, "mWritingExecutor has already shut down");
            return;
        }
        // Each call submits one task that enqueues its packet and then drains the queue. Because
        // the executor has a single thread, these tasks never overlap.
        writingExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Add data to queue.
                    writingDataQueue.add(data);

                    // The loop passes its top check only when there is no current semaphore or the
                    // current one already holds a permit.
                    while (writingDataQueue.peek() != null) {

                        // Waiting to write successfully.
                        if (writingSemaphore != null && 0 == writingSemaphore.availablePermits()) {
                            // A previous write is still pending.
                            continue;
                        }
                        byte[] writingData = writingDataQueue.poll();
                        if (writingData == null) {
                            SpLog.info(TAG, "* writingData == null !!");
                            return;
                        }

                        // A fresh zero-permit semaphore is published in writingSemaphore before
                        // the write, so the release done by onWriteWithoutResponse on the callback
                        // thread lands on this packet's semaphore.
                        Semaphore semaphoreWriting = new Semaphore(0);
                        writingSemaphore = semaphoreWriting;

                        writeInternal(data);

                        // Waits up to 500 ms for the write confirmation. A timeout is only logged
                        // and the loop moves on, so a missing callback delays the next packet by
                        // at most 500 ms.
                        try {
                            if (!semaphoreWriting
                                    .tryAcquire(500, TimeUnit.MILLISECONDS)) {
                                SpLog.debug(TAG, "writing time out");
                            }
                        } catch (InterruptedException e) {
                            SpLog.debug(TAG, "InterruptedException while write() : "
                                    + e.getLocalizedMessage());
                        }
                        // Releasing after the wait leaves a permit on this semaphore, so the
                        // zero-permit check at the top of the loop lets the next packet through.
                        semaphoreWriting.release();
                    }

                } catch (IOException e) {
                    // Reached when writeInternal fails. Its own close() has already run, so here
                    // the device is disconnected (if still bound) and the session end is reported
                    // once.
                    SpLog.debug(TAG, "Finish reading by detecting IOException");

                    if (bleGattDevice != null) {
                        bleGattDevice.disconnect();
                    }
                    notifyDisconnectOnce();
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onWrite(boolean success, ServiceUuid uuid,
                                   CharacteristicUuid characteristicUuid, GattError error) {
        // Only logs; completions of writes with response do not drive the write loop, which waits
        // on onWriteWithoutResponse instead.
        SpLog.debug(TAG, "onWrite(success = " + success
                + " : s_uuid = " + uuid
                + " : c_uuid = " + characteristicUuid + ")");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onMtuChanged(boolean success, int mtu, GattError error) {
        // Only logs; the mtu field is not touched here and comes solely from the writable value
        // length read in onRead.
        SpLog.info(TAG, "onMtuChanged : success = " + success);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onNotify(Characteristic characteristic) {
        SpLog.debug(TAG, "onNotify(c = " + characteristic.getCharacteristicUuid() + ")");
        // Enum identity comparison; notifications from any other service are ignored.
        if (characteristic.getServiceUuid() != serviceUuid) {
            SpLog.warn(TAG, "* onNotify : unexpected service uuid.");
            return;
        }

        // Counts the latch down only when the parsed status is MTU_IS_DETERMINED. Any other status
        // leaves the preparation waiting, up to its 10 s limit.
        if (characteristic.getCharacteristicUuid() == DETERMINE_MTU_UUID) {
            DetermineMtu determineMtu = new DetermineMtu();
            determineMtu.parse(characteristic.toByteArray());
            if (determineMtu.getMtuStatus() == MtuStatus.MTU_IS_DETERMINED) {
                mtuDeterminedLatch.countDown();
            }
        } else if (characteristic.getCharacteristicUuid() == tandemFromAccUuid) {
            // Pass the received data to the MessageParser.
            if (messageParser != null) {
                // The full payload of each notification is handed to the parser from offset 0;
                // this method does no buffering of its own.
                byte[] received = characteristic.toByteArray();
                SpLog.debug(TAG, "onNotify(byte[]) : data = " + ByteDump.dump(received, ' '));
                SpLog.debug(TAG, "data length = " + received.length);
                messageParser.write(received, 0, received.length);
            }
        } else {
            SpLog.warn(TAG, "* onNotify : unexpected characteristic uuid.");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDisconnected(boolean success, GattError error) {
        SpLog.debug(TAG, "onDisconnected : success = " + success + ", " + deviceAddress);
        // The success flag only changes logging; both outcomes continue to the same teardown.
        if (!success) {
            SpLog.info(TAG, "onDisconnected : !success");
        }

        // Calls disconnect even when the remote side dropped the link. notifyDisconnectOnce then
        // reports the closed session unless close(), release() or the write path already did.
        if (bleGattDevice != null) {
            // Disconnect GATT client.
            bleGattDevice.disconnect();
        }

        notifyDisconnectOnce();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onWriteWithoutResponse(boolean success,
                                               ServiceUuid uuid,
                                               CharacteristicUuid characteristicUuid, GattError error) {
        SpLog.debug(TAG, "onWriteWithoutResponse(success = " + success
                + " : s_uuid = " + uuid
                + " : c_uuid = " + characteristicUuid + ")");
        // Confirm specified service and characteristic.
        if (uuid != serviceUuid) {
            SpLog.warn(TAG, "* onWrite : unexpected service uuid !");
            return;
        }
        if (characteristicUuid != tandemToAccUuid) {
            SpLog.warn(TAG, "* onWrite : unexpected characteristic uuid !");
            return;
        }

        // Throws on the callback thread if a confirmation for this characteristic arrives before
        // any packet has been written.
        if (writingSemaphore == null) {
            throw new IllegalStateException("mSemaphoreWriting == null !!");
        }
        // Gives the per-packet semaphore the permit its write waits for; only a
        // write-without-response on this communicator's own service and tandem-to-ACC
        // characteristic reaches it.
        writingSemaphore.release();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onNotificationStateChange(boolean success, ServiceUuid uuid,
                                               CharacteristicUuid characteristicUuid,
                                               GattError error, boolean enable) {
        SpLog.info(TAG, "onNotificationStateChange(success = " + success
                + ") : s_uuid = " + uuid
                + ", c_uuid = " + characteristicUuid
                + ", enable = " + enable);
        // The success flag is only logged, so a reported state change counts down the matching
        // latch and updates notificationEnabled whatever its outcome.
        if (uuid != serviceUuid) {
            SpLog.warn(TAG, "* onNotificationStateChange : unexpected service uuid.");
            return;
        }
        // For DETERMINE_MTU only the disable event matters, because the preparation waits for
        // MTU_IS_DETERMINED through onNotify rather than for an enable confirmation.
        if (characteristicUuid == DETERMINE_MTU_UUID) {
            if (!enable) {
                mtuNotificationDisabledLatch.countDown();
            }
        } else if (characteristicUuid == tandemFromAccUuid) {
            // The flag is set before the latch is counted down, so a thread returning from the
            // await sees the new value.
            if (enable) {
                notificationEnabled = true;
                tandemNotificationEnabledLatch.countDown();
            } else {
                notificationEnabled = false;
                tandemNotificationDisabledLatch.countDown();
            }
        } else {
            SpLog.warn(TAG, "* onNotificationStateChange : unexpected characteristic uuid.");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRssiRead(boolean success, int rssi, GattError error) {
        // Only logs; RSSI is not stored.
        SpLog.debug(TAG, "onRssiRead : success = " + success);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRead(boolean success, Characteristic characteristic,
                                   GattError error) {
        SpLog.debug(TAG, "onRead : success = " + success
                + ", ch = " + (characteristic == null ? "?" : characteristic.getCharacteristicUuid().name())
                + ", " + deviceAddress
                + ", error=" + error);
        // A null characteristic would make the log line above print "?" and is then rejected here.
        if (characteristic == null) {
            SpLog.error(TAG, "* c == null !! (" + deviceAddress + ")");
            return;
        }
        ServiceUuid sUuid = characteristic.getServiceUuid();
        CharacteristicUuid cUuid = characteristic.getCharacteristicUuid();
        // Read responses from other services are ignored, and the success flag is not checked.
        if (sUuid != serviceUuid) {
            SpLog.warn(TAG, "* onRead : unexpected service uuid !");
            return;
        }
        if (cUuid == WRITABLE_VALUE_LENGTH_UUID) {
            // The cast relies on the GATT client delivering a WritableValueLength object for this
            // UUID.
            WritableValueLength wvl = (WritableValueLength) characteristic;
            int writableValueLength = wvl.getWritableValueLength();
            SpLog.info(TAG, "* Received WRITABLE_VALUE_LENGTH onNotify : writableValueLength = "
                    + writableValueLength);

            // Confirm writable value length.
            if (writableValueLength + 3 < 20) {
                SpLog.warn(TAG, "* Too small WRITABLE VALUE LENGTH : "
                        + writableValueLength);
            } else if (writableValueLength + 3 > 512) {
                SpLog.warn(TAG, "* Too large WRITABLE VALUE LENGTH : "
                        + writableValueLength);
            }

            // mtu is stored before countDown; with CountDownLatch, the waiting preparation thread
            // sees this write once its await returns.
            mtu = writableValueLength;
            writableValueLengthLatch.countDown();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onIndicate(Characteristic characteristic) {
        // Only logs; indications are not routed anywhere.
        SpLog.debug(TAG, "onIndicate(c = " + characteristic.getCharacteristicUuid() + ")");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConnected(boolean success, GattError error) {
        // The success flag is only logged; the initiation listener, if still reachable, gets
        // onReadyToStart either way.
        SpLog.debug(TAG, "onConnected : success = " + success + ", " + deviceAddress);

        BleSessionV2.InitiationEventListener listener = null;
        if (initiationListener != null) {
            listener = initiationListener.get();
        }
        if (listener != null) {
            listener.onReadyToStart(deviceAddress);
        }
    }

    /**
     * Close the established session with another device.
     * If the close is done, this communicator is not available.
     *
     * @throws IOException if failed.
     */
    public void close() throws IOException {
        SpLog.debug(TAG, "close()");

        // Shuts the executor first so no new writes are accepted; tasks already submitted still
        // run, because shutdown does not cancel them.
        writingExecutor.shutdown();

        // Throws when no device is bound or close() already ran; the executor has been shut down
        // even in this case.
        if (bleGattDevice == null
                || rotten) {
            SpLog.info(TAG, "* mBleGattDevice == null || mRotten");
            throw new IOException("");
        }

        // Disable notification for TANDEM_FROM_ACC Characteristic.
        SessionCloseCallable sessionCloseCallable = new SessionCloseCallable(
                bleGattDevice, serviceUuid, tandemFromAccUuid,
                tandemNotificationDisabledLatch, notificationEnabled);
        // Blocks the caller until the close task finishes (at most about 5 s of waiting). The
        // result is only logged, and disconnect proceeds whatever it is.
        Future<BleTandemSessionCloseResult> future
                    = ThreadProvider.getNormalExecutor().submit(sessionCloseCallable);

        BleTandemSessionCloseResult result;
        try {
            result = future.get();
        } catch (InterruptedException e) {
            SpLog.warn(TAG, "* InterruptedException ! : while future.get()");
            result = BleTandemSessionCloseResult.FAIL_UNKNOWN;
        } catch (ExecutionException e) {
            SpLog.warn(TAG, "* ExecutionException ! : while future.get()");
            result = BleTandemSessionCloseResult.FAIL_UNKNOWN;
        }
        SpLog.debug(TAG, "[SessionCloseCallable] result of future.get() = " + result);

        // Disconnect happens after the notification-disable attempt so that the disable request
        // can still reach the device.
        bleGattDevice.disconnect();

        notifyDisconnectOnce();

        // Cleared here rather than from the callback, since the disconnect may prevent the disable
        // event from arriving.
        notificationEnabled = false;

        // Marked last, so every later write(), connect() or close() call is refused.
        rotten = true;
    }

    /**
     * Deallocate all associated resources.
     * If this method is called for {@link BleGattDeviceCommunicator}, this communicator is not available.
     */
    public void release() {
        writingExecutor.shutdown();
        // Close the bluetooth GATT connection.
        if (bleGattDevice != null) {
            // release does not mark the communicator rotten; it stops the executor and drops
            // the device, so write() and connect() are refused through the null check.
            bleGattDevice.disconnect();

            notifyDisconnectOnce();
        }
        // Set to null whether or not a device was bound, which makes isDeviceNull() report true
        // afterwards.
        bleGattDevice = null;
    }

    /**
     * Prepares the GATT session: determines the MTU if needed, reads the writable value length
     * and enables notification of the characteristic for receiving data.
     *
     * @throws IOException if failed,
     */
    public void connect() throws IOException {
        SpLog.debug(TAG, "connectSocket()");

        // Without a usable device this reports onTandemTargetDisconnected to the initiation
        // listener (if still reachable) and returns without throwing.
        if (bleGattDevice == null
                || rotten) {
            SpLog.info(TAG, "* mBleGattDevice == null || mRotten == true !!");
            BleSessionV2.InitiationEventListener initiation =
                    initiationListener != null ? initiationListener.get() : null;
            if (initiation != null) {
                initiation.onTandemTargetDisconnected(deviceAddress);
            }
            return;
        }
        // Reset before preparation; onNotificationStateChange sets it back to true once the enable
        // is confirmed.
        notificationEnabled = false;
        // The DETERMINE_MTU handshake runs only when the device does not support MTU requests.
        boolean determineMtu = !bleGattDevice.isMtuRequestSupported();

        PreparationCallable preparationCallable = new PreparationCallable(bleGattDevice, serviceUuid,
                tandemFromAccUuid, mtuDeterminedLatch, mtuNotificationDisabledLatch,
                tandemNotificationEnabledLatch, writableValueLengthLatch, determineMtu);
        // Blocks the caller for the whole sequence; the longest total wait is 10 + 5 + 2 + 5 = 22
        // s when the MTU handshake runs, or 7 s without it.
        Future<BleTandemInitiationResult> future = ThreadProvider
                .getNormalExecutor().submit(preparationCallable);

        BleTandemInitiationResult result;
        try {
            result = future.get();
        } catch (InterruptedException e) {
            SpLog.warn(TAG, "* InterruptedException ! : while future.get()");
            result = BleTandemInitiationResult.FAIL_UNKNOWN;
            // The device is dropped when the task fails or the wait is interrupted, so later
            // write() and connect() calls are refused.
            bleGattDevice = null;
        } catch (ExecutionException e) {
            SpLog.warn(TAG, "* ExecutionException ! : while future.get()");
            result = BleTandemInitiationResult.FAIL_UNKNOWN;
            bleGattDevice = null;
        }
        SpLog.debug(TAG, "[PreparationCallable] result of future.get() = " + result);

        BleSessionV2.InitiationEventListener listener = null;
        if (initiationListener != null) {
            listener = initiationListener.get();
        }

        // If the initiation listener has been collected, the result cannot be delivered and an
        // IOException is thrown instead.
        if (listener == null) {
            throw new IOException("Error:UNKNOWN");
        }

        // MTU handshake failures map to onInitiationFailed, writable-length failures to
        // onDeviceConnected, and tandem notification failures to onInitiationCompleted. Any other
        // value, including FAIL_UNKNOWN, reaches the default case.
        switch (result) {
            case SUCCESS:
                // The listener is cleared before the callback; the local variable still holds it
                // for the call below.
                setInitiationEventListener(null);
                listener.onConnectionEstablished(deviceAddress);
                break;
            case FAIL_ENABLE_DETERMINE_MTU_NOTIFICATION:
            case FAIL_DISABLE_DETERMINE_MTU_NOTIFICATION:
            case TIMEOUT_DISABLE_DETERMINE_MTU_NOTIFICATION:
            case INTERRUPT_DISABLE_DETERMINE_MTU_NOTIFICATION:
            case TIMEOUT_DETERMINE_MTU:
            case INTERRUPT_DETERMINE_MTU:
                listener.onInitiationFailed(deviceAddress);
                break;
            case FAIL_READ_WRITABLE_VALUE_LENGTH:
            case TIMEOUT_READ_WRITABLE_VALUE_LENGTH:
            case INTERRUPT_READ_WRITABLE_VALUE_LENGTH:
                listener.onDeviceConnected(deviceAddress);
                break;
            case FAIL_ENABLE_TANDEM_FROM_ACC_NOTIFICATION:
            case TIMEOUT_ENABLE_TANDEM_FROM_ACC_NOTIFICATION:
            case INTERRUPT_ENABLE_TANDEM_FROM_ACC_NOTIFICATION:
                listener.onInitiationCompleted(deviceAddress);
                break;
            default:
                listener.onTandemTargetDisconnected(deviceAddress);
                break;
        }
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    /**
     * Returns 17 until a WRITABLE_VALUE_LENGTH read succeeds, then the value read, even if it was
     * outside the checked range.
     */
    public int getMaxTransmissionUnit() {
        SpLog.debug(TAG, "getMaxTransmissionUnit() : MTU = " + mtu);
        return mtu;
    }

    public boolean isDeviceNull() {
        return (bleGattDevice == null);
    }

    /**
     * Reflects only what onNotificationStateChange reported since the last connect() or close().
     */
    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }


    /**
     * Runs the preparation steps in a fixed order and returns the code of the first step that
     * fails. The optional MTU handshake enables notification, waits 10 s for the determined
     * status, disables it and waits 5 s; then WRITABLE_VALUE_LENGTH is read with a 2 s wait and
     * tandem-from-ACC notification is enabled with a 5 s wait. The class is static, so it works
     * only with the references passed in.
     */
    private static class PreparationCallable implements Callable<BleTandemInitiationResult> {
        private static final String TAG = "PreparationCallable";

        private final BleGattDevice bleGattDevice;
        private final ServiceUuid serviceUuid;
        private final CharacteristicUuid characteristicUuid;
        private final CountDownLatch mtuDeterminedLatch;
        private final CountDownLatch mtuNotificationDisabledLatch;
        private final CountDownLatch tandemNotificationEnabledLatch;
        private final CountDownLatch writableValueLengthLatch;
        /**
         * Computed by connect() from isMtuRequestSupported(); when false, the sequence starts
         * directly at the WRITABLE_VALUE_LENGTH read.
         */
        private final boolean determineMtu;

        private PreparationCallable(BleGattDevice bleGattDevice,
                ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid,
                CountDownLatch mtuDeterminedLatch, CountDownLatch mtuNotificationDisabledLatch,
                CountDownLatch tandemNotificationEnabledLatch,
                CountDownLatch writableValueLengthLatch, boolean determineMtu) {
            this.bleGattDevice = bleGattDevice;
            this.serviceUuid = serviceUuid;
            this.characteristicUuid = characteristicUuid;
            this.mtuDeterminedLatch = mtuDeterminedLatch;
            this.mtuNotificationDisabledLatch = mtuNotificationDisabledLatch;
            this.tandemNotificationEnabledLatch = tandemNotificationEnabledLatch;
            this.writableValueLengthLatch = writableValueLengthLatch;
            this.determineMtu = determineMtu;
        }

        @Override
        public BleTandemInitiationResult call() {
            // Stays SUCCESS; each failure leaves the method through an early return with its own
            // code.
            BleTandemInitiationResult result = BleTandemInitiationResult.SUCCESS;

            if (determineMtu) {
                // Enable notification for DETERMINE_MTU.
                if (!bleGattDevice.setCharacteristicNotification(serviceUuid,
                        DETERMINE_MTU_UUID, true)) {
                    SpLog.warn(TAG, "Failed to enable notification state [DETERMINE_MTU]!!");
                    return BleTandemInitiationResult.FAIL_ENABLE_DETERMINE_MTU_NOTIFICATION;
                }

                // Wait for successful negotiation of MTU.
                try {
                    // Counted down by onNotify when the DETERMINE_MTU notification reports
                    // MTU_IS_DETERMINED.
                    if (!mtuDeterminedLatch.await(10000, TimeUnit.MILLISECONDS)) {
                        SpLog.warn(TAG, "Failed to determine MTU !");
                        SpLog.warn(TAG, "Failed to await !!");
                        return BleTandemInitiationResult.TIMEOUT_DETERMINE_MTU;
                    }
                } catch (InterruptedException e) {
                    SpLog.warn(TAG, "InterruptedException ! : while determine MTU !!");
                    return BleTandemInitiationResult.INTERRUPT_DETERMINE_MTU;
                }

                // Disable notification for DETERMINE_MTU.
                if (!bleGattDevice.setCharacteristicNotification(serviceUuid,
                        DETERMINE_MTU_UUID, false)) {
                    SpLog.warn(TAG, "Failed to disable notification state [DETERMINE_MTU]!!");
                    return BleTandemInitiationResult.FAIL_DISABLE_DETERMINE_MTU_NOTIFICATION;
                }

                // Wait for disabling notification for DETERMINE_MTU.
                try {
                    // Counted down by onNotificationStateChange when DETERMINE_MTU notification is
                    // reported disabled.
                    if (!mtuNotificationDisabledLatch.await(5000, TimeUnit.MILLISECONDS)) {
                        SpLog.warn(TAG, "Failed to disable notification state [DETERMINE_MTU]!!");
                        SpLog.warn(TAG, "Failed to await !!");
                        return BleTandemInitiationResult.TIMEOUT_DISABLE_DETERMINE_MTU_NOTIFICATION;
                    }
                } catch (InterruptedException e) {
                    SpLog.warn(TAG, "InterruptedException ! : while disable notification state [DETERMINE_MTU]!!");
                    return BleTandemInitiationResult.INTERRUPT_DISABLE_DETERMINE_MTU_NOTIFICATION;
                }
            }

            // Read WRITABLE_VALUE_LENGTH.
            if (!bleGattDevice.readCharacteristic(serviceUuid,
                    WRITABLE_VALUE_LENGTH_UUID)) {
                // readCharacteristic returning false means the request was not issued, so there is
                // nothing to wait for.
                SpLog.warn(TAG, "Failed to read [WRITABLE_VALUE_LENGTH]!!");
                return BleTandemInitiationResult.FAIL_READ_WRITABLE_VALUE_LENGTH;
            }

            // Wait for reading WRITABLE_VALUE_LENGTH.
            try {
                // Counted down by onRead after mtu has been stored.
                if (!writableValueLengthLatch.await(2000, TimeUnit.MILLISECONDS)) {
                    SpLog.warn(TAG, "Failed to receive reading response !!");
                    SpLog.warn(TAG, "Failed to await !!");
                    return BleTandemInitiationResult.TIMEOUT_READ_WRITABLE_VALUE_LENGTH;
                }
            } catch (InterruptedException e) {
                SpLog.warn(TAG, "InterruptedException ! : while read Characteristic [WRITABLE_VALUE_LENGTH]!!");
                return BleTandemInitiationResult.INTERRUPT_READ_WRITABLE_VALUE_LENGTH;
            }

            // Enable notification for TANDEM_FROM_ACC.
            if (!bleGattDevice.setCharacteristicNotification(serviceUuid,
                    characteristicUuid, true)) {
                SpLog.warn(TAG, "Failed to enable notification state [TANDEM_FROM_ACC]!!");
                return BleTandemInitiationResult.FAIL_ENABLE_TANDEM_FROM_ACC_NOTIFICATION;
            }

            // Wait for enabling notification for TANDEM_FROM_ACC.
            try {
                // Counted down by onNotificationStateChange, which also sets notificationEnabled
                // to true.
                if (!tandemNotificationEnabledLatch.await(5000, TimeUnit.MILLISECONDS)) {
                    SpLog.warn(TAG, "Failed to enable notification state [TANDEM_FROM_ACC]!!");
                    SpLog.warn(TAG, "Failed to await !!");
                    return BleTandemInitiationResult.TIMEOUT_ENABLE_TANDEM_FROM_ACC_NOTIFICATION;
                }
            } catch (InterruptedException e) {
                SpLog.warn(TAG, "InterruptedException ! : while enable notification state [TANDEM_FROM_ACC]!!");
                return BleTandemInitiationResult.INTERRUPT_ENABLE_TANDEM_FROM_ACC_NOTIFICATION;
            }

            return result;
        }
    }

    /**
     * Disables tandem-from-ACC notification and waits up to 5 s for the confirmation; any failure
     * is returned as a result code, not thrown.
     */
    private static class SessionCloseCallable implements Callable<BleTandemSessionCloseResult> {
        private static final String TAG = "SessionCloseCallable";

        private final BleGattDevice bleGattDevice;
        private final ServiceUuid serviceUuid;
        private final CharacteristicUuid characteristicUuid;
        private final CountDownLatch tandemNotificationDisabledLatch;
        /**
         * A snapshot of notificationEnabled taken when close() built this task.
         */
        private final boolean tandemNotificationEnabled;

        private SessionCloseCallable(BleGattDevice bleGattDevice,
                ServiceUuid serviceUuid, CharacteristicUuid characteristicUuid,
                CountDownLatch tandemNotificationDisabledLatch, boolean tandemNotificationEnabled) {
            this.bleGattDevice = bleGattDevice;
            this.serviceUuid = serviceUuid;
            this.characteristicUuid = characteristicUuid;
            this.tandemNotificationDisabledLatch = tandemNotificationDisabledLatch;
            this.tandemNotificationEnabled = tandemNotificationEnabled;
        }

        @Override
        public BleTandemSessionCloseResult call() {
            BleTandemSessionCloseResult result = BleTandemSessionCloseResult.SUCCESS;

            // When notification was not enabled, SUCCESS is returned at once without touching the
            // device.
            if (tandemNotificationEnabled) {
                if (!bleGattDevice.setCharacteristicNotification(serviceUuid,
                        characteristicUuid, false)) {
                    SpLog.warn(TAG, "Failed to disable notification state [TANDEM_FROM_ACC]!!");
                    return BleTandemSessionCloseResult.FAIL_DISABLE_TANDEM_FROM_ACC_NOTIFICATION;
                }

                // Wait for disabling notification for TANDEM_FROM_ACC.
                try {
                    // Counted down by onNotificationStateChange when tandem-from-ACC notification
                    // is reported disabled.
                    if (!tandemNotificationDisabledLatch.await(5000, TimeUnit.MILLISECONDS)) {
                        SpLog.warn(TAG, "Failed to disable notification state [TANDEM_FROM_ACC]!!");
                        SpLog.warn(TAG, "Failed to await !!");
                        return BleTandemSessionCloseResult.TIMEOUT_DISABLE_TANDEM_FROM_ACC_NOTIFICATION;
                    }
                } catch (InterruptedException e) {
                    SpLog.warn(TAG, "InterruptedException ! : while disable notification state [TANDEM_FROM_ACC]!!");
                    return BleTandemSessionCloseResult.INTERRUPT_DISABLE_TANDEM_FROM_ACC_NOTIFICATION;
                }
            }

            return result;
        }
    }
}
