package com.draratro.songpal.app.protocol.tandem;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.util.SpLog;

class TandemInitializer$4 implements Runnable {
    final DeviceModel deviceModel;

    TandemInitializer$4(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    static void applyFwUpdateStatus(TandemInitializer$4 outerInstance, boolean isFwAvailable,
                                    String clientVersion) {
        outerInstance.applyFwUpdateState(isFwAvailable, clientVersion);
    }

    /**
     * Both fields are set before a single notification, so observers never see them half-updated.
     */
    private void applyFwUpdateState(boolean isFwAvailable, String clientVersion) {
        deviceModel.getFwUpdateInfo().setUpdateAvailable(isFwAvailable);
        deviceModel.getFwUpdateInfo().setCurrentVersion(clientVersion);
        deviceModel.setChanged();
        deviceModel.notifyObservers(deviceModel.getFwUpdateInfo());
    }

    /**
     * Waits 2 s (2 * 1000 ms) before checking. If the sleep is interrupted, the check still runs.
     */
    @Override
    public void run() {
        SpLog.debug(TandemInitializer.getLogTag(), "checkFwUpdateAvailability run");

        // Wait briefly before checking for a firmware update
        try {
            Thread.sleep(2 * 1000);
            SpLog.debug(TandemInitializer.getLogTag(), "checkFwUpdateAvailability sleep end.");
        } catch (InterruptedException e) {
            SpLog.logException(TandemInitializer.getLogTag(), e);
        }

        deviceModel.getControllers().getFwUpdateController()
                .checkUpdate(new TandemInitializer$4$1(this));
    }
}
