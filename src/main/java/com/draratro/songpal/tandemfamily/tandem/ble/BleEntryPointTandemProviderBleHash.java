/*
 * Watches BLE scan results for a tandem advertisement with one device id, then drives a GATT
 * connection and BleSessionV1 initiation until a Tandem is running. startScan registers the scan
 * listener. On a match, the listener takes the permit, creates the session and submits the connect
 * task. GattSwitcher callbacks then attach the device and flush the session, and the session's
 * initiation callbacks build and start the Tandem and finally hand the permit back. The session,
 * device and Tandem fields are shared by the scan thread, worker threads and callbacks.
 */
package com.draratro.songpal.tandemfamily.tandem.ble;

import com.draratro.songpal.ble.central.ScanManagerInterface;
import com.draratro.songpal.ble.central.SonyAudioListener;
import com.draratro.songpal.ble.central.data.SonyAudio;
import com.draratro.songpal.ble.central.data.SonyAudioTandemOverBle;
import com.draratro.songpal.ble.central.data.SonyAudioVersion2;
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
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.io.IOException;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

/**
 * Opens one tandem session over BLE for a device whose scan data carries a matching device id. A
 * single-permit semaphore allows at most one attempt at a time. Every failure path runs
 * handleFailure, which tears down the device, session and Tandem and then returns the permit if
 * an attempt holds it.
 */
public class BleEntryPointTandemProviderBleHash
        implements GattSwitcherConnectListener, BleSessionV1.InitiationEventListener {

    private static final String logTag = "BleEntryPointTandemProviderBleHash";

    /**
     * Receives every outcome report. Most are posted through ThreadProvider, but onConnected,
     * onConnectResult and the connect-future error path call it directly on their own thread.
     */
    private final BleEntryPointTandemProviderEventListener eventListener;
    private final GattSwitcher gattSwitcher;
    private final ScanManagerInterface scanManager;

    /**
     * Set by the scan listener before the connect task is submitted and cleared by
     * releaseGattAndSession; isConnected counts the provider as connected only when this,
     * gattDevice and tandem are all non-null.
     */
    private BleSessionV1 session;
    /**
     * Written only by the task waiting on the connect future, so it stays null until that future
     * returns.
     */
    private BleGattDevice gattDevice;
    /**
     * Built and started in onInitiationSucceeded; shut down and cleared by releaseTandem.
     */
    private Tandem tandem;
    /**
     * Taken with tryAcquire in the scan listener and returned either by onReadyToStartSucceeded or
     * by handleFailure, so zero available permits means an attempt is in progress.
     */
    private final Semaphore connectionPermit = new Semaphore(1);

    public BleEntryPointTandemProviderBleHash(ScanManagerInterface scanManager,
                                              GattSwitcher gattSwitcher,
                                              BleEntryPointTandemProviderEventListener eventListener) {
        this.scanManager = scanManager;
        this.gattSwitcher = gattSwitcher;
        this.eventListener = eventListener;
    }

    /**
     * Stays true after a successful attempt returns the permit, which keeps the scan listener from
     * starting another attempt.
     */
    private boolean isConnected(){
        return session != null && gattDevice != null && tandem != null;
    }

    /**
     * Example: after the scan listener's tryAcquire, permits are 0 and this is true; after
     * onReadyToStartSucceeded releases, permits are 1 and it is false again.
     */
    private boolean isConnecting(){
        return connectionPermit.availablePermits() == 0 ;
    }

    /**
     * Releases only when the permit is held. So a failure arriving after success, with permits
     * already at 1, cannot raise the count to 2 and let two attempts run at once.
     */
    private synchronized void handleFailure(){
        SpLog.debug(logTag, "onFailed");

        releaseGattAndSession();

        releaseTandem();

        if (isConnecting()) {
            connectionPermit.release();
        }
    }

    /**
     * Disconnects the GATT link by address and detaches this object from the session so it gets no
     * more initiation events; both fields end null even if they were already null.
     */
    private void releaseGattAndSession(){
        if(gattDevice != null){
            gattSwitcher.disconnect(gattDevice.getAddress());
        }
        gattDevice = null;
        if(session != null) {
            session.setInitiationEventListener(null);
        }
        session = null;
    }

    private void releaseTandem(){
        if(tandem != null){
            tandem.shutdown();
        }
        tandem = null;
    }

    /**
     * Called by the session once its initiation steps succeed. It builds a BLE Tandem over the
     * session, records the session's address in the capability before start(), and stores it so
     * isConnected can become true. The permit stays held until onReadyToStartSucceeded.
     */
    @Override
    public void onInitiationSucceeded(String identifier) {
        SpLog.debug(logTag, "onSuccessPreparation(identifier = " + identifier + ")");

        final BleSessionV1 bleSession = session;
        // A session already cleared by a failure or cancel leaves nothing to build on, so the
        // attempt is torn down and reported as a bad condition.
        if (bleSession == null) {
            handleFailure();
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    eventListener.onBadConditionFailed(identifier);
                }
            });
            return;
        }

        Tandem theTandem = new Tandem(Transport.BLE, bleSession, eventListener);
        theTandem.getCapability().address = bleSession.getAddress();
        tandem = theTandem;
        theTandem.start();

        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                eventListener.onPreparationSucceeded(identifier);
            }
        });
    }

    /**
     * The failure callbacks share one order: tear down through handleFailure first, then post the
     * report, so the listener sees the provider already reset.
     */
    @Override
    public void onReadyToStartWriteFailed(String identifier) {
        SpLog.debug(logTag, "onFailWriteReadyToStart(identifier = " + identifier + ")");

        handleFailure();
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                eventListener.onWriteReadyToStartFailed(identifier);
            }
        });
    }

    /**
     * An MTU failure is reported as a generic bad condition, not through the listener's
     * onMtuFailed.
     */
    @Override
    public void onMtuFailed(String identifier) {
        SpLog.debug(logTag, "onFailDetermineMtu(identifier = " + identifier + ")");

        handleFailure();
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                eventListener.onBadConditionFailed(identifier);
            }
        });
    }

    @Override
    public void onTandemNotificationFailed(String identifier) {
        SpLog.debug(logTag, "onFailEnableTandemFromAccNotification(identifier = " + identifier + ")");

        handleFailure();
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                eventListener.onBadConditionFailed(identifier);
            }
        });
    }

    /**
     * Called once the GATT link is up. It checks, in order, that the device is stored, that it
     * offers the V1 tandem service, that the session still exists and that the session accepts the
     * device, then flushes the session on a worker thread. Each failed check tears down and
     * reports on this callback's thread.
     */
    @Override
    public void onConnected(final String identifier) {
        SpLog.debug(logTag, "onEstablishedGattConnection(identifier = " + identifier + ")");
        BleGattDevice bleGattDevice = gattDevice;

        if (bleGattDevice == null) {
            SpLog.error(logTag, "mBleGattDevice == null !!");
            handleFailure();
            eventListener.onBadConditionFailed(identifier);
            return;
        }

        if (!bleGattDevice.hasService(ServiceUuid.TANDEM_V1_MC_SERVICE)) {
            SpLog.debug(logTag, "!bleGattDevice.hasService(ServiceUuid.TANDEM_V1_MC_SERVICE)");
            handleFailure();
            // A device without the V1 service is reported through the listener's onMtuFailed.
            eventListener.onMtuFailed(identifier);
            return;
        }

        final BleSessionV1 bleSession = session;
        if (bleSession == null) {
            SpLog.error(logTag, "mBleSession == null !!");
            handleFailure();
            eventListener.onBadConditionFailed(identifier);
            return;
        }

        if (!bleSession.attachDevice(bleGattDevice)) {
            SpLog.error(logTag, "Fail : bleSession.setBleGattDevice()");
            handleFailure();
            eventListener.onBadConditionFailed(identifier);
            return;
        }

        // flush runs off the callback thread; an IOException from it tears down and reports a bad
        // condition from that worker thread.
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if(bleSession == null){
                        throw new IOException("bleSession == null");
                    }
                    bleSession.flush();
                } catch (IOException e) {
                    SpLog.error(logTag, "caught IOException !! : " + e.getLocalizedMessage());
                    handleFailure();
                    eventListener.onBadConditionFailed(identifier);
                }
            }
        });
    }

    @Override
    public void onUnknownFailure(String identifier) {
        SpLog.debug(logTag, "onFailBadCondition(identifier = " + identifier + ")");

        handleFailure();
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                eventListener.onBadConditionFailed(identifier);
            }
        });
    }

    @Override
    public void onWritableValueLengthFailed(String identifier) {
        SpLog.debug(logTag, "onFailReadWritableValueLength(identifier = " + identifier + ")");

        handleFailure();
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                eventListener.onBadConditionFailed(identifier);
            }
        });
    }

    /**
     * Last step of a successful attempt. It detaches this object from the session so later
     * initiation events are not handled here, and returns the permit. The Tandem, session and
     * device stay in place, so isConnected remains true.
     */
    @Override
    public void onReadyToStartSucceeded(String identifier) {
        SpLog.debug(logTag, "onSuccessWriteReadyToStart(identifier = " + identifier + ")");

        final BleSessionV1 bleSession = session;
        if (bleSession == null) {
            handleFailure();
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    eventListener.onBadConditionFailed(identifier);
                }
            });

            return;
        }

        bleSession.setInitiationEventListener(null);
        connectionPermit.release();

        ThreadProvider.execute(new Runnable(){
            @Override
            public void run() {
                eventListener.onWriteReadyToStartSucceeded(identifier);
            }
        });
    }

    /**
     * A disconnect at any stage tears everything down and is reported as onTandemFromAccFailed.
     */
    @Override
    public void onDisconnected(String identifier) {
        SpLog.debug(logTag, "onReceiveInsufficientAuthentication(identifier = " + identifier + ")");

        handleFailure();
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                eventListener.onTandemFromAccFailed(identifier);
            }
        });
    }

    @Override
    public void onConnectResult(boolean success, GattError error) {
        SpLog.debug(logTag, "onConnectedGattSwitcher(success = " + success + ")");

        // Only failures are handled here; a successful connect continues through
        // onConnected.
        if (!success) {
            SpLog.info(logTag, "onConnected() : failure !! : "
                    + ((error == null)? "error null" : error.name()));

            // The address is read before handleFailure clears gattDevice; it stays empty when the
            // connect future has not yet delivered the device.
            BleGattDevice device = gattDevice;
            String address = "";
            if (device != null) {
                address = device.getAddress();
            }

            handleFailure();

            // A null error is reported as GattError.UNKNOWN, so the listener always receives a
            // value.
            if (error == null) {
                error = GattError.UNKNOWN;
            }
            eventListener.onConnectionFailed(address, error);
        }
    }

    /**
     * Returns without effect once connected, or when no attempt holds the permit. Otherwise it
     * captures the address, tears down (which returns the permit) and posts onConnectionCancelled.
     * It shares this object's monitor with handleFailure, so the two teardowns cannot interleave.
     */
    public synchronized void cancelRunningConnection() {
        SpLog.debug(logTag, "cancelRunningConnection");

        if (isConnected()) {
            SpLog.debug(logTag, "Already connected.");
            return;
        }

        if (isConnecting()) {
            final BleGattDevice device = gattDevice;
            final String address = device != null ? device.getAddress() : "";
            handleFailure();

            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    eventListener.onConnectionCancelled(address);
                }
            });
        }
    }

    /**
     * Runs on a ThreadProvider thread. The listener is registered before scanManager.startScan so
     * the first results reach it, and each tandem advertisement is matched against deviceId.
     */
    public void startScan(final int deviceId) {
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                scanManager.addSonyAudioListener(new SonyAudioListener() {
                    @Override
                    public void onAudioData(String identifier, int rssi, SonyAudio data) {
                        // not interested Audio data
                    }

                    @Override
                    public void onAudioVersion2Data(String identifier, int rssi, SonyAudioVersion2 data) {
                        // not interested Audio version2 data
                    }

                    @Override
                    public void onTandemOverBleData(final String identifier, int rssi, SonyAudioTandemOverBle data) {
                        // Skips other device ids, data without flag 16384, and any advertisement
                        // seen while connected or while an attempt holds the permit. tryAcquire
                        // comes last so the permit is taken only for a matching advertisement.
                        if (data.getDeviceId() != deviceId
                                || !data.hasFlag16384() || isConnected()
                                || !connectionPermit.tryAcquire()) {
                            return;
                        }

                        // The session is stored and wired to this object before the connect task
                        // is submitted, so the connect's callbacks can find it.
                        final BleSessionV1 bleSession = new BleSessionV1(identifier, gattSwitcher,
                                ServiceUuid.TANDEM_V1_MC_SERVICE,
                                CharacteristicUuid.TANDEM_MC_FROM_ACC,
                                CharacteristicUuid.TANDEM_MC_TO_ACC);
                        session = bleSession;
                        bleSession.setInitiationEventListener(BleEntryPointTandemProviderBleHash.this);

                        // The connect task receives this object as GattSwitcher listener together
                        // with the session; the next task collects its result.
                        final Future<BleGattDevice> future = ThreadProvider.submit(new GattSwitcherConnectionCallableWithTransport(
                                identifier, gattSwitcher, GattConnectionTransport.LE,
                                BleEntryPointTandemProviderBleHash.this, bleSession
                        ));
                        ThreadProvider.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    SpLog.info(logTag, "connectGattAsync : Runnable.run() ENTER");
                                    // Blocks until the connect task ends; a null result is only
                                    // logged and leaves gattDevice null.
                                    gattDevice = future.get();
                                    if (gattDevice == null) {
                                        SpLog.error(logTag, "Runnable in connectGattAsync : run() => mGattDevice == null !!");
                                    }
                                    SpLog.info(logTag, "connectGattAsync : Runnable.run() LEAVE");
                                } catch (Exception e) {
                                    SpLog.error(logTag, "Exception occurred while connecting");

                                    handleFailure();

                                    eventListener.onBadConditionFailed(identifier);
                                }
                                finally {
                                    // Scanning restarts whether the connect task returned or
                                    // threw.
                                    scanManager.startScan();
                                }
                            }
                        });
                    }
                });

                scanManager.startScan();
            }
        });
    }
}
