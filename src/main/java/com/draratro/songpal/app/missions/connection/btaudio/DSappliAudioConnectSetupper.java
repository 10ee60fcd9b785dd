/*
 * Switches a DSappli device's function to mobile-device music when Bluetooth audio is selected,
 * with no preparation step needed beforehand. selectBtAudioInput runs the ChangeFunction task on
 * the thread pool and blocks the caller for up to five seconds for its Boolean result, which is
 * only logged.
 */
package com.draratro.songpal.app.missions.connection.btaudio;

import com.draratro.songpal.app.missions.dsappli.ChangeFunction;
import com.draratro.songpal.dsappli.DSappli;
import com.draratro.songpal.dsappli.param.FunctionType;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.util.SpLog;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DSappliAudioConnectSetupper implements AudioConnectSetupper {
    private static final String logTag = DSappliAudioConnectSetupper.class.getSimpleName();

    private final DSappli dsappli;

    DSappliAudioConnectSetupper(DSappli dsappli) {
        this.dsappli = dsappli;
    }

    @Override
    public void setupForDevice(String deviceAddress) {
        // NOP
    }

    @Override
    public void selectBtAudioInput(String deviceAddress, int waitDurationSeconds) {
        Future<Boolean> future = ThreadProvider.submit(
                ChangeFunction.create(dsappli, FunctionType.MOBILE_DEVICE_MUSIC));
        try {
            // An interruption, a task exception or the five-second timeout each end in a debug
            // log, so the caller never learns whether the switch succeeded.
            Boolean success = future.get(5000, TimeUnit.MILLISECONDS);
            SpLog.debug(logTag, "changeToBTAudioOnDSappli: " + success);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            SpLog.debug(logTag, "changeToBTAudioOnDSappli: " + e);
        }
    }
}
