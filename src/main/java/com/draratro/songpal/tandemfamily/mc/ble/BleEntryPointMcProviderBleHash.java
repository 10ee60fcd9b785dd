/*
 * Runs one connection attempt to a device found by scanning. connectToTandemTarget registers a
 * scan listener and starts the scan on a background thread. The first version-2 advertisement
 * whose feature code equals the requested session version, and whose isBasicFlags0Bit6 is set,
 * takes the single connectPermit, creates or extends a BleSessionV2 and connects GATT on another
 * thread. The GATT and session callbacks then land on this object: onConnectionEstablished creates
 * and starts the Mc, onReadyToStart checks the device and flushes the session, and the failure
 * callbacks reset everything through handleFailure before reporting to the event listener.
 */
package com.draratro.songpal.tandemfamily.mc.ble;

import com.draratro.songpal.ble.central.ScanManagerInterface;
import com.draratro.songpal.ble.central.SonyAudioListener;
import com.draratro.songpal.ble.central.data.SonyAudio;
import com.draratro.songpal.ble.central.data.SonyAudioTandemOverBle;
import com.draratro.songpal.ble.central.data.SonyAudioVersion2;
import com.draratro.songpal.ble.client.BleGattDevice;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.GattConnector;
import com.draratro.songpal.ble.client.GattError;
import com.draratro.songpal.ble.client.ServiceUuid;
import com.draratro.songpal.tandemfamily.ble.BleGattDeviceCommunicator;
import com.draratro.songpal.tandemfamily.ble.BleSessionV2;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.io.IOException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * BLE経由でTandemTargetに接続するアクセサリ側うMc起動/管理機能の入口となるエントリポイントクラス
 */
public class BleEntryPointMcProviderBleHash implements GattConnector.Listener, BleSessionV2.InitiationEventListener {

    private static final String logTag =
            BleEntryPointMcProviderBleHash.class.getSimpleName();

    private final ScanManagerInterface scanManager;
    private final GattConnector gattConnector;

    /**
     * One permit that serializes attempts. A matching advertisement takes it with tryAcquire, and
     * it is given back on connection established, on connection lost, or by handleFailure. Zero
     * available permits therefore means an attempt is in flight, and isBusy and
     * cancelRunningConnection read it that way.
     */
    private final Semaphore connectPermit = new Semaphore(1);

    /**
     * Created by the first matching advertisement. A later match while it still exists is added to
     * it with setHoldingDevice instead of creating a new session. It is set back to null only by
     * releaseSession.
     */
    private BleSessionV2 session;

    /**
     * Created at most once per session, in the background task of onConnectionEstablished, and
     * stopped by releaseActiveMc. It stays null during an attempt, so isSessionReady is false
     * until that task has run.
     */
    private Mc activeMc;

    private final BleEntryPointMcProviderEventListener eventListener;

    /**
     * BLEデバイスに接続してエントリポイント機能をセットアップ可能にするProviderのコンストラクタ
     *
     * @param gattConnector BLEデバイス(GATT)に接続するために必要
     * @param eventListener 初期化結果の通知を受け取るリスナー
     */
    public BleEntryPointMcProviderBleHash(ScanManagerInterface scanManagerInterface,
                                          GattConnector gattConnector,
                                          BleEntryPointMcProviderEventListener eventListener) {
        this.scanManager = scanManagerInterface;
        this.gattConnector = gattConnector;
        this.eventListener = eventListener;
    }

    /**
     * 現在バックグランドで接続処理を行っているかどうかを返す。
     * @return 接続処理を行っている場合にはtrue
     */
    private boolean isBusy() {
        // True from a successful tryAcquire in the scan listener until one of the release paths
        // runs.
        return connectPermit.availablePermits() == 0;
    }

    /**
     * Result of connectGatt when the session was created by this hit. onReadyToStart matches
     * incoming identifiers against its address before it tries holdingDevice.
     */
    private BleGattDevice tandemDevice;
    /**
     * Result of connectGatt when the hit joined an existing session as its holding device.
     */
    private BleGattDevice holdingDevice;

    /**
     * 接続に失敗した場合の内部コンポーネント状態のリセット
     */
    private synchronized void handleFailure() {
        // Detaches the session before stopping the Mc. The permit is released only when none is
        // available, so this method by itself never raises the permit count above one. It is
        // synchronized, as is cancelRunningConnection.
        SpLog.debug(logTag,"onFailed");
        releaseSession();
        releaseActiveMc();
        if (isBusy()) {
            connectPermit.release();
        }
    }

    /**
     * 内部制御用インスタンスの解放
     */
    private void releaseSession() {
        if (session != null) {
            // Pauses the session, then clears the initiation listener on the active communicator
            // and, if one exists, on the holding communicator, so their initiation events stop
            // reaching this provider.
            session.pauseCommunication();
            session.getActiveCommunicator().setInitiationEventListener(null);

            BleGattDeviceCommunicator gattDeviceCommunicator = session.getHoldingCommunicator();
            if (gattDeviceCommunicator != null) {
                gattDeviceCommunicator.setInitiationEventListener(null);
            }
            session = null;
        }

        // Cleared even when there was no session, so onReadyToStart and isSessionReady never match
        // a device from an earlier attempt.
        tandemDevice = null;
        holdingDevice = null;
    }

    /**
     * 内部制御用インスタンスの解放
     */
    private void releaseActiveMc() {
        if (activeMc != null){
            // Stops the Mc core before dropping the reference, so a later connection starts from a
            // null activeMc.
            activeMc.stopCore();
            activeMc = null;
        }
    }

    /**
     * ターゲットが初期化済みかどうかを返す
     * @return 初期化済みの場合にはtrue
     */
    private boolean isSessionReady() {
        return session != null && tandemDevice != null && activeMc != null;
    }

    /**
     * ターゲットに接続する処理を開始する。
     * 処理は全てbackgroundスレッドで実行される。
     * @param sessionVersion 接続するセッションのバージョン
     */
    @SuppressWarnings("ConstantConditions")
    public void connectToTandemTarget(final int sessionVersion) {
        // Returns at once. Listener registration and startScan run on a ThreadProvider thread, and
        // every later step is driven by scan and GATT callbacks.
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                // Only version-2 advertisement data is acted on; the other two kinds are ignored.
                scanManager.addSonyAudioListener(new SonyAudioListener() {
                    @Override
                    public void onTandemOverBleData(String identifier,
                                                     int rssi,
                                                     SonyAudioTandemOverBle data) {
                        // do nothing
                    }

                    @Override
                    public void onAudioData(String identifier,
                                                 int rssi,
                                                 SonyAudio data) {
                        // do nothing
                    }

                    @Override
                    public void onAudioVersion2Data(final String identifier,
                                                         int rssi,
                                                         SonyAudioVersion2 data) {
                        // 該当なければ無視
                        if (data.getFeatureCode() != sessionVersion ||
                        !data.isBasicFlags0Bit6()) {
                            return;
                        }

                        // 多重接続を許可しない
                        if (!connectPermit.tryAcquire()) {
                            return;
                        }

                        // Lets the connect task know whether this hit created the session: true
                        // stores the connectGatt result in tandemDevice, false stores it in
                        // holdingDevice. For example, the first match finds session null and sets
                        // true. A second matching device, seen after the permit was returned,
                        // finds the session and joins it through setHoldingDevice with false.
                        AtomicBoolean newSession = new AtomicBoolean(false);
                        if (session == null) {
                            session = new BleSessionV2(
                                    identifier,
                                    ServiceUuid.TANDEM_V2_MC_SERVICE,
                                    CharacteristicUuid.TANDEM_MC_FROM_ACC,
                                    CharacteristicUuid.TANDEM_MC_TO_ACC,
                                    BleEntryPointMcProviderBleHash.this
                            );

                            newSession.set(true);
                        } else {
                            session.setHoldingDevice(identifier);
                        }


                        // The GATT connect runs on a further thread, outside the scan callback,
                        // and scanning stops after it.
                        ThreadProvider.execute(new Runnable() {
                            @Override
                            @SuppressWarnings("ConstantConditions")
                            public void run() {
                                try {
                                    SpLog.info(logTag,"connectGattAsync : Runnable.run() ENTER");
                                    // Reads the field into a local once, so a concurrent
                                    // handleFailure cannot null it between the check and the
                                    // connectGatt call. If the session is already gone, nothing is
                                    // connected.
                                    BleSessionV2 bleSession = session;
                                    if (bleSession != null) {
                                        if (newSession.get()) {
                                            tandemDevice = bleSession.connectGatt(newSession.get(),
                                                    gattConnector,
                                                    BleEntryPointMcProviderBleHash.this);
                                            // A null device is only logged here; no reset or
                                            // report follows from it.
                                            if (tandemDevice == null) {
                                                SpLog.warn(logTag, "Runnable in connectGattAsync : run() => mBleGattDeviceForTandemTarget == null !!");
                                            }
                                        } else {
                                            holdingDevice = bleSession.connectGatt(newSession.get(),
                                                    gattConnector,
                                                    BleEntryPointMcProviderBleHash.this);
                                            if (holdingDevice == null) {
                                                SpLog.warn(logTag, "Runnable in connectGattAsync : run() => mBleGattDeviceForHolding == null !!");
                                            }
                                        }
                                    }
                                    SpLog.info(logTag, "connectGattAsync : Runnable.run() LEAVE");
                                } catch (Exception e) {
                                    // Any exception from the connect resets session, devices, Mc
                                    // and permit, then reports a bad condition for the advertised
                                    // identifier on this thread.
                                    SpLog.warn(logTag, "Exception occurred while connecting");
                                    handleFailure();
                                    eventListener.onBadCondition(identifier);
                                } finally {
                                    // Runs after every connect attempt, whether it succeeded,
                                    // returned null or threw.
                                    scanManager.stopScan();
                                }
                            }
                        });
                    }
                });
                // Started only after the listener is registered, so early advertisements are not
                // missed.
                scanManager.startScan();
            }
        });
    }

    @Override
    public void onTandemTargetChanged(String oldIdentifier, String newIdentifier) {
        SpLog.debug(logTag,"onTandemTargetChange:");
    }

    /**
     * Returns the permit but keeps the session, devices and Mc, so a later matching advertisement
     * can start another connect.
     */
    @Override
    public void onConnectionLost(String identifier) {
        SpLog.debug(logTag, "onFailHoldingConnection(identifier = " + identifier + ")");

        // ひとまず継続する
        connectPermit.release();
    }

    /**
     * The permit is returned at once, and creating the Mc happens on a background thread. If the
     * session has been released in the meantime, state is reset and a bad condition is reported.
     * If an Mc already exists, it is kept and nothing new starts.
     */
    @Override
    public void onConnectionEstablished(final String identifier) {
        SpLog.debug(logTag, "onSuccessPreparation(identifier = " + identifier + ")");
        connectPermit.release();

        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                BleSessionV2 bleSession = session;
                if (bleSession == null) {
                    handleFailure();
                    eventListener.onBadCondition(identifier);
                    return;
                }
                if (activeMc != null) {
                    SpLog.debug(logTag, "onSuccessPreparation: Tandem target change case. Keep mActiveMc instance.");
                    return;
                }

                // The Mc is built on the session with the session's address and receives the event
                // listener.
                activeMc = Mc.createBle(bleSession, bleSession.getAddress(), eventListener);
                activeMc.start();
            }
        });
    }

    /**
     * A successful result does nothing here. On failure the state is reset first, and
     * onConnectFailed then gets the error, with null replaced by GattError.UNKNOWN, so the
     * listener always receives a non-null error.
     */
    @Override
    public void onConnectionResult(String identifier,
                                boolean success,
                                GattError error) {
        SpLog.debug(logTag, "onConnectedGatt(success = " + success + ")");
        if (!success) {
            SpLog.info(logTag, "onConnected() : failure !! : " + (error == null ? "error null" : error.name()));
            handleFailure();
            if (error == null) {
                error = GattError.UNKNOWN;
            }
            eventListener.onConnectFailed(identifier, error);
        }
    }

    /**
     * Resets state on the calling thread, then reports a bad condition for the callback's
     * identifier from a background thread.
     */
    @Override
    public void onInitiationFailed(final String identifier) {
        SpLog.debug(logTag, "onFailDetermineMtu(identifier = " + identifier + ")");
        handleFailure();
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                eventListener.onBadCondition(identifier);
            }
        });
    }

    /**
     * Handled the same way as onInitiationFailed: a reset, then a bad-condition report on a
     * background thread.
     */
    @Override
    public void onInitiationCompleted(final String identifier) {
        SpLog.debug(logTag, "onFailEnableTandemFromAccNotification(identifier = " + identifier + ")");
        handleFailure();
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                eventListener.onBadCondition(identifier);
            }
        });
    }

    /**
     * Checks the device that became ready before flushing, in this order: its address must equal
     * tandemDevice's or holdingDevice's, it must offer TANDEM_V2_MC_SERVICE, the session must
     * still exist, and it must contain the device. A missing service is reported as onMtuFailed
     * and every other failed check as onBadCondition, each after handleFailure and on the calling
     * thread.
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    public void onReadyToStart(final String identifier) {
        SpLog.debug(logTag, "onEstablishedGattConnection(identifier = " + identifier + ")");
        // tandemDevice is compared first, so it wins if both devices report the same address.
        BleGattDevice bleGattDevice = tandemDevice != null && identifier.equals(tandemDevice.getAddress()) ? tandemDevice :
                holdingDevice != null && identifier.equals(holdingDevice.getAddress()) ? holdingDevice :
                        null;

        if (bleGattDevice == null) {
            SpLog.warn(logTag, "mBleGattDevice == null !!");
            handleFailure();
            eventListener.onBadCondition(identifier);
            return;
        }

        if (!bleGattDevice.hasService(ServiceUuid.TANDEM_V2_MC_SERVICE)) {
            SpLog.debug(logTag, "!bleGattDevice.hasService(ServiceUuid.TANDEM_V2_MC_SERVICE)");
            handleFailure();
            eventListener.onMtuFailed(identifier);
            return;
        }
        final BleSessionV2 bleSession = session;
        if (bleSession == null) {
            SpLog.warn(logTag, "mBleSession == null !!");
            handleFailure();
            eventListener.onBadCondition(identifier);
            return;
        }

        if (!bleSession.containsDevice(bleGattDevice)){
            SpLog.warn(logTag, "Fail : bleSession.setBleGattDevice()");
            handleFailure();
            eventListener.onBadCondition(identifier);
            return;
        }

        // Only the active communicator's device leads to a flush. A ready holding device passes
        // the checks and returns without a flush or a report.
        if (!bleSession.getActiveCommunicator().getDeviceAddress().equals(identifier)){
            return;
        }

        ThreadProvider.execute(new Runnable() {
            @Override
            @SuppressWarnings("ConstantConditions")
            public void run() {
                try {
                    if (bleSession == null) {
                        throw new IOException("bleSession == null");
                    }
                    // An IOException from the flush resets state and reports a bad condition from
                    // the worker thread.
                    bleSession.flush();
                } catch (IOException e) {
                    SpLog.warn(logTag, "caught IOException !! : " + e.getLocalizedMessage());
                    handleFailure();
                    eventListener.onBadCondition(identifier);
                }
            }
        });
    }

    /**
     * Resets all state, then reports a bad condition asynchronously.
     */
    @Override
    public void onTandemTargetDisconnected(final String identifier) {
        SpLog.debug(logTag, "onFailBadCondition(identifier = " + identifier + ")");
        handleFailure();
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                eventListener.onBadCondition(identifier);
            }
        });
    }

    /**
     * Treated as a failure: resets all state, then reports a bad condition on a background thread.
     */
    @Override
    public void onDeviceConnected(String identifier) {
        SpLog.debug(logTag, "onFailReadWritableValueLength(identifier = " + identifier + ")");
        handleFailure();
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                eventListener.onBadCondition(identifier);
            }
        });
    }

    /**
     * Resets state, then reports onInsufficientAuthentication instead of onBadCondition,
     * asynchronously.
     */
    @Override
    public void onDeviceRemoved(final String identifier) {
        SpLog.debug(logTag, "onReceiveInsufficientAuthentication(identifier = " + identifier + ")");
        handleFailure();
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                eventListener.onInsufficientAuthentication(identifier);
            }
        });
    }

    /**
     * 接続処理をキャンセルする。
     * 既に処理が完了している場合何も行わない。
     */
    public synchronized void cancelRunningConnection() {
        // Does nothing when the session is ready, or when no attempt holds the permit. Otherwise
        // handleFailure returns the permit and clears the state, and onConnectionCancelled is
        // posted to a background thread; the identifier is empty when no tandem device had been
        // connected yet.
        SpLog.debug(logTag, "cancelRunningConnection");
        if (isSessionReady()) {
            SpLog.debug(logTag, "Already connected.");
            return;
        }

        boolean running = isBusy();

        if (running) {
            // handleFailure() clears tandemDevice, so take the identifier first
            final String identifier = tandemDevice != null ? tandemDevice.getAddress() : "";
            handleFailure();

            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    eventListener.onConnectionCancelled(identifier);
                }
            });
        }
    }
}
