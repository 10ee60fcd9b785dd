/*
 * Manages a BLE session over an active GATT communicator and an optional holding communicator for
 * a second device. Writes, frame size, connection state and the address all go through the active
 * communicator. When the active device's link closes, onConnectionClosed promotes the holding
 * communicator if it still has a device and a message parser is attached. The promotion hands the
 * parser over, resets the sequence and reconnects on a worker thread; otherwise the loss goes to
 * the attached ConnectionHandler or the initiation listener. connectGatt opens GATT for either
 * communicator on a worker thread and blocks until it finishes.
 */
package com.draratro.songpal.tandemfamily.ble;

import com.draratro.songpal.ble.client.BleGattDevice;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.GattConnector;
import com.draratro.songpal.ble.client.ServiceUuid;
import com.draratro.songpal.tandemfamily.ConnectionHandler;
import com.draratro.songpal.tandemfamily.EntryPointCore;
import com.draratro.songpal.tandemfamily.Session;
import com.draratro.songpal.tandemfamily.TandemTargetChanger;
import com.draratro.songpal.tandemfamily.message.MessageParser;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public class BleSessionV2 implements Session, TandemTargetChanger {

    private static final String logTag = BleSessionV2.class.getSimpleName();

    private final ServiceUuid serviceUuid;

    private final CharacteristicUuid readCharacteristicUuid;

    private final CharacteristicUuid writeCharacteristicUuid;

    private final InitiationEventListener initiationListener;

    /**
     * The holding communicator replaces this field on a tandem target change, so a reference from
     * getActiveCommunicator can go stale after a disconnect.
     */
    private BleGattDeviceCommunicator activeCommunicator;

    /**
     * Null until setHoldingDevice runs. It is cleared by close, by promotion to active, and when a
     * link other than the active one closes.
     */
    private BleGattDeviceCommunicator holdingCommunicator = null;

    private final AtomicBoolean connectInProgress =  new AtomicBoolean(false);

    /**
     * Kept so the same parser can be reattached to the holding communicator when it is promoted.
     */
    private MessageParser messageParser;

    private EntryPointCore.SequenceResetTask sequenceResetTask;

    /**
     * Held weakly so the session does not keep the handler alive. Once the handler is collected or
     * was never attached, loss of the target falls back to the initiation listener.
     */
    private WeakReference<ConnectionHandler> connectionHandlerRef;

    public BleSessionV2(final String address,
                        final ServiceUuid serviceUuid,
                        final CharacteristicUuid readCharacteristicUuid,
                        final CharacteristicUuid writeCharacteristicUuid,
                        final InitiationEventListener initiationListener) {
        this.serviceUuid = serviceUuid;
        this.readCharacteristicUuid = readCharacteristicUuid;
        this.writeCharacteristicUuid = writeCharacteristicUuid;
        this.initiationListener = initiationListener;
        // Both communicators send their close callbacks to onConnectionClosed, which works out
        // from the address which one closed.
        activeCommunicator = new BleGattDeviceCommunicator(
                address,
                serviceUuid,
                readCharacteristicUuid,
                writeCharacteristicUuid,
                new BleGattDeviceCommunicator.Listener() {
                    @Override
                    public void onSessionClosed(final String deviceAddress) {
                        onConnectionClosed(deviceAddress);
                    }
                }
        );

    }

    /**
     * Synchronized on the same lock as write, so a write cannot run while activeCommunicator is
     * being replaced.
     */
    private synchronized void onConnectionClosed(final String address) {
        final String activeAddress = activeCommunicator.getDeviceAddress();
        // This is a suffix match, not equality: any closed address that forms the tail of the
        // active address counts as the tandem target.
        final boolean isTandemTargetDevice = activeAddress.endsWith(address);
        SpLog.debug(logTag, "onClosed()  isTandemTargetDevice ? " + isTandemTargetDevice);

        // A closed link that is not the active one is treated as the holding device dropping. It
        // is discarded and reported as an ordinary connection loss.
        if (!isTandemTargetDevice) {

            holdingCommunicator = null;
            initiationListener.onConnectionLost(address);
            return;
        }

        // when target connection closed

        final Runnable onlyTandemCloseProcess = new Runnable() {
            @Override
            public void run() {
                if (connectionHandlerRef != null) {
                    final ConnectionHandler connectionHandler = connectionHandlerRef.get();
                    if (connectionHandler != null) {
                        connectionHandler.onConnectionLost();
                        return;
                    }
                    initiationListener.onTandemTargetDisconnected(address);
                } else {
                    initiationListener.onTandemTargetDisconnected(address);
                }
            }
        };

        final BleGattDeviceCommunicator holding = holdingCommunicator;
        final MessageParser parser = messageParser;
        // Promotion needs a holding communicator that still has a device and an attached parser.
        // If any of these is missing, the closure is reported as a plain target loss.
        if (holding == null ||
                holding.isDeviceNull() ||
                parser == null) {
            onlyTandemCloseProcess.run();
            return;
        }

        // The swap happens under the lock before the background task starts, so writes after this
        // method returns already go to the new device.
        activeCommunicator = holding;
        holdingCommunicator = null;

        final BleGattDeviceCommunicator communicator = holding;
        // Runs off the caller's thread: it notifies the listener with the old and new addresses,
        // reattaches the parser and resets the sequence. It then reconnects through flush, and a
        // failed reconnect falls back to the target-loss path.
        ThreadProvider.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // Because Old Active Connection closed already &
                        // New Holding Connection turned to Active ....

                        SpLog.debug(logTag, "Execute Tandem target change !!");
                        initiationListener.onTandemTargetChanged(address, communicator.getDeviceAddress());
                        activeCommunicator.setMessageParser(parser);

                        // Read into a local because setSequenceResetTask may replace the field
                        // from another thread.
                        final EntryPointCore.SequenceResetTask task = sequenceResetTask;
                        if (task != null) {
                            task.resetSequence();
                        }

                        try {
                            flush();
                        } catch (IOException e) {
                            SpLog.warn(logTag, "Fail to change Tandem target... " + e.getLocalizedMessage());
                            onlyTandemCloseProcess.run();
                        }
                    }
                }
        );
    }

    @Override
    public int getFrameSize() {
            // Follows the active communicator's MTU, so the value can change after a target
            // change.
            return activeCommunicator.getMaxTransmissionUnit();
    }

    @Override
    public void attachMessageParser(final MessageParser messageParser) {
        SpLog.debug(logTag, "setMessageParser()");

        this.messageParser = messageParser;
        // The holding communicator does not get the parser here; it receives it only when promoted
        // in onConnectionClosed.
        activeCommunicator.setMessageParser(messageParser);
    }

    @Override
    public void attachConnectionHandler(final ConnectionHandler connectionHandler) {
        SpLog.debug(logTag, "setConnectionHandler()");
        connectionHandlerRef = new WeakReference<>(connectionHandler);
    }

    @Override
    public void setSequenceResetTask(final EntryPointCore.SequenceResetTask task) {
        sequenceResetTask = task;
    }


    @Override
    public void close() throws IOException {
        SpLog.debug(logTag, "close()");
        final BleGattDeviceCommunicator holding = holdingCommunicator;
        if (holding != null) {
            holding.close();
            holdingCommunicator = null;
        }
        activeCommunicator.close();
    }

    @Override
    public void flush() throws IOException {
        SpLog.debug(logTag, "connectSocket()");
        activeCommunicator.connect();
    }

    /**
     * Releases both communicators but leaves them in place, so the session keeps its active and
     * holding roles.
     */
    public void pauseCommunication() {

        activeCommunicator.release();
        final BleGattDeviceCommunicator holding = holdingCommunicator;
        if (holding != null) {
            holding.release();
        }
    }

    /**
     * isActive picks the communicator, which is also passed as the device listener for the
     * connection. If the holding side is requested but none is set, it returns null without
     * connecting. Interruption or a failure inside the callable surfaces as InterruptedException
     * or ExecutionException.
     */
    public BleGattDevice connectGatt(final boolean isActive,
                                            final GattConnector connector,
                                            final GattConnector.Listener listener) throws InterruptedException, ExecutionException {
        final GattConnectionCallableWithTransport gattConnectionCallable;

        if (isActive) {
            activeCommunicator.setInitiationEventListener(initiationListener);
            gattConnectionCallable = new GattConnectionCallableWithTransport(
                    activeCommunicator.getDeviceAddress(),
                    connector,
                    listener,
                    activeCommunicator
            );
        } else {
            final BleGattDeviceCommunicator holding = holdingCommunicator;
            if (holding == null) {
                return null;
            }
            holding.setInitiationEventListener(initiationListener);
            gattConnectionCallable = new GattConnectionCallableWithTransport(
                    holding.getDeviceAddress(),
                    connector,
                    listener,
                    holding
            );
        }

        // get() blocks the calling thread until the worker finishes the connect attempt.
        return (BleGattDevice) ThreadProvider.submit(gattConnectionCallable).get();
    }

    public BleGattDeviceCommunicator getHoldingCommunicator() {
        return holdingCommunicator;
    }

    @Override
    public boolean isConnected() {
        // Reports whether notifications are enabled on the active device, not merely whether a
        // link exists.
        return activeCommunicator.isNotificationEnabled();
    }

    public String getAddress() {
        return activeCommunicator.getDeviceAddress();
    }

    public BleGattDeviceCommunicator getActiveCommunicator() {
        return activeCommunicator;
    }


    @Override
    public void start() {
        SpLog.debug(logTag, "start()");
    }


    /**
     * Both communicators are offered the device even when the active one already matched, because
     * isHolding is computed regardless of isActive. The holding one is skipped only when it is
     * null.
     */
    public boolean containsDevice(final BleGattDevice device) {
        final boolean isActive = activeCommunicator.setBleGattDevice(device);

        final BleGattDeviceCommunicator holding = holdingCommunicator;
        final boolean isHolding = holding != null && holding.setBleGattDevice(device);

        return isActive || isHolding;
    }

    /**
     * Replaces any earlier holding communicator. Its close callback also routes to
     * onConnectionClosed, so the same rules apply after it is promoted.
     */
    public void setHoldingDevice(final String address) {
        SpLog.debug(logTag, "setHoldingDevice() [ " + address + " ]");
        holdingCommunicator = new BleGattDeviceCommunicator(
                address,
                serviceUuid,
                readCharacteristicUuid,
                writeCharacteristicUuid,
                new BleGattDeviceCommunicator.Listener() {
                    @Override
                    public void onSessionClosed(final String deviceAddress) {
                        onConnectionClosed(deviceAddress);
                    }
                }
        );
    }

    @Override
    public synchronized void write(final byte[] sendData) throws IOException {
        activeCommunicator.write(sendData);
    }

    /**
     * Within this class only onTandemTargetChanged, onTandemTargetDisconnected and
     * onConnectionLost are called directly. The listener is also handed to each communicator in
     * connectGatt.
     */
    public interface InitiationEventListener {

        void onReadyToStart(String address);

        void onTandemTargetChanged(String oldAddress, String newAddress);

        void onTandemTargetDisconnected(String address);

        void onConnectionEstablished(String address);

        void onConnectionLost(String address);

        void onDeviceConnected(String address);

        void onDeviceRemoved(String address);

        void onInitiationFailed(String address);

        void onInitiationCompleted(String address);
    }
}
