/*
 * Connects to queued device identifiers one at a time. enqueue stores entries, and processQueue
 * polls them in order. For each entry it installs a fresh zero-permit semaphore, starts the
 * connect through connectTo, and blocks until a callback or resetState releases a permit. The GATT
 * and session callbacks share session, the device references, activeMc and currentIdentifier with
 * that loop. onConnectionEstablished creates and starts the Mc, while each failure path calls
 * resetState and reports the identifier being tried.
 */
package com.draratro.songpal.tandemfamily.mc.ble;

import com.draratro.songpal.ble.client.BleGattDevice;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.GattConnector;
import com.draratro.songpal.ble.client.GattError;
import com.draratro.songpal.ble.client.ServiceUuid;
import com.draratro.songpal.tandemfamily.ble.BleGattDeviceCommunicator;
import com.draratro.songpal.tandemfamily.ble.BleSessionV2;
import com.draratro.songpal.tandemfamily.ble.LeAudioType;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * BLE経由でTandemTargetに接続するアクセサリ側うMc起動/管理機能の入口となるエントリポイントクラス
 */
public class BleEntryPointMcProviderIdentifier implements GattConnector.Listener, BleSessionV2.InitiationEventListener {

    private static final String logTag = BleEntryPointMcProviderIdentifier.class.getSimpleName();

    /**
     * Queue entry holding an identifier together with its LeAudioType; processQueue passes the
     * identifier to connectTo.
     */
    private static class IdWithLeType {
        final LeAudioType leAudioType;
        final String identifier;

        IdWithLeType(LeAudioType leAudioType, String identifier) {
            this.leAudioType = leAudioType;
            this.identifier = identifier;
        }
    }

    private final GattConnector gattConnector;

    /**
     * Identifier of the entry being tried. connectTo sets it and resetState empties it, and the
     * failure callbacks report it instead of the identifier they receive, so each one copies it
     * before calling resetState.
     */
    private String currentIdentifier = "";
    /**
     * Replaced by processQueue with a new zero-permit semaphore for each entry. It is null before
     * the first processQueue call, in which case isBusy is false and the release paths skip it.
     */
    private Semaphore connectPermit;
    private BleSessionV2 session;
    private Mc activeMc;
    /**
     * Concurrent queue, so enqueue can run on other threads while processQueue polls.
     */
    private final Queue<IdWithLeType> pendingQueue =
            new ConcurrentLinkedQueue<>();

    private final BleEntryPointMcProviderEventListener eventListener;

    /**
     * BLEデバイスに接続してエントリポイント機能をセットアップ可能にするProviderのコンストラクタ
     *
     * @param gattConnector BLEデバイス(GATT)に接続するために必要
     * @param eventListener 初期化結果の通知を受け取るリスナー
     */
    public BleEntryPointMcProviderIdentifier(BleEntryPointMcProviderEventListener eventListener,
                                             GattConnector gattConnector) {
        this.eventListener = eventListener;
        this.gattConnector = gattConnector;
    }

    private BleGattDevice tandemDevice;
    private BleGattDevice holdingDevice;

    /**
     * 内部制御用のセッションインスタンスを解放する処理。
     */
    private void releaseSession() {
        SpLog.debug(logTag,"releaseBleInstanceIfNeeded:");
        // Pauses the session and clears the initiation listeners on its active communicator and
        // any holding communicator, so their initiation events stop reaching this provider.
        if (session != null) {
            session.pauseCommunication();
            session.getActiveCommunicator().setInitiationEventListener(null);

            BleGattDeviceCommunicator gattDeviceCommunicator = session.getHoldingCommunicator();
            if (gattDeviceCommunicator != null) {
                gattDeviceCommunicator.setInitiationEventListener(null);
            }
            session = null;
        }

        // Device references are cleared even without a session, so onReadyToStart never matches a
        // stale device.
        tandemDevice = null;
        holdingDevice = null;
    }

    /**
     * 内部制御用インスタンスの解放。
     */
    private void releaseActiveMc() {
        SpLog.debug(logTag,"releaseTandemInstanceIfNeeded:");
        if (activeMc != null){
            // Stops the Mc before the reference is dropped.
            activeMc.stopCore();
            activeMc = null;
        }
    }

    /**
     * セッション初期化を開始する処理
     * @param identifier 初期化対象デバイスのID
     */
    private void connectTo(final String identifier) {
        currentIdentifier = identifier;
        // With no session, the identifier becomes the session's tandem target and newSession is
        // true. With a live session, it is added as the holding device, and the connect result
        // goes to holdingDevice instead.
        AtomicBoolean newSession = new AtomicBoolean(false);
        if (session == null) {
            session = new BleSessionV2(currentIdentifier,
                    ServiceUuid.TANDEM_V2_MC_SERVICE,
                    CharacteristicUuid.TANDEM_MC_FROM_ACC,
                    CharacteristicUuid.TANDEM_MC_TO_ACC,
                    BleEntryPointMcProviderIdentifier.this
            );
            newSession.set(true);
        } else {
            session.setHoldingDevice(currentIdentifier);
        }

        ThreadProvider.execute(new Runnable() {
            @Override
            @SuppressWarnings("ConstantConditions")
            public void run() {
                try {
                    SpLog.info(logTag,"connectGattAsync : Runnable.run() ENTER");
                    // Reads the field into a local once, so a concurrent resetState cannot null it
                    // mid-block.
                    BleSessionV2 bleSession = session;
                    if (bleSession != null) {
                        if (newSession.get()) {
                            tandemDevice = bleSession.connectGatt(newSession.get(), gattConnector, BleEntryPointMcProviderIdentifier.this);
                            if (tandemDevice == null) {
                                SpLog.warn(logTag, "Runnable in connectGattAsync : run() => mBleGattDeviceForTandemTarget == null !!");
                            }
                        } else {
                            holdingDevice = bleSession.connectGatt(newSession.get(), gattConnector, BleEntryPointMcProviderIdentifier.this);
                            if (holdingDevice == null) {
                                SpLog.warn(logTag, "Runnable in connectGattAsync : run() => mBleGattDeviceForHolding == null !!");
                            }
                        }
                    }
                    SpLog.info(logTag, "connectGattAsync : Runnable.run() LEAVE");
                } catch (Exception e) {
                    SpLog.warn(logTag, "Exception occurred while connecting");
                    // Copied before resetState empties currentIdentifier, so the listener gets the
                    // identifier that failed.
                    String ci = currentIdentifier;
                    resetState();
                    eventListener.onBadCondition(ci);
                }
            }
        });
    }

    /**
     * ターゲットが初期化済みかどうかを返す
     * @return 初期化済みの場合にはtrue
     */
    private boolean isSessionReady() {
        return session != null && tandemDevice != null && activeMc != null;
    }

    /**
     * ターゲットの初期化処理中かどうかを返す。<br/>
     * - MTUチェックまでの接続処理中で接続が完了していない<br/>
     * - セッション（MC/CC）の初期化処理中<br/>
     * @return ターゲットの初期化処理中の場合にはtrue
     */
    private boolean isBusy() {
        // Reads the field once, since processQueue may swap in a new semaphore at any time.
        Semaphore cp = connectPermit;
        return cp != null && cp.availablePermits() == 0;
    }

    /**
     * 疎通失敗ハンドリングのために内部状態をリセットする処理
     */
    private synchronized void resetState() {
        SpLog.debug(logTag,"onFailed");
        // Empties currentIdentifier and releases the whole session and Mc. The release then wakes
        // processQueue if it is waiting on this semaphore, so the next entry can start.
        currentIdentifier = "";
        releaseSession();
        releaseActiveMc();
        Semaphore cp = connectPermit;
        if (cp != null) {
            cp.release();
        }
    }

    /**
     * 初期化対象デバイスのIDを保持し、接続準備状態にする
     *
     * @param id     初期化対象デバイスのID
     */
    public void enqueue(final LeAudioType leAudioType, final String id) {
        // Only stores the entry; nothing connects until processQueue runs.
        pendingQueue.add(new IdWithLeType(leAudioType, id));
    }

    /**
     * 保持しているデバイスIDに対して順に接続処理を試みる
     */
    public void processQueue() {
        // Blocks the calling thread until the queue is empty. For queued ids A then B, A's attempt
        // must end with a release (established, lost, or a reset) before B is polled. If A's
        // session is still alive, B joins it as the holding device; after a reset, B starts a new
        // session.
        while(pendingQueue.peek() != null) {

            final Semaphore cp = new Semaphore(0);
            // Published before connectTo, so the callbacks of this attempt release this semaphore.
            connectPermit = cp;
            IdWithLeType id = pendingQueue.poll();

            if (id != null) {
                connectTo(id.identifier);

                try {
                    // The new semaphore starts without a permit, so isBusy reads true and this waits
                    // until a callback or resetState releases one, which is then handed back.
                    // An interrupt is logged and the loop goes on.
                    cp.acquire();
                    cp.release();
                } catch (InterruptedException e) {
                    SpLog.debug(logTag, "InterruptedException while start() : " + e.getLocalizedMessage());
                }
            } else {
                // it's unlikely to happen.
                SpLog.info(logTag, "* id == null !!");
                // Ends the loop if another consumer emptied the queue between peek and poll.
                break;
            }
        }
    }

    @Override
    public void onTandemTargetChanged(String oldIdentifier, String newIdentifier) {
        SpLog.debug(logTag,"onTandemTargetChange:");
    }

    @Override
    public void onConnectionLost(String identifier) {
        // Releases the current semaphore so processQueue moves on, and leaves the session, devices
        // and Mc in place.
        SpLog.debug(logTag, "onFailHoldingConnection(identifier = " + identifier + ")");

        // ひとまず継続する
        Semaphore cp = connectPermit;
        if (cp != null) {
            cp.release();
        }
    }

    @Override
    public void onConnectionEstablished(final String identifier) {
        SpLog.debug(logTag, "onSuccessPreparation(identifier = " + identifier + ")");
        // The release lets processQueue continue while the Mc is created on a background thread.
        // An existing Mc is kept. A vanished session leads to a reset and a bad-condition report.
        Semaphore cp = connectPermit;
        if (cp != null) {
            cp.release();
        }

        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                BleSessionV2 bleSession = session;
                if (bleSession == null) {
                    String ci = currentIdentifier;
                    resetState();
                    eventListener.onBadCondition(ci);
                    return;
                }
                if (activeMc != null) {
                    SpLog.debug(logTag, "onSuccessPreparation: Tandem target change case. Keep mActiveMc instance.");
                    return;
                }

                activeMc = Mc.createBle(bleSession, bleSession.getAddress(), eventListener);
                activeMc.start();
            }
        });
    }

    /**
     * On failure, state is reset, null becomes GattError.UNKNOWN, and the identifier passed in is
     * reported rather than currentIdentifier. Success does nothing.
     */
    @Override
    public void onConnectionResult(String identifier, boolean success, GattError error) {
        SpLog.debug(logTag, "onConnectedGatt(success = " + success + ")");
        if (!success) {
            SpLog.info(logTag, "onConnected() : failure !! : " + (error == null ? "error null" : error.name()));
            resetState();
            if (error == null) {
                error = GattError.UNKNOWN;
            }
            eventListener.onConnectFailed(identifier, error);
        }
    }

    @Override
    public void onInitiationFailed(final String identifier) {
        SpLog.debug(logTag, "onFailDetermineMtu(identifier = " + identifier + ")");
        // Captured before resetState empties it; the bad-condition report runs on a background
        // thread.
        final String ci = currentIdentifier;
        resetState();
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                eventListener.onBadCondition(ci);
            }
        });
    }

    @Override
    public void onInitiationCompleted(final String identifier) {
        SpLog.debug(logTag, "onFailEnableTandemFromAccNotification(identifier = " + identifier + ")");
        // Same handling as onInitiationFailed: capture, reset, then an asynchronous bad-condition
        // report.
        final String ci = currentIdentifier;
        resetState();
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                eventListener.onBadCondition(ci);
            }
        });
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onReadyToStart(String identifier) {
        SpLog.debug(logTag, "onEstablishedGattConnection(identifier = " + identifier + ")");
        SpLog.debug(logTag,"* mTryingIdentifier = " + currentIdentifier);
        // Read once at entry, because resetState empties the field and the flush task may run
        // after a later reset.
        String ci = currentIdentifier;
        BleGattDevice bleGattDevice = tandemDevice != null && identifier.equals(tandemDevice.getAddress()) ? tandemDevice :
                holdingDevice != null && identifier.equals(holdingDevice.getAddress()) ? holdingDevice :
                        null;

        if (bleGattDevice == null) {
            SpLog.warn(logTag, "mBleGattDevice == null !!");
            resetState();
            eventListener.onBadCondition(ci);
            return;
        }

        // Only TANDEM_V2_MC_SERVICE lets the connect continue. A device with TANDEM_V1_MC_SERVICE
        // only, or with neither service, is reset and reported through onMtuFailed; the two cases
        // differ only in the log line.
        if (bleGattDevice.hasService(ServiceUuid.TANDEM_V2_MC_SERVICE)) {
            SpLog.debug(logTag, "EXPECTED ServiceUuid.TANDEM_V2_MC_SERVICE");
        } else if (bleGattDevice.hasService(ServiceUuid.TANDEM_V1_MC_SERVICE)) {
            SpLog.debug(logTag, "UNEXPECTED ! ServiceUuid.TANDEM_V1_MC_SERVICE");
            resetState();
            eventListener.onMtuFailed(ci);
            return;

        } else {

            SpLog.debug(logTag, "No ServiceUuid.TANDEM_V2_MC_SERVICE, No ServiceUuid.TANDEM_V1_MC_SERVICE");
            resetState();
            eventListener.onMtuFailed(ci);
            return;
        }

        final BleSessionV2 bleSession = session;
        if (bleSession == null) {
            SpLog.warn(logTag, "mBleSession == null !!");
            resetState();
            eventListener.onBadCondition(ci);
            return;
        }

        if (!bleSession.containsDevice(bleGattDevice)){
            SpLog.warn(logTag, "Fail : bleSession.setBleGattDevice()");
            resetState();
            eventListener.onBadCondition(ci);
            return;
        }

        // Only the active communicator's device triggers the flush; a ready holding device returns
        // silently.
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
                    // An IOException from the flush resets state and reports the identifier
                    // captured at entry.
                    bleSession.flush();
                } catch (IOException e) {
                    SpLog.warn(logTag, "caught IOException !! : " + e.getLocalizedMessage());
                    resetState();
                    eventListener.onBadCondition(ci);
                }
            }
        });
    }

    @Override
    public void onTandemTargetDisconnected(final String identifier) {
        SpLog.debug(logTag, "onFailBadCondition(identifier = " + identifier + ")");
        // Captures currentIdentifier, resets state, then reports a bad condition asynchronously.
        final String ci = currentIdentifier;
        resetState();
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                eventListener.onBadCondition(ci);
            }
        });
    }

    @Override
    public void onDeviceConnected(String identifier) {
        SpLog.debug(logTag, "onFailReadWritableValueLength(identifier = " + identifier + ")");
        // Treated as a failure: capture, reset, then an asynchronous bad-condition report.
        final String ci = currentIdentifier;
        resetState();
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                eventListener.onBadCondition(ci);
            }
        });
    }

    @Override
    public void onDeviceRemoved(final String identifier) {
        SpLog.debug(logTag, "onReceiveInsufficientAuthentication(identifier = " + identifier + ")");
        // Same pattern as the other failure callbacks, but the listener gets
        // onInsufficientAuthentication.
        final String ci = currentIdentifier;
        resetState();
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                eventListener.onInsufficientAuthentication(ci);
            }
        });
    }

    /**
     * 接続処理をキャンセルする。
     * 既に処理が完了している場合何も行わない。
     */
    public synchronized void cancelRunningConnection() {
        // Cancels only while a permit is held and the session is not yet ready. The resetState
        // release also lets a waiting processQueue go on to the next entry, and the cancelled
        // identifier is reported on a background thread.
        SpLog.debug(logTag, "cancelRunningConnection");
        if (isSessionReady()) {
            SpLog.debug(logTag,"Already connected.");
            return;
        }

        boolean running = isBusy();

        if (running) {
            final String current = currentIdentifier;
            resetState();

            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    eventListener.onConnectionCancelled(current);
                }
            });
        }
    }
}
