/*
 * Connects to queued device identifiers one at a time over BLE and runs BleSessionV1 initiation
 * until a Tandem is running for each. addPendingId fills a concurrent queue, and processPendingIds
 * drains it on the calling thread. For each id it creates a fresh one-permit semaphore, starts the
 * connection and blocks until the attempt releases that permit. GattSwitcher and session callbacks
 * report with tryingIdentifier, the id being attempted, not with the identifier they were given.
 * The session, device, Tandem, id and semaphore fields are shared by the processing thread, worker
 * threads and callbacks.
 */
package com.draratro.songpal.tandemfamily.tandem.ble;

import com.draratro.songpal.ble.client.BleGattDevice;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.GattConnectionTransport;
import com.draratro.songpal.ble.client.GattError;
import com.draratro.songpal.ble.client.GattSwitcher;
import com.draratro.songpal.ble.client.GattSwitcherConnectListener;
import com.draratro.songpal.ble.client.ServiceUuid;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.tandemfamily.ble.BleSessionV1;
import com.draratro.songpal.tandemfamily.ble.GattSwitcherConnectionCallableWithTransport;
import com.draratro.songpal.tandemfamily.ble.LeAudioType;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

public class BleEntryPointTandemProviderIdentifier implements GattSwitcherConnectListener, BleSessionV1.InitiationEventListener {

    private static final String logTag = "BleEntryPointTandemProviderIdentifier";

    private final BleEntryPointTandemProviderEventListener eventListener;
    private final GattSwitcher gattSwitcher;

    private BleSessionV1 session;
    private BleGattDevice gattDevice;
    private Tandem tandem;
    /**
     * Id of the attempt in progress; handleFailure resets it to empty, so callbacks copy it before
     * tearing down.
     */
    private String tryingIdentifier = "";
    /**
     * Filled by addPendingId and drained by processPendingIds; being concurrent, it accepts ids
     * while draining.
     */
    private final Queue<IdWithLeType> pendingIds = new ConcurrentLinkedQueue<>();
    /**
     * Replaced for every queued id and null until processPendingIds first runs, so isConnecting is
     * false before then.
     */
    private Semaphore connectionSemaphore;

    private boolean isConnected() {
        return session != null && gattDevice != null && tandem != null;
    }

    private boolean isConnecting() {
        return connectionSemaphore != null && connectionSemaphore.availablePermits() == 0;
    }

    /**
     * Clears the id, device, session and Tandem, then releases a permit on the current semaphore,
     * which wakes processPendingIds if it is waiting on this attempt.
     */
    private synchronized void handleFailure() {
        SpLog.debug(logTag, "onFailed");

        tryingIdentifier = "";

        releaseGattAndSession();

        releaseTandem();

        if (connectionSemaphore != null) {
            connectionSemaphore.release();
        }
    }

    private void releaseGattAndSession() {
        if (gattDevice != null) {
            gattSwitcher.disconnect(gattDevice.getAddress());
        }
        gattDevice = null;
        if (session != null) {
            session.setInitiationEventListener(null);
        }
        session = null;
    }

    private void releaseTandem() {
        if (tandem != null) {
            tandem.shutdown();
        }
        tandem = null;
    }

    /**
     * Records the id, then creates the session on the V1 tandem service and its two
     * characteristics and wires it to this object. It then submits the connect task plus a second
     * task that waits for the device. It returns at once; completion is signalled later through
     * the semaphore.
     */
    private void startConnection(String id) {
        tryingIdentifier = id;

        final String identifier = id;

        BleSessionV1 bleSession = new BleSessionV1(identifier, gattSwitcher,
                ServiceUuid.TANDEM_V1_MC_SERVICE,
                CharacteristicUuid.TANDEM_MC_FROM_ACC,
                CharacteristicUuid.TANDEM_MC_TO_ACC);
        session = bleSession;
        bleSession.setInitiationEventListener(this);

        final Future<BleGattDevice> future = ThreadProvider.submit(new GattSwitcherConnectionCallableWithTransport(
                identifier, gattSwitcher, GattConnectionTransport.LE,
                BleEntryPointTandemProviderIdentifier.this, bleSession));
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SpLog.info(logTag, "connectGattAsync : Runnable.run() ENTER");
                    // A null device is only logged and leaves gattDevice null.
                    gattDevice = future.get();
                    if (gattDevice == null) {
                        SpLog.error(logTag, "Runnable in connectGattAsync : run() => mGattDevice == null !!");
                    }
                    SpLog.info(logTag, "connectGattAsync : Runnable.run() LEAVE");
                } catch (Exception e) {
                    SpLog.error(logTag, "Exception occurred while connecting");

                    // Copied before handleFailure resets tryingIdentifier to empty.
                    String id = tryingIdentifier;
                    handleFailure();

                    eventListener.onBadConditionFailed(id);
                }
            }
        });
    }

    public BleEntryPointTandemProviderIdentifier(BleEntryPointTandemProviderEventListener eventListener,
            GattSwitcher gattSwitcher) {
        this.eventListener = eventListener;
        this.gattSwitcher = gattSwitcher;
    }

    /**
     * Builds the Tandem over the session with the session's address in its capability, then stores
     * and starts it and posts onPreparationSucceeded with the attempted id. The semaphore stays
     * held until onReadyToStartSucceeded.
     */
    @Override
    public void onInitiationSucceeded(final String identifier) {
        SpLog.debug(logTag, "onSuccessPreparation(identifier = " + identifier + ")");

        final BleSessionV1 bleSession = session;
        if (bleSession == null) {

            final String id = tryingIdentifier;
            handleFailure();
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    eventListener.onBadConditionFailed(id);
                }
            });
            return;
        }

        Tandem theTandem = new Tandem(Transport.BLE, bleSession, eventListener);
        theTandem.getCapability().address = bleSession.getAddress();
        tandem = theTandem;
        theTandem.start();

        final String id = tryingIdentifier;
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                eventListener.onPreparationSucceeded(id);
            }
        });
    }

    /**
     * Each failure callback reads tryingIdentifier before handleFailure empties it. Example: with
     * "X" being tried, id becomes "X", handleFailure sets the field to "", and the listener still
     * receives "X".
     */
    @Override
    public void onReadyToStartWriteFailed(String identifier) {
        SpLog.debug(logTag, "onFailWriteReadyToStart(identifier = " + identifier + ")");

        final String id = tryingIdentifier;
        handleFailure();
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                eventListener.onWriteReadyToStartFailed(id);
            }
        });
    }

    @Override
    public void onMtuFailed(String identifier) {
        SpLog.debug(logTag, "onFailDetermineMtu(identifier = " + identifier + ")");

        final String id = tryingIdentifier;
        handleFailure();
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                eventListener.onBadConditionFailed(id);
            }
        });
    }

    @Override
    public void onTandemNotificationFailed(String identifier) {
        SpLog.debug(logTag, "onFailEnableTandemFromAccNotification(identifier = " + identifier + ")");

        final String id = tryingIdentifier;
        handleFailure();
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                eventListener.onBadConditionFailed(id);
            }
        });
    }

    /**
     * Branches on the device's services. V1 goes on to attach the device and flush the session on
     * a worker thread. A device offering only V2, or neither service, is torn down and reported
     * through onMtuFailed. A null device or session, or a refused attach, is reported as a bad
     * condition on this callback's thread.
     */
    @Override
    public void onConnected(final String identifier) {
        SpLog.debug(logTag, "onEstablishedGattConnection(identifier = " + identifier + ")");
        SpLog.debug(logTag, "* mTryingIdentifier = " + tryingIdentifier);
        final String id = tryingIdentifier;
        BleGattDevice bleGattDevice = gattDevice;
        if (bleGattDevice == null) {
            SpLog.error(logTag, "mBleGattDevice == null !!");
            handleFailure();
            eventListener.onBadConditionFailed(id);
            return;
        } else if (bleGattDevice.hasService(ServiceUuid.TANDEM_V1_MC_SERVICE)) {
            SpLog.debug(logTag, "EXPECTED ServiceUuid.TANDEM_V1_MC_SERVICE");
            final BleSessionV1 bleSession = session;
            if (bleSession == null) {
                SpLog.error(logTag, "mBleSession == null !!");
                handleFailure();
                eventListener.onBadConditionFailed(id);
                return;
            }

            if (!bleSession.attachDevice(bleGattDevice)) {
                SpLog.error(logTag, "Fail : bleSession.setBleGattDevice()");
                handleFailure();
                eventListener.onBadConditionFailed(id);
                return;
            }

            // Flush errors are handled on the worker thread and reported with the id copied before
            // the task was posted.
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (bleSession == null) {
                            throw new IOException("bleSession == null");
                        }
                        bleSession.flush();
                    } catch (IOException e) {
                        SpLog.error(logTag, "caught IOException !! : " + e.getLocalizedMessage());
                        handleFailure();
                        eventListener.onBadConditionFailed(id);
                    }
                }
            });
        } else if (bleGattDevice.hasService(ServiceUuid.TANDEM_V2_MC_SERVICE)) {
            SpLog.debug(logTag, "UNEXPECTED ! ServiceUuid.TANDEM_V2_MC_SERVICE");
            handleFailure();
            eventListener.onMtuFailed(id);
        } else {
            SpLog.debug(logTag, "No ServiceUuid.TANDEM_V2_MC_SERVICE, No ServiceUuid.TANDEM_V1_MC_SERVICE");
            handleFailure();
            eventListener.onMtuFailed(id);
        }
    }

    @Override
    public void onUnknownFailure(String identifier) {
        SpLog.debug(logTag, "onFailBadCondition(identifier = " + identifier + ")");

        final String id = tryingIdentifier;
        handleFailure();
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                eventListener.onBadConditionFailed(id);
            }
        });
    }

    @Override
    public void onWritableValueLengthFailed(String identifier) {
        SpLog.debug(logTag, "onFailReadWritableValueLength(identifier = " + identifier + ")");

        final String id = tryingIdentifier;
        handleFailure();
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                eventListener.onBadConditionFailed(id);
            }
        });
    }

    /**
     * Detaches from the session and releases the semaphore, so processPendingIds stops waiting and
     * takes the next queued id; the Tandem and connection fields are kept.
     */
    @Override
    public void onReadyToStartSucceeded(String identifier) {
        SpLog.debug(logTag, "onSuccessWriteReadyToStart(identifier = " + identifier + ")");

        final BleSessionV1 bleSession = session;
        if (bleSession == null) {

            final String id = tryingIdentifier;
            handleFailure();
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    eventListener.onBadConditionFailed(id);
                }
            });
            return;
        }

        bleSession.setInitiationEventListener(null);
        final String id = tryingIdentifier;
        if (connectionSemaphore != null) {
            connectionSemaphore.release();
        }

        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                eventListener.onWriteReadyToStartSucceeded(id);
            }
        });
    }

    @Override
    public void onDisconnected(String identifier) {
        SpLog.debug(logTag, "onReceiveInsufficientAuthentication(identifier = " + identifier + ")");

        final String id = tryingIdentifier;
        handleFailure();
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                eventListener.onTandemFromAccFailed(id);
            }
        });
    }

    /**
     * Handles failures only: the id is copied before teardown, a null error becomes
     * GattError.UNKNOWN, and the listener is called on this callback's thread.
     */
    @Override
    public void onConnectResult(boolean success, GattError error) {
        SpLog.debug(logTag, "onConnectedGattSwitcher(success = " + success + ")");

        if (!success) {
            SpLog.info(logTag, "onConnected() : failure !! : "
                    + ((error == null) ? "error null" : error.name()));

            final String id = tryingIdentifier;
            handleFailure();

            if (error == null) {
                error = GattError.UNKNOWN;
            }
            eventListener.onConnectionFailed(id, error);
        }
    }

    /**
     * Has no effect when connected or when no permit is held. Otherwise it tears down, releasing
     * the permit so processPendingIds can continue, and posts onConnectionCancelled with the
     * attempted id.
     */
    public synchronized void cancelRunningConnection() {
        SpLog.debug(logTag, "cancelRunningConnection");

        if (isConnected()) {
            SpLog.debug(logTag, "Already connected.");
            return;
        }

        if (isConnecting()) {
            final String id = tryingIdentifier;
            handleFailure();

            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    eventListener.onConnectionCancelled(id);
                }
            });
        }
    }

    /**
     * Only queues the id; nothing connects until processPendingIds runs.
     */
    public void addPendingId(LeAudioType leAudioType, String id){
        pendingIds.add(new IdWithLeType(leAudioType, id));
    }

    /**
     * Blocks the calling thread until the queue is empty. Example with queue [A, B]: a new
     * semaphore is created and its permit taken, startConnection(A) runs, and acquire waits. When
     * A fails or reaches onReadyToStartSucceeded the permit is released, acquire returns, the
     * permit is put back, and B repeats with its own semaphore.
     */
    public void processPendingIds(){
        while(pendingIds.peek() != null){
            connectionSemaphore = new Semaphore(1);

            IdWithLeType idWithLeType = pendingIds.poll();
            String id = null;
            // poll can return null if the queue emptied after peek; the loop then stops.
            if(idWithLeType != null) {
                id = idWithLeType.identifier;
            } else {
                SpLog.info(logTag, "* id == null !!");
                break;
            }
            connectionSemaphore.acquireUninterruptibly();
            startConnection(id);

            // the permit stays taken until the connection attempt succeeds or fails
            try {
                // An interrupt while waiting is logged, and the loop moves on to the next queued
                // id.
                connectionSemaphore.acquire();
                connectionSemaphore.release();
            } catch (InterruptedException e) {
                SpLog.debug(logTag, "InterruptedException while start() : " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Pairs an identifier with the LE audio type given to addPendingId.
     */
    private static class IdWithLeType{
        final LeAudioType leAudioType;
        final String identifier;

        IdWithLeType(LeAudioType leAudioType, String id){
            this.leAudioType = leAudioType;
            this.identifier = id;
        }
    }
}
