/*
 * Chooses how to switch a device to Bluetooth audio from what its model offers, then runs that
 * step on a worker thread. connectAsync runs the setup step straight away. connectWithRetry first
 * tries A2DP when it is needed, then runs the same setup step. When there is no device model, or
 * it has neither Scalar nor Tandem, there is no setup step and both calls end without doing
 * anything.
 */
package com.draratro.songpal.app.missions.connection.btaudio;

import android.bluetooth.BluetoothAdapter;

import com.draratro.songpal.app.missions.connection.btaudio.a2dp.A2dpConnectionUtil;
import com.draratro.songpal.app.missions.discovery.A2dpConnectTask;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.protocol.a2dp.A2dpConnection;
import com.draratro.songpal.app.util.DeviceConnectionUtil;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.util.concurrent.ExecutionException;

/**
 * BluetoothのAudio接続を装置ごとに生成し、適用する
 */
public class BTAudioConnector {
    private static final String TAG = BTAudioConnector.class.getSimpleName();
    private final AudioConnectSetupper setupper;
    private final DeviceModel deviceModel;
    /**
     * Scalar wins over Tandem when a device has both, so a device with both is switched through
     * its Scalar client.
     */
    public BTAudioConnector(DeviceModel deviceModel, Zone zone){
        this.deviceModel = deviceModel;
        if (deviceModel == null){
            this.setupper = null;
        } else if (deviceModel.getDevice().getScalar() != null){
            setupper = new ScalarAudioConnectSetupper(deviceModel.getDevice().getScalar(), deviceModel, zone);
        } else if(deviceModel.getDevice().getTandem() != null){
            setupper = new TandemAudioConnectSetupper(deviceModel.getDevice().getTandem(), zone);
        }else {
            setupper = null;
        }
    }


    private void invokeSetup(final String uri, final int id){
        if (setupper != null){
            setupper.setup(uri, id);
        }
    }
    /**
     * Skips the A2DP step, so it fits a device whose audio link is already in place.
     */
    public void connectAsync(final String uri, final int id) {
        ThreadProvider.execute(() -> { invokeSetup(uri, id);});
    }
    /**
     * The count is the number of retries already made; called with 0, a RETRY_RECOMMENDED result
     * at counts 0, 1 and 2 schedules another try, and at 3 the code goes on to setup.
     */
    public void connectWithRetry(final int count, final String uri, final int id){
        A2dpConnection.setConnectRequested(true);
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                if (deviceModel == null){
                    return;
                }
                // Without a first BdAddress there is nothing to check A2DP against, so the task
                // ends without running setup.
                BdAddress bdAddress = deviceModel.getDevice().getCapability().getFirstBdAddress();
                if (bdAddress == null){
                    return;
                }
                String btMac = bdAddress.format(':');

                if (setupper == null) {
                    return;
                }

                // 必要な場合、先にA2DP接続を試みる。再試行が推奨された場合は6秒後に最大3回まで再試行する。
                if (!A2dpConnectionUtil.isA2dpConnected(btMac) && !DeviceConnectionUtil.isTandemPrimaryDirection(bdAddress) && !DeviceConnectionUtil.isTandemSecondaryDirection(bdAddress)) {
                    try {
                        A2dpConnectTask.Result result =
                                ThreadProvider.submit(new A2dpConnectTask(bdAddress, BluetoothAdapter.getDefaultAdapter())).get();
                        if (result == A2dpConnectTask.Result.RETRY_RECOMMENDED && count < 3) {
                            SpLog.debug(TAG, "Connected device list has no devices. Wait for 6 sec and try again.");
                            try {
                                // The sleep holds this worker thread, and the return hands setup
                                // to the retried task so it runs only once; an interrupted sleep
                                // falls through to setup at once.
                                Thread.sleep(6 * 1000);
                                connectWithRetry(count + 1, uri, id);
                                return;
                            } catch (InterruptedException e) {
                                // Ignore
                            }
                        }
                    } catch (ExecutionException e) {
                        SpLog.warn(TAG, "Failed to establish A2DP connection");
                        // ignore
                    } catch (InterruptedException e) {
                        SpLog.warn(TAG, "Failed to establish A2DP connection");
                        // ignore
                    }
                }
                setupper.setup(uri, id);
            }
        });
    }
}
