package com.draratro.songpal.app.missions.spble;

import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.ConnectEventListener;
import com.draratro.songpal.ble.client.ConnectState;
import com.draratro.songpal.ble.client.SpBle;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.util.SpLog;

import java.util.concurrent.TimeUnit;

/**
 * Polls the RSSI of an SpBle link and reports near or far-away through DetectProximityCallback.
 */
public class DetectProximity {
    private static final String logTag = DetectProximity.class.getSimpleName();

    private final SpBle ble;

    private boolean stopped;

    private boolean isOneShot;

    private int txPower;

    private DetectProximityCallback callback;

    // Number of consecutive readings below the threshold
    private int weakSignalCount = 0;

    private ConnectEventListener connectListener = new ConnectEventListener() {

        @Override
        public void onConnectionChanged(boolean connected) {
            // Do nothing
        }

        @Override
        public void onConnectStateChanged(ConnectState connectState) {
            SpLog.debug(logTag, "onConnectionStateChanged: " + connectState.getLabel());
            switch (connectState) {
                case DISCONNECTED:
                    stopDetection();
                    callback.onConnectionLost();
                    break;
                default:
                    // nothing to do
                    break;
            }
        }

        @Override
        public void onCharacteristicNotified(boolean connected, CharacteristicUuid characteristicUuid, byte[] bytes) {
            // Do nothing
        }

        @Override
        public void onConnectionStatus(boolean success, int rssi) {
            SpLog.debug(logTag, "onRSSIRead rssi: " + rssi + ", success: " + success);
            if (!success) {
                handleError();
                return;
            }

            handleRssi(rssi);
        }

        @Override
        public void onCharacteristicReceived(CharacteristicUuid uuid, byte[] value) {
            // Do nothing
        }

        @Override
        public void onCharacteristicWritten(boolean success, CharacteristicUuid uuid, byte[] value) {
            // Do Nothing
        }
    };

    public interface DetectProximityCallback {

        /**
         * This callback method will be invoked when five consecutive readings are below the threshold
         */
        void onFarAway();

        /**
         * This callback method will be invoked when the speaker is found to be near
         */
        void onNear();

        /**
         * This callback method will be invoked if the connection is lost or an error occurs
         */
        void onConnectionLost();
    }

    private DetectProximity(SpBle ble) {
        this.ble = ble;
        this.ble.setConnectEventListener(connectListener);
    }

    public static DetectProximity create(SpBle ble) {
        return new DetectProximity(ble);
    }

    private void handleRssi(int rssi) {
        // A reading at or above txPower counts as near and resets the weak count. Example: with
        // txPower -60, an rssi of -60 or -50 is near, while -70 is weak.
        if (rssi >= txPower) {
            // Near
            weakSignalCount = 0;
            callback.onNear();
            // In one-shot mode, polling stops after the first near reading.
            if(isOneShot) {//一回だけ知らせる場合は終了
                return;
            }
        } else {
            ++weakSignalCount;
            // On the fifth consecutive weak reading, onFarAway fires and polling stops. Detection
            // must be started again to resume polling.
            if (weakSignalCount >= 5) {
                callback.onFarAway();
                return;
            }
        }
        // stopDetection only sets this flag, so a read already scheduled still runs and its result
        // still reaches the callback.
        if (!stopped) {
            scheduleRssiRead();
        }
    }

    private void scheduleRssiRead() {
        // Requests the next RSSI read after a short delay; the result arrives in onConnectionStatus()
        ThreadProvider.getScheduledExecutor().schedule(new Runnable() {
            @Override
            public void run() {
                if (!ble.readRssi()) {
                    handleError();
                }
            }
        }, 100L, TimeUnit.MILLISECONDS);
    }

    /**
     * Disconnects and reports onConnectionLost. This handles both a read request that could not be
     * issued and a failed read result.
     */
    private void handleError() {
        SpLog.error(logTag, "onError");
        stopDetection();
        ble.disconnect();
        callback.onConnectionLost();
    }

    public void stopDetection() {
        SpLog.debug(logTag, "stopDetection");
        stopped = true;
    }

    public void startDetection(boolean isOneShot, int txPower, DetectProximityCallback callback) {
        SpLog.debug(logTag, "startDetection txPower: "+txPower+", isOneShot: " +isOneShot);

        this.callback = callback;
        this.txPower = txPower;
        this.isOneShot = isOneShot;

        // Resets state so a previous run's stop flag or weak count does not carry over. The first
        // read is requested immediately; later ones go through the 100 ms delay.
        stopped = false;
        weakSignalCount = 0;

        if(!ble.readRssi()) {
            //RSSIの読み出しを要求できない場合、エラー処理に行く
            handleError();
        }
    }
}
