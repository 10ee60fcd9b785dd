package com.draratro.songpal.app.protocol.tandem;

import com.draratro.songpal.app.controller.fwupdate.FwUpdateController;
import com.draratro.songpal.util.SpLog;

class TandemInitializer$4$1 implements FwUpdateController.CheckFwUpdateCallback {
    final TandemInitializer$4 outer;

    TandemInitializer$4$1(TandemInitializer$4 outer) {
        this.outer = outer;
    }

    /**
     * No update is recorded as unavailable, with a null client version.
     */
    @Override
    public void onNoUpdate() {
        SpLog.debug(TandemInitializer.getLogTag(), "checkFwUpdateAvailability onError.");
        TandemInitializer$4.applyFwUpdateStatus(outer, false, null);
    }

    /**
     * Both values are forwarded unchanged to the device model.
     */
    @Override
    public void onResult(boolean isFwAvailable, String clientVersion) {
        SpLog.debug(TandemInitializer.getLogTag(), "checkFwUpdateAvailability onCompleted. isFwAvailable:" + isFwAvailable + " clientVersion:" + clientVersion);
        TandemInitializer$4.applyFwUpdateStatus(outer, isFwAvailable, clientVersion);
    }
}
