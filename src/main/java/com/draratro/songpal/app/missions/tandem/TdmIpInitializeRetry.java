/*
 * Retries a failed Tandem IP connection for the device in deviceModel, scheduling each retry one
 * second ahead and allowing three per device id. Attempt counts live in a static map shared by all
 * instances. A retry reconnects the IP session and then restarts Tandem initialization on the
 * scheduled executor thread, and it is skipped when the Bluetooth connect permission is missing.
 */
package com.draratro.songpal.app.missions.tandem;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.permission.PermissionUtil;
import com.draratro.songpal.app.protocol.tandem.TandemInitializer;
import com.draratro.songpal.app.util.DebugToast;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.tandem.IpSessionFactory;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Responsible for retrying a failed TdmIp connection.
 */
public class TdmIpInitializeRetry {

    private static final String TAG = "TdmIpInitializeRetry";
    private final DeviceModel deviceModel;
    private final ZoneModel zoneModel;

    /**
     * Static, so counts carry across instances; the synchronized method locks only one instance,
     * hence the separate lock on this map.
     */
    private static final Map<DeviceId, Integer> retryCounts = new HashMap<>();


    public TdmIpInitializeRetry(DeviceModel deviceModel, ZoneModel zoneModel) {
        this.deviceModel = deviceModel;
        this.zoneModel = zoneModel;
    }

    /**
     * Schedule a retry for the given device. Returns true if a retry was scheduled, false otherwise
     * @return true / false
     */
    public synchronized boolean scheduleRetry() {

        // increment the retry count for the device id
        final DeviceId deviceId = deviceModel.getDevice().getId();
        int count;
        synchronized (retryCounts) {
            // Trace: the first call stores 1 and schedules a retry, and the fourth call stores 4
            // and returns false.
            count = retryCounts.get(deviceId) != null ?  retryCounts.get(deviceId) : 0;
            count = count + 1;
            // The count is consumed even when the call then returns false for a missing IP tandem
            // or the scheduled retry is skipped.
            retryCounts.put(deviceId, count);
        }

        // Give up on retrying after the third attempt
        if(count > 3) {
            return false;
        }

        final Tandem tandem = deviceModel.getDevice().getTandem(Transport.IP);
        if(tandem == null) {
            return false;
        }

        // Retry after one second
        ScheduledExecutorService scheduledExecutorService = ThreadProvider.getScheduledExecutor();
        scheduledExecutorService.schedule(new Runnable() {
            @Override
            public void run() {
                // Permission is checked when the retry runs, not when it is scheduled.
                if(!PermissionUtil.isBluetoothConnectGranted()) {
                    SpLog.debug(TAG, "doRetry Runnable BLUETOOTH_CONNECT not granted");
                    return;
                }
                try {
                    SpLog.info(TAG, "Retry Tandem IP Connection");
                    DebugToast.logDebugMessage(SongPal.getContext(), "Retry Tandem IP Connection");
                    // Initialization starts only after connect returns; an IOException skips it,
                    // is only logged, and schedules nothing further.
                    IpSessionFactory.connect(tandem);
                    TandemInitializer.startInitialization(deviceModel, zoneModel, null, null, false);
                } catch (IOException e) {
                    SpLog.logException(TAG, e);
                }
            }
        }, 1 * 1000, TimeUnit.MILLISECONDS);

        return true;
    }
}
