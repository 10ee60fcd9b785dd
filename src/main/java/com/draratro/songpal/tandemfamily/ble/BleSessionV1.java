/*
 * Wraps a BLE GATT connection to one accessory as a byte-stream session. Outgoing frames are
 * written to the to-accessory characteristic without response, one at a time on a single writer
 * thread, and notifications from the from-accessory characteristic are passed to the attached
 * MessageParser. Setup runs as two blocking steps on the shared normal executor:
 * attachConnectionHandler writes READY_TO_START_INITIAL_COMMUNICATION, and flush waits for the MTU
 * determination, reads WRITABLE_VALUE_LENGTH and enables from-accessory notifications. Each step
 * waits on a one-shot CountDownLatch that the GATT callbacks of this object count down, and
 * reports its outcome to a weakly held InitiationEventListener. attachDevice must supply the
 * device first, because every step does nothing while the device is null; close undoes
 * notifications, disconnects through the GattSwitcher and makes the session unusable.
 */
package com.draratro.songpal.tandemfamily.ble;

import com.draratro.songpal.ble.client.BleGattDevice;
import com.draratro.songpal.ble.client.BleGattDeviceListener;
import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.GattError;
import com.draratro.songpal.ble.client.GattSwitcher;
import com.draratro.songpal.ble.client.GattSwitcherDisconnectListener;
import com.draratro.songpal.ble.client.ServiceUuid;
import com.draratro.songpal.ble.client.characteristic.DetermineMtu;
import com.draratro.songpal.ble.client.characteristic.ReadyToStartInitialCommunication;
import com.draratro.songpal.ble.client.characteristic.TandemFiestableToAcc;
import com.draratro.songpal.ble.client.characteristic.TandemMcToAcc;
import com.draratro.songpal.ble.client.characteristic.WritableValueLength;
import com.draratro.songpal.ble.client.param.MtuStatus;
import com.draratro.songpal.ble.client.param.ReadyStatus;
import com.draratro.songpal.tandemfamily.ConnectionHandler;
import com.draratro.songpal.tandemfamily.Session;
import com.draratro.songpal.tandemfamily.message.MessageParser;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.io.IOException;
import java.lang.ref.Reference;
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
 * Socket-like abstraction of Tandem V1 connection established by BLE.
 */
public class BleSessionV1 implements Session, BleGattDeviceListener, GattSwitcherDisconnectListener {

    private static final String TAG = BleSessionV1.class.getSimpleName();
    /**
     * These characteristic identities are compared with == in the callbacks, so they must be the
     * same instances the GATT layer passes back.
     */
    private static final CharacteristicUuid determineMtuUuid = CharacteristicUuid.DETERMINE_MTU;
    private static final CharacteristicUuid writableValueLengthUuid = CharacteristicUuid.WRITABLE_VALUE_LENGTH;
    private static final CharacteristicUuid readyToStartUuid = CharacteristicUuid.READY_TO_START_INITIAL_COMMUNICATION;

    /**
     * Receives one callback per setup outcome, always with the session's address. The callbacks
     * run on whichever thread called attachConnectionHandler or flush, or on the GATT callback
     * thread for onConnected.
     */
    public interface InitiationEventListener {

        /**
         * The GATT connection callback has been received.
         * @param device the device address
         */
        void onConnected(String device);

        void onDisconnected(String device);

        /**
         * Writing READY_TO_START_INITIAL_COMMUNICATION failed, timed out or was interrupted.
         * @param device the device address
         */
        void onReadyToStartWriteFailed(String device);

        /**
         * Enabling the notification of the from-accessory characteristic failed.
         * @param device the device address
         */
        void onTandemNotificationFailed(String device);

        /**
         * Reading WRITABLE_VALUE_LENGTH failed.
         * @param device the device address
         */
        void onWritableValueLengthFailed(String device);

        /**
         * Determining the MTU failed.
         * @param device the device address
         */
        void onMtuFailed(String device);

        /**
         * The preparation of the session has completed.
         * @param device the device address
         */
        void onInitiationSucceeded(String device);

        /**
         * READY_TO_START_INITIAL_COMMUNICATION has been written.
         * @param device the device address
         */
        void onReadyToStartSucceeded(String device);

        /**
         * The initiation failed for any other reason.
         * @param device the device address
         */
        void onUnknownFailure(String device);
    }

    /**
     * Makes notifyClosed report a lost connection at most once, even when several disconnect paths
     * fire.
     */
    private final AtomicBoolean closed = new AtomicBoolean(false);
    /**
     * Each latch is opened once by a GATT callback below and awaited by one of the callables. A
     * latch cannot be reset, so a repeated flush or close finds it already open and does not wait.
     */
    private final CountDownLatch mtuDeterminedLatch = new CountDownLatch(1);
    private final CountDownLatch mtuNotificationDisabledLatch = new CountDownLatch(1);
    private final CountDownLatch fromAccEnabledLatch = new CountDownLatch(1);
    private final CountDownLatch fromAccDisabledLatch = new CountDownLatch(1);
    private final CountDownLatch writableValueLengthLatch = new CountDownLatch(1);
    private final CountDownLatch readyToStartLatch = new CountDownLatch(1);
    /**
     * Frames waiting to be sent; it is filled and drained only by tasks on writingExecutor.
     */
    private final Queue<byte[]> writeQueue = new ConcurrentLinkedQueue<>();
    /**
     * A single thread keeps frames in submission order. close shuts it down, and from then on
     * write drops its data.
     */
    private final ExecutorService writingExecutor = Executors.newSingleThreadExecutor();
    private final String address;
    private final GattSwitcher gattSwitcher;
    private final ServiceUuid serviceUuid;
    private final CharacteristicUuid fromAccUuid;
    private final CharacteristicUuid toAccUuid;
    private MessageParser messageParser;
    /**
     * Weak references keep the session from holding the handler and listener alive; once either is
     * collected, its notifications are skipped.
     */
    private WeakReference<ConnectionHandler> connectionHandlerRef;
    private WeakReference<InitiationEventListener> initiationListenerRef;
    /**
     * Set by attachDevice. It is cleared when a setup wait is interrupted or throws, after which
     * write, flush, close and sendReadyToStart all refuse to run.
     */
    private BleGattDevice bleGattDevice;
    /**
     * The semaphore of the frame currently in flight; it stays null until the first frame is
     * written.
     */
    private Semaphore writingSemaphore;
    /**
     * Set at the end of close; once true, write, flush, close and sendReadyToStart treat the
     * session as dead.
     */
    private boolean rotten;
    /**
     * Tracks whether from-accessory notifications are on. It is also the result of isConnected and
     * tells close whether notifications must be disabled.
     */
    private boolean notificationEnabled;
    /**
     * Value returned by getFrameSize; onRead replaces it with the WRITABLE_VALUE_LENGTH read from
     * the accessory.
     */
    private int mtu;
    /**
     * Only logged by getFrameSize; nothing else reads it.
     */
    private boolean mtuUpdated;

    /**
     * Registers for GattSwitcher disconnects immediately. No device is held yet, so attachDevice
     * must follow before setup can run.
     */
    public BleSessionV1(String address, GattSwitcher gattSwitcher, ServiceUuid serviceUuid,
                        CharacteristicUuid fromAccUuid, CharacteristicUuid toAccUuid) {
        this.address = address;
        this.gattSwitcher = gattSwitcher;
        gattSwitcher.addDisconnectListener(this);
        this.serviceUuid = serviceUuid;
        this.fromAccUuid = fromAccUuid;
        this.toAccUuid = toAccUuid;
        // default until WRITABLE_VALUE_LENGTH has been read
        mtu = 17;
    }

    /**
     * getAndSet lets only the first caller through. For example, if onDisconnected and then
     * onDisconnectedGattSwitcher both fire, only the first call reaches onConnectionLost.
     */
    private void notifyClosed() {
        SpLog.debug(TAG, "onClosed()");
        if (this.closed.getAndSet(true)) {
            return;
        }
        if (connectionHandlerRef != null) {
            ConnectionHandler h = connectionHandlerRef.get();
            if (h != null) {
                h.onConnectionLost();
            }
        }
    }

    /**
     * Blocks the caller until ReadyToStartCallable finishes, which takes up to about 2 s if the
     * write callback never arrives, then maps the result to one listener callback.
     */
    private void sendReadyToStart() {
        SpLog.debug(TAG, "sendReadyToStart()");

        if (this.bleGattDevice == null || this.rotten) {
            SpLog.info(TAG, "* mBleGattDevice == null || mRotten == true !!");
            InitiationEventListener failedListener =
                    (initiationListenerRef != null) ? initiationListenerRef.get() : null;
            if (failedListener != null) {
                failedListener.onUnknownFailure(this.address);
            }
            return;
        }

        // The callable gets the device, service and latch as values, so it does not read this
        // session's mutable fields while running on another thread.
        final ReadyToStartCallable c = new ReadyToStartCallable(
                this.bleGattDevice, this.serviceUuid, this.readyToStartLatch);
        final Future<BleTandemReadyToStartResult> future =
                ThreadProvider.getNormalExecutor().submit(c);
        BleTandemReadyToStartResult result;

        try {
            result = future.get();

        } catch (InterruptedException e) {
            SpLog.warn(TAG, "* InterruptedException ! : while future.get()");
            result = BleTandemReadyToStartResult.FAIL_UNKNOWN;
            // Dropping the device after a failed wait makes later flush, write and close calls
            // bail out instead of using a link in an unknown state.
            this.bleGattDevice = null;

        } catch (ExecutionException e) {
            SpLog.warn(TAG, "* ExecutionException ! : while future.get()");
            result = BleTandemReadyToStartResult.FAIL_UNKNOWN;
            this.bleGattDevice = null;
        }
        SpLog.debug(TAG, "[ReadyToStartCallable] result of future.get() = " + result);

        InitiationEventListener listener = null;
        if (this.initiationListenerRef != null) {
            listener = this.initiationListenerRef.get();
        }

        // The three write-specific failures become onReadyToStartWriteFailed; FAIL_UNKNOWN and any
        // other value become onUnknownFailure.
        switch (result) {
            case SUCCESS:
                if (listener != null) {
                    listener.onReadyToStartSucceeded(this.address);
                }
                break;

            case FAIL_WRITE_READY_TO_START_INITIAL_COMMUNICATION:
            case TIMEOUT_WRITE_READY_TO_START_INITIAL_COMMUNICATION:
            case INTERRUPT_WRITE_READY_TO_START_INITIAL_COMMUNICATION:
                if (listener != null) {
                    listener.onReadyToStartWriteFailed(this.address);
                }
                break;

            default:
                if (listener != null) {
                    listener.onUnknownFailure(this.address);
                }
        }
    }

    /**
     * synchronized so only one characteristic write is issued at a time. The characteristic class
     * is chosen by service: MC and Fiestable each have their own to-accessory type.
     */
    private synchronized void writeInternal(byte[] data) throws IOException {
        SpLog.debug(TAG, "writeInternal(byte[]) : data = " + ByteDump.dump(data, ' '));
        SpLog.debug(TAG, "data length = " + data.length);

        Characteristic c;

        if (serviceUuid.equals(ServiceUuid.TANDEM_V1_MC_SERVICE)) {

            c = new TandemMcToAcc();
            c.setServiceUuid(this.serviceUuid);
            ((TandemMcToAcc)c).setValue(data);

        } else if (serviceUuid.equals(ServiceUuid.TANDEM_V1_FIESTABLE_SERVICE)) {

            c = new TandemFiestableToAcc();
            c.setServiceUuid(this.serviceUuid);
            ((TandemFiestableToAcc)c).setValue(data);

        } else {
            // For any other service, nothing is sent and no error is raised, so the caller sees a
            // successful write.
            return;
        }
        if ((this.bleGattDevice == null)
                ||
                (! this.bleGattDevice.writeCharacteristicWithoutResponse(c)) ) {

            SpLog.warn(TAG, "Fail to write characteristic !");
            // A failed write closes the session first. If close itself throws, because the device
            // is null or the session is already rotten, that IOException propagates instead of the
            // one below.
            this.close();
            throw new IOException("Fail to write characteristic !");
        }
    }

    @Override
    public int getFrameSize() {
        // Returns 17 until WRITABLE_VALUE_LENGTH has been read, and the raw value read after that.
        SpLog.debug(TAG, "getMaxTransmissionUnit() : updated = " + mtuUpdated + ", MTU = " + mtu);
        return mtu;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public void attachMessageParser(MessageParser messageParser) {
        SpLog.debug(TAG, "setMessageParser()");
        this.messageParser = messageParser;
    }

    @Override
    public void attachConnectionHandler(ConnectionHandler connectionHandler) {
        SpLog.debug(TAG, "setConnectionHandler()");
        // Replaces any earlier handler; only the latest one is told about connection loss.
        connectionHandlerRef = new WeakReference<>(connectionHandler);
        // Attaching the handler is also what triggers the ready-to-start write, so this call
        // blocks for up to about 2 s. Without an attached device, it only reports
        // onUnknownFailure.
        this.sendReadyToStart();
    }

    /**
     * Register InitiationEventListener. Passing null unregisters it.
     *
     * @param connectionListner the listener
     */
    public void setInitiationEventListener(InitiationEventListener connectionListner) {
        if (connectionListner == null) {
            this.initiationListenerRef = null;
        } else {
            this.initiationListenerRef = new WeakReference<>(connectionListner);
        }
    }

    @Override
    public void onWrite(boolean isSuccess, ServiceUuid sUuid, CharacteristicUuid cUuid, GattError error) {
        SpLog.debug(TAG, "onWrite(success = " + isSuccess +
                " : s_uuid = " + sUuid +
                " : c_uuid = " + cUuid + ")");

        // Service identities are compared by reference, as in the other callbacks.
        if (sUuid != this.serviceUuid) {

            SpLog.warn(TAG, "* onWrite : unexpected service uuid !");
            return;
        }

        // The latch opens only on a successful write callback for this characteristic; a failed
        // one leaves ReadyToStartCallable to time out and report the write as failed.
        if (cUuid == readyToStartUuid && isSuccess) {

            this.readyToStartLatch.countDown();
        }
    }

    /**
     * Only logged; the frame size comes from the DETERMINE_MTU and WRITABLE_VALUE_LENGTH exchange
     * instead.
     */
    @Override
    public void onMtuChanged(boolean isSuccess, int mtu_, GattError error) {
        SpLog.info(TAG, "onMtuChanged : success = " + isSuccess);
    }

    /**
     * Handles two kinds of notification: DETERMINE_MTU status updates during preparation, and
     * accessory data on the from-accessory characteristic.
     */
    @Override
    public void onNotify(Characteristic c) {
        SpLog.debug(TAG, "onNotify(c = " + c.getCharacteristicUuid() + ")");

        if (c.getServiceUuid() != this.serviceUuid) {

            SpLog.warn(TAG, "* onNotify : unexpected service uuid.");
            return;
        }

        if (c.getCharacteristicUuid() == determineMtuUuid) {

            final DetermineMtu c_mtu = new DetermineMtu();
            byte[] value = c.toByteArray();
            c_mtu.parse(value);

            // Only MTU_IS_DETERMINED opens the latch. Any other status is ignored, so
            // PreparationCallable keeps waiting until its 10 s timeout.
            if (c_mtu.getMtuStatus() == MtuStatus.MTU_IS_DETERMINED) {

                this.mtuDeterminedLatch.countDown();
            }
            return;
        }

        if (c.getCharacteristicUuid() != this.fromAccUuid) {

            SpLog.warn(TAG, "* onNotify : unexpected characteristic uuid.");
            return;
        }

        // Data that arrives before a parser is attached is dropped.
        if (this.messageParser == null) {
            return;
        }

        byte[] value = c.toByteArray();

        SpLog.debug(TAG, "onNotify(byte[]) : data = " + ByteDump.dump(value, ' '));
        SpLog.debug(TAG, "data length = " + value.length);

        // The whole notification value is handed over; splitting it into messages is left to the
        // parser.
        this.messageParser.write(value, 0, value.length);
    }

    /**
     * Shuts the writer down first so no new frames are scheduled. It then blocks until
     * notifications are disabled, disconnects, and marks the session rotten, so a second close
     * throws.
     */
    @Override
    public void close() throws IOException {
        SpLog.debug(TAG, "close()");

        this.writingExecutor.shutdown();

        if (this.bleGattDevice == null || this.rotten) {
            SpLog.info(TAG, "* mBleGattDevice == null || mRotten");
            // This covers both a second close and a session that never had a device or lost it
            // after a failed setup wait.
            throw new IOException("");
        }

        final SessionCloseCallable c = new SessionCloseCallable(
                this.bleGattDevice, this.serviceUuid, this.fromAccUuid,
                this.fromAccDisabledLatch, this.notificationEnabled);
        final Future<BleTandemSessionCloseResult> future =
                ThreadProvider.getNormalExecutor().submit(c);
        BleTandemSessionCloseResult result;
        try {
            // The result is only logged; disconnect and the state changes below happen whatever it
            // is.
            result = future.get();

        } catch (InterruptedException e) {
            SpLog.warn(TAG, "* InterruptedException ! : while future.get()");
            result = BleTandemSessionCloseResult.FAIL_UNKNOWN;

        } catch (ExecutionException e) {
            SpLog.warn(TAG, "* ExecutionException ! : while future.get()");
            result = BleTandemSessionCloseResult.FAIL_UNKNOWN;
        }
        SpLog.debug(TAG, "[SessionCloseCallable] result of future.get() = " + result);

        this.gattSwitcher.disconnect(this.bleGattDevice.getAddress());
        this.notificationEnabled = false;
        this.rotten = true;
    }

    /**
     * Disconnect is only reported once a connection handler has been attached. Before that, the
     * event is logged and the closed flag stays false.
     */
    @Override
    public void onDisconnected(boolean isSuccess, GattError error) {
        SpLog.debug(TAG, "onDisconnected : success = " + isSuccess);

        if (this.connectionHandlerRef == null) {

            SpLog.error(TAG, "onDisconnected : BleSession.this.mConnHandler == null");
            return;
        }
        if (!isSuccess) {
            SpLog.info(TAG, "onDisconnected : !success");
        }

        notifyClosed();
    }

    /**
     * Confirms that the current frame reached the to-accessory characteristic by releasing the
     * writer's semaphore, which ends its 500 ms wait early.
     */
    @Override
    public void onWriteWithoutResponse(boolean isSuccess, ServiceUuid sUuid, CharacteristicUuid cUuid, GattError error) {
        SpLog.debug(TAG, "onWriteWithoutResponse(success = " + isSuccess +
                " : s_uuid = " + sUuid +
                " : c_uuid = " + cUuid + ")");

        if (sUuid != this.serviceUuid) {

            SpLog.warn(TAG, "* onWrite : unexpected service uuid !");
            return;
        }

        if (cUuid != this.toAccUuid) {

            SpLog.warn(TAG, "* onWrite : unexpected characteristic uuid !");
            return;
        }

        if (this.writingSemaphore == null) {
            // A confirmation with no write in progress is treated as a state error and thrown to
            // the GATT callback's caller.
            throw new IllegalStateException("mSemaphoreWriting == null !!");
        }

        writingSemaphore.release();
    }

    /**
     * Routes notification-state confirmations to the matching latch. For the from-accessory
     * characteristic, it also keeps notificationEnabled in step.
     */
    @Override
    public void onNotificationStateChange(boolean isSuccess, ServiceUuid sUuid, CharacteristicUuid cUuid, GattError error, boolean isEnabled) {
        SpLog.info(TAG, "onNotificationStateChange(success = " + isSuccess + ") : " +
                "s_uuid = " + sUuid + ", c_uuid = " + cUuid + ", enable = " + isEnabled );

        if (sUuid != this.serviceUuid) {

            SpLog.warn(TAG, "* onNotificationStateChange : unexpected service uuid.");
            return;
        }

        if (cUuid == determineMtuUuid) {

            // Only the disable confirmation matters here; the enable confirmation for
            // DETERMINE_MTU is not awaited, because preparation waits for the MTU notification
            // itself.
            if (!isEnabled) {

                this.mtuNotificationDisabledLatch.countDown();
            }
            return;
        }

        if (cUuid == this.fromAccUuid) {

            if (isEnabled) {

                // The flag is set before the latch opens, so isConnected already reports true when
                // PreparationCallable returns SUCCESS.
                this.notificationEnabled = true;
                this.fromAccEnabledLatch.countDown();

            } else {
                this.notificationEnabled = false;
                this.fromAccDisabledLatch.countDown();
            }
        } else {
            SpLog.warn(TAG, "* onNotificationStateChange : unexpected characteristic uuid.");
        }
    }

    @Override
    public void onRssiRead(boolean isSuccess, int rssi, GattError error) {
        SpLog.debug(TAG, "onRssiRead : success = " + isSuccess);
    }

    /**
     * Runs the preparation sequence and blocks the caller until it ends. Its waits add up to at
     * most 10 + 5 + 2 + 5 = 22 s, plus the time taken by the GATT calls.
     */
    @Override
    public void flush() throws IOException {
        SpLog.debug(TAG, "connectSocket()");

        if (this.bleGattDevice == null || this.rotten) {
            SpLog.info(TAG, "* mBleGattDevice == null || mRotten == true !!");
            InitiationEventListener failedListener =
                    (initiationListenerRef != null) ? initiationListenerRef.get() : null;
            if (failedListener != null) {
                failedListener.onUnknownFailure(this.address);
            }
            return;
        }
        // Preparation starts with notifications marked off; onNotificationStateChange sets the
        // flag again once the from-accessory enable is confirmed.
        this.notificationEnabled = false;

        // initiate preparation.
        final PreparationCallable c = new PreparationCallable(
                this.bleGattDevice, this.serviceUuid, this.fromAccUuid,
                this.mtuDeterminedLatch, this.mtuNotificationDisabledLatch,
                this.fromAccEnabledLatch, this.writableValueLengthLatch);
        final Future<BleTandemInitiationResult> future =
                ThreadProvider.getNormalExecutor().submit(c);
        BleTandemInitiationResult result;
        try {
            result = future.get();

        } catch (InterruptedException e) {
            SpLog.warn(TAG, "* InterruptedException ! : while future.get()");
            result = BleTandemInitiationResult.FAIL_UNKNOWN;
            this.bleGattDevice = null;

        } catch (ExecutionException e) {
            SpLog.warn(TAG, "* ExecutionException ! : while future.get()");
            result = BleTandemInitiationResult.FAIL_UNKNOWN;
            this.bleGattDevice = null;
        }
        SpLog.debug(TAG, "[PreparationCallable] result of future.get() = " + result);

        InitiationEventListener listener = null;
        if (initiationListenerRef != null) {
            listener = initiationListenerRef.get();
        }

        // Without a listener, the outcome cannot be reported, so the caller gets an IOException,
        // even if preparation succeeded.
        if (listener == null) {
            throw new IOException("Error:UNKNOWN");
        }
        // Each group of result values maps to the callback for the step that failed; FAIL_UNKNOWN
        // and any other value go to onUnknownFailure.
        switch (result) {
            case SUCCESS:
                listener.onInitiationSucceeded(this.address);
                break;

            case FAIL_ENABLE_DETERMINE_MTU_NOTIFICATION:
            case FAIL_DISABLE_DETERMINE_MTU_NOTIFICATION:
            case TIMEOUT_DISABLE_DETERMINE_MTU_NOTIFICATION:
            case INTERRUPT_DISABLE_DETERMINE_MTU_NOTIFICATION:
            case TIMEOUT_DETERMINE_MTU:
            case INTERRUPT_DETERMINE_MTU:
                listener.onMtuFailed(this.address);
                break;

            case FAIL_READ_WRITABLE_VALUE_LENGTH:
            case TIMEOUT_READ_WRITABLE_VALUE_LENGTH:
            case INTERRUPT_READ_WRITABLE_VALUE_LENGTH:
                listener.onWritableValueLengthFailed(this.address);
                break;

            case FAIL_ENABLE_TANDEM_FROM_ACC_NOTIFICATION:
            case TIMEOUT_ENABLE_TANDEM_FROM_ACC_NOTIFICATION:
            case INTERRUPT_ENABLE_TANDEM_FROM_ACC_NOTIFICATION:
                listener.onTandemNotificationFailed(this.address);
                break;

            default:
                listener.onUnknownFailure(this.address);
        }
    }

    /**
     * Only a read of WRITABLE_VALUE_LENGTH on this service is acted on; other reads are logged and
     * ignored.
     */
    @Override
    public void onRead(boolean isSuccess, Characteristic c, GattError error) {
        SpLog.debug(TAG, "onRead : success = " + isSuccess + ", ch = " +
                ((c == null) ? "?" : c.getCharacteristicUuid().name()));

        if (c == null) {
            SpLog.error(TAG, "* c == null !!");
            return;
        }

        ServiceUuid sUuid = c.getServiceUuid();
        CharacteristicUuid cUuid = c.getCharacteristicUuid();
        if (sUuid != this.serviceUuid) {

            SpLog.warn(TAG, "* onRead : unexpected service uuid !");
            return;
        }

        if (cUuid == writableValueLengthUuid) {

            final WritableValueLength ch = (WritableValueLength)c;
            int writableValueLength = ch.getWritableValueLength();
            SpLog.info(TAG, "* Received WRITABLE_VALUE_LENGTH onNotify : writableValueLength = " +
                    writableValueLength);

            // Check boundary
            int tmpFrameSize = writableValueLength + 3;

            // The bounds are only logged and never enforced. For example, a read of 14 gives 17,
            // which is below 20 and warns; a read of 510 gives 513, which is above 512 and warns.
            // Either value is still stored.
            if (tmpFrameSize < 20) {

                SpLog.warn(TAG, "* Too small WRITABLE VALUE LENGTH : "
                        + writableValueLength);

            } else if (tmpFrameSize > 512) {

                SpLog.warn(TAG, "* Too large WRITABLE VALUE LENGTH : "
                        + writableValueLength);
            }

            // Update MTU
            this.mtu = writableValueLength;
            // The raw value, not tmpFrameSize, becomes the frame size, so a read of 100 makes
            // getFrameSize return 100.
            this.mtuUpdated = true;

            // The latch opens after mtu is stored, so preparation only moves on to enabling
            // notifications once getFrameSize returns the new value.
            this.writableValueLengthLatch.countDown();
        }
    }

    @Override
    public void onIndicate(Characteristic c) {
        SpLog.debug(TAG, "onIndicate(c = " + c.getCharacteristicUuid() + ")");
    }

    /**
     * Forwards the connect event whether or not isSuccess is true; the flag is only logged.
     */
    @Override
    public void onConnected(boolean isSuccess, GattError error) {
        SpLog.debug(TAG, "onConnected : success = " + isSuccess);

        InitiationEventListener listener = null;
        if (this.initiationListenerRef != null) {
            listener = this.initiationListenerRef.get();
        }

        if (listener != null) {
            listener.onConnected(this.address);
        }
    }

    /**
     * Reports the from-accessory notification state, not the GATT link state. It is true only
     * after preparation has enabled notifications and before close or a disable confirmation
     * clears them.
     */
    @Override
    public boolean isConnected() {
        return this.notificationEnabled;
    }

    /**
     * Same handling as onDisconnected, for disconnects reported by the GattSwitcher.
     */
    @Override
    public void onDisconnectedGattSwitcher(boolean isSuccess, GattError error) {
        SpLog.debug(TAG, "onDisconnectedGattSwitcher : success = " + isSuccess);

        if (this.connectionHandlerRef == null) {

            SpLog.error(TAG, "onDisconnectedGattSwitcher : BleSession.this.mConnHandler == null");
            return;
        }
        if (!isSuccess) {
            SpLog.info(TAG, "onDisconnectedGattSwitcher : !success");
        }

        notifyClosed();
    }

    /**
     * Nothing to start: incoming data flows from onNotify once flush has enabled notifications.
     */
    @Override
    public void start() {
        SpLog.debug(TAG, "start()");
    }

    /**
     * Accepts only a device whose address matches this session's address, and returns false
     * otherwise without changing the current device. A matching device replaces the previous one.
     * A null device throws NullPointerException at getAddress.
     */
    public boolean attachDevice(BleGattDevice device) {

        if (!this.address.equals(device.getAddress())) {
            return false;
        }
        this.bleGattDevice = device;

        return true;
    }

    /**
     * synchronized only while scheduling. Each call submits a task that enqueues the frame and
     * drains the queue. Because tasks run one after another, a later task often finds the queue
     * already drained and exits at once.
     */
    @Override
    public synchronized void write(final byte[] data) { // can be called on multiple thread

        // With no device, or after close, the frame is dropped without any error to the caller.
        if (this.bleGattDevice == null || this.rotten) {

            SpLog.info(TAG, "mBleGattDevice == null");
            return;
        }

        if (this.writingExecutor.isShutdown()) {

            SpLog.info(TAG, "mWritingExecutor has already shut down");
            return;
        }

        this.writingExecutor.execute(new Runnable() {

            @Override
            public void run() {

                try {
                    // The frame is enqueued inside the task, so the queue order follows the order
                    // in which write was called.
                    writeQueue.add(data);

                    while (writeQueue.peek() != null) {
                        // A frame is taken only when no write has started yet or the previous
                        // write has finished waiting for its callback. Until then the loop keeps
                        // re-checking without sleeping.
                        if (writingSemaphore == null || writingSemaphore.availablePermits() != 0) {
                            byte[] writingData = writeQueue.poll();
                            if (writingData == null) {
                                SpLog.info(TAG, "* writingData == null !!");
                                break;
                            }

                            // Each frame gets a fresh semaphore with no permit. The wait below
                            // ends when onWriteWithoutResponse releases it or after 500 ms, and
                            // a permit is then returned so the loop polls the next queued frame.
                            Semaphore semaphore = new Semaphore(0);
                            writingSemaphore = semaphore;
                            // If the write fails, writeInternal has already started close. The
                            // IOException skips the wait and leaves the loop, so any frames still
                            // queued are not sent.
                            writeInternal(data);

                            try {
                                // Each frame waits at most 500 ms for its confirmation; a timeout
                                // is only logged, and the loop then moves on to the next frame.
                                if (!semaphore.tryAcquire(500, TimeUnit.MILLISECONDS)) {
                                    SpLog.debug(TAG, "writing time out");
                                }

                            } catch (InterruptedException e) {
                                SpLog.debug(TAG, "InterruptedException while write() : " + e.getLocalizedMessage());
                            }
                            semaphore.release();
                            continue;
                        }
                    }

                } catch (IOException e) {
                    SpLog.debug(TAG, "Finish reading by detecting IOException");
                    // A failed write is reported to the connection handler as a lost connection,
                    // at most once because of the closed flag.
                    notifyClosed();
                }
            }
        });
    }

    /**
     * Runs the preparation steps in a fixed order: MTU notification on, wait for the MTU, MTU
     * notification off, read WRITABLE_VALUE_LENGTH, then from-accessory notifications on. The
     * first failed step stops the sequence and returns a result naming that step and whether it
     * failed, timed out or was interrupted.
     */
    private static class PreparationCallable implements Callable<BleTandemInitiationResult> {

        private static final String TAG = "PreparationCallable";
        private final BleGattDevice bleGattDevice;
        private final ServiceUuid serviceUuid;
        private final CharacteristicUuid fromAccUuid;
        private final CountDownLatch mtuDeterminedLatch;
        private final CountDownLatch mtuNotificationDisabledLatch;
        private final CountDownLatch fromAccEnabledLatch;
        private final CountDownLatch writableValueLengthLatch;

        private PreparationCallable(BleGattDevice bleGattDevice, ServiceUuid serviceUuid,
                                    CharacteristicUuid fromAccUuid,
                                    CountDownLatch mtuDeterminedLatch,
                                    CountDownLatch mtuNotificationDisabledLatch,
                                    CountDownLatch fromAccEnabledLatch,
                                    CountDownLatch writableValueLengthLatch) {
            this.bleGattDevice = bleGattDevice;
            this.serviceUuid = serviceUuid;
            this.fromAccUuid = fromAccUuid;
            this.mtuDeterminedLatch = mtuDeterminedLatch;
            this.mtuNotificationDisabledLatch = mtuNotificationDisabledLatch;
            this.fromAccEnabledLatch = fromAccEnabledLatch;
            this.writableValueLengthLatch = writableValueLengthLatch;
        }

        @Override
        public BleTandemInitiationResult call() {

            // enable notification of [DETERMINE_MTU]
            if (!this.bleGattDevice.setCharacteristicNotification(this.serviceUuid, determineMtuUuid, true)) {

                SpLog.warn(TAG, "Failed to enable notification state [DETERMINE_MTU]!!");
                return BleTandemInitiationResult.FAIL_ENABLE_DETERMINE_MTU_NOTIFICATION;
            }

            // await determination of MTU.
            try {
                // Waits up to 10 s for a DETERMINE_MTU notification reporting MTU_IS_DETERMINED.
                if (!this.mtuDeterminedLatch.await(10 * 1000, TimeUnit.MILLISECONDS)) {
                    SpLog.warn(TAG, "Failed to determine MTU !");

                    SpLog.warn(TAG, "Failed to await !!");
                    return BleTandemInitiationResult.TIMEOUT_DETERMINE_MTU;
                }

            } catch (InterruptedException e) {
                SpLog.warn(TAG, "InterruptedException ! : while determine MTU !!");
                return BleTandemInitiationResult.INTERRUPT_DETERMINE_MTU;
            }

            // disable [DETERMINE_MTU]
            if (!this.bleGattDevice.setCharacteristicNotification(this.serviceUuid, determineMtuUuid, false)) {

                SpLog.warn(TAG, "Failed to disable notification state [DETERMINE_MTU]!!");
                return BleTandemInitiationResult.FAIL_DISABLE_DETERMINE_MTU_NOTIFICATION;
            }

            // await disabling the state.
            try {
                if (!this.mtuNotificationDisabledLatch.await(5 * 1000, TimeUnit.MILLISECONDS)) {
                    SpLog.warn(TAG, "Failed to disable notification state [DETERMINE_MTU]!!");

                    SpLog.warn(TAG, "Failed to await !!");
                    return BleTandemInitiationResult.TIMEOUT_DISABLE_DETERMINE_MTU_NOTIFICATION;
                }

            } catch (InterruptedException e) {
                SpLog.warn(TAG, "InterruptedException ! : while disable notification state [DETERMINE_MTU]!!");
                return BleTandemInitiationResult.INTERRUPT_DISABLE_DETERMINE_MTU_NOTIFICATION;
            }

            // read [WRITABLE_VALUE_LENGTH]
            if (!this.bleGattDevice.readCharacteristic(this.serviceUuid, writableValueLengthUuid)) {

                SpLog.warn(TAG, "Failed to read [WRITABLE_VALUE_LENGTH]!!");
                return BleTandemInitiationResult.FAIL_READ_WRITABLE_VALUE_LENGTH;
            }

            // await reading response.
            try {
                if (!this.writableValueLengthLatch.await(2 * 1000, TimeUnit.MILLISECONDS)) {
                    SpLog.warn(TAG, "Failed to receive reading response !!");

                    SpLog.warn(TAG, "Failed to await !!");
                    return BleTandemInitiationResult.TIMEOUT_READ_WRITABLE_VALUE_LENGTH;
                }

            } catch (InterruptedException e) {
                SpLog.warn(TAG, "InterruptedException ! : while read Characteristic [WRITABLE_VALUE_LENGTH]!!");
                return BleTandemInitiationResult.INTERRUPT_READ_WRITABLE_VALUE_LENGTH;
            }

            // enable notification of [TANDEM_FROM_ACC]
            if (!this.bleGattDevice.setCharacteristicNotification(this.serviceUuid, this.fromAccUuid, true)) {

                SpLog.warn(TAG, "Failed to enable notification state [TANDEM_FROM_ACC]!!");
                return BleTandemInitiationResult.FAIL_ENABLE_TANDEM_FROM_ACC_NOTIFICATION;
            }

            // await enabling the state.
            try {
                if (!this.fromAccEnabledLatch.await(5 * 1000, TimeUnit.MILLISECONDS)) {
                    SpLog.warn(TAG, "Failed to enable notification state [TANDEM_FROM_ACC]!!");

                    SpLog.warn(TAG, "Failed to await !!");
                    return BleTandemInitiationResult.TIMEOUT_ENABLE_TANDEM_FROM_ACC_NOTIFICATION;
                }

            } catch (InterruptedException e) {
                SpLog.warn(TAG, "InterruptedException ! : while enable notification state [TANDEM_FROM_ACC]!!");
                return BleTandemInitiationResult.INTERRUPT_ENABLE_TANDEM_FROM_ACC_NOTIFICATION;
            }

            return BleTandemInitiationResult.SUCCESS;
        }
    }

    /**
     * Writes READY_TO_START_INITIAL_COMMUNICATION with status READY_TO_CONNECT as a write with
     * response. It then waits up to 2 s for onWrite to confirm success.
     */
    private static class ReadyToStartCallable implements Callable<BleTandemReadyToStartResult> {

        private static final String TAG = "ReadyToStartCallable";
        private final BleGattDevice bleGattDevice;
        private final ServiceUuid serviceUuid;
        private final CountDownLatch writeLatch;

        private ReadyToStartCallable(BleGattDevice bleGattDevice, ServiceUuid serviceUuid,
                                     CountDownLatch writeLatch) {
            this.bleGattDevice = bleGattDevice;
            this.serviceUuid = serviceUuid;
            this.writeLatch = writeLatch;
        }

        @Override
        public BleTandemReadyToStartResult call() {

            final ReadyToStartInitialCommunication c =
                    new ReadyToStartInitialCommunication();
            c.setStatus(ReadyStatus.READY_TO_CONNECT);
            c.setServiceUuid(this.serviceUuid);

            // write [READY_TO_START_INITIAL_COMMUNICATION]
            if (!this.bleGattDevice.writeCharacteristic(c)) {

                SpLog.warn(TAG, "Failed to write [READY_TO_START_INITIAL_COMMUNICATION]!!");
                return BleTandemReadyToStartResult.FAIL_WRITE_READY_TO_START_INITIAL_COMMUNICATION;
            }

            // await writing response.
            try {
                // A failed write callback never opens this latch, so it shows up here as a timeout
                // rather than as a write failure.
                if (!this.writeLatch.await(2 * 1000, TimeUnit.MILLISECONDS)) {
                    SpLog.warn(TAG, "Failed to receive writing response !!");

                    SpLog.warn(TAG, "Failed to await !!");
                    return BleTandemReadyToStartResult.TIMEOUT_WRITE_READY_TO_START_INITIAL_COMMUNICATION;
                }

            } catch (InterruptedException e) {
                SpLog.warn(TAG, "InterruptedException ! : while write Characteristic [READY_TO_START_INITIAL_COMMUNICATION]!!");
                return BleTandemReadyToStartResult.INTERRUPT_WRITE_READY_TO_START_INITIAL_COMMUNICATION;
            }

            return BleTandemReadyToStartResult.SUCCESS;
        }
    }

    /**
     * Disables from-accessory notifications during close, but only if they were on when close
     * created this callable; otherwise it returns SUCCESS at once.
     */
    private static class SessionCloseCallable implements Callable<BleTandemSessionCloseResult> {

        private static final String TAG = "SessionCloseCallable";
        private final BleGattDevice bleGattDevice;
        private final ServiceUuid serviceUuid;
        private final CharacteristicUuid fromAccUuid;
        private final CountDownLatch fromAccDisabledLatch;
        private final boolean notifyEnabled;

        private SessionCloseCallable(BleGattDevice bleGattDevice, ServiceUuid serviceUuid,
                                     CharacteristicUuid fromAccUuid,
                                     CountDownLatch fromAccDisabledLatch,
                                     boolean notifyEnabled) {
            this.bleGattDevice = bleGattDevice;
            this.serviceUuid = serviceUuid;
            this.fromAccUuid = fromAccUuid;
            this.fromAccDisabledLatch = fromAccDisabledLatch;
            this.notifyEnabled = notifyEnabled;
        }

        @Override
        public BleTandemSessionCloseResult call() {

            if (this.notifyEnabled) {

                // disable [TANDEM_FROM_ACC]
                if (!this.bleGattDevice.setCharacteristicNotification(this.serviceUuid,
                        this.fromAccUuid, false)) {

                    SpLog.warn(TAG, "Failed to disable notification state [TANDEM_FROM_ACC]!!");
                    return BleTandemSessionCloseResult.FAIL_DISABLE_TANDEM_FROM_ACC_NOTIFICATION;
                }

                // await disabling the state.
                try {
                    // The wait ends when onNotificationStateChange reports the disabled state, or
                    // after 5 s.
                    if (!this.fromAccDisabledLatch.await(5 * 1000, TimeUnit.MILLISECONDS)) {
                        SpLog.warn(TAG, "Failed to disable notification state [TANDEM_FROM_ACC]!!");

                        SpLog.warn(TAG, "Failed to await !!");
                        return BleTandemSessionCloseResult.TIMEOUT_DISABLE_TANDEM_FROM_ACC_NOTIFICATION;
                    }

                } catch (InterruptedException e) {
                    SpLog.warn(TAG, "InterruptedException ! : while disable notification state [TANDEM_FROM_ACC]!!");
                    return BleTandemSessionCloseResult.INTERRUPT_DISABLE_TANDEM_FROM_ACC_NOTIFICATION;
                }
            }

            return BleTandemSessionCloseResult.SUCCESS;
        }
    }
}
