/*
 * Routes a screen-entry event to the action-log class that fits the device behind the screen. With
 * no device, the event goes to LocalPlayerLogHelper. Otherwise, on the main thread, it runs the
 * same flicker check and screen-state update through LoggerWrapper and logs that the player screen
 * was displayed. It then picks one logger from the device's Tandem capability flags in a fixed
 * priority, or uses RemoteDeviceLog for a device with only an Mc. The two group helpers build
 * their loggers from LoggerWrapper's Foundation and the device's BT MC group model.
 */
package com.draratro.songpal.app.actionlog;

import android.os.Looper;

import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.Foundation;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.WorkerThreadOperationForbiddenException;

public class MultipleEventLogHandler {
    /**
     * Both helpers return null when LoggerWrapper has no Foundation. Both pass the BT MC group
     * model keyed by the device id, including the stereo pair logger.
     */
    private static BtMcGroupLog getBtMcGroupLog(Device device) {
        final Foundation foundation = LoggerWrapper.getFoundation();
        if (foundation == null) {
            return null;
        }
        return BtMcGroupLog.create(foundation, LoggerWrapper.getFoundationService().getBtMcGroupModel(device.getId()), device);
    }

    private static StereoPairGroupLog getStereoPairGroupLog(Device device) {
        final Foundation foundation = LoggerWrapper.getFoundation();
        if (foundation == null) {
            return null;
        }
        return StereoPairGroupLog.create(foundation, LoggerWrapper.getFoundationService().getBtMcGroupModel(device.getId()), device);
    }

    public static void logScreen(LoggableScreen screen, Device device) {

        if(device == null) {
            // Local Player screen
            LocalPlayerLogHelper.logEnteredScreen(screen);
            return;
        }

        logScreenForDevice(screen, device);
    }

    private static void logScreenForDevice(LoggableScreen screen, Device device) {
        // Main thread only, because the screen state in LoggerWrapper is updated below.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new WorkerThreadOperationForbiddenException();
        }

        final long currentTime = System.currentTimeMillis();
        final long previousViewingTime = LoggerWrapper.getScreenDuration();
        // previousScreen is the screen being entered. A flicker returns before any state change or
        // record.
        final AlScreen previousScreen = screen.getScreen();
        final AlScreen currentScreen = LoggerWrapper.getCurrentScreen();
        if (LoggerWrapper.isFlicker(previousScreen, currentScreen, previousViewingTime)) {
            return;
        }

        LoggerWrapper.updateScreenIds(previousScreen, currentScreen);
        LoggerWrapper.setCurrentScreen(previousScreen, currentTime);

        // The player screen record is sent for every device that gets past the flicker check,
        // before the device-specific record.
        LocalPlayerLog.getInstance().logDisplayedPlayerScreen();
        final Tandem tandem = device.getTandem();
        final Mc mc = device.getMc();
        // Tandem capabilities are tested in a fixed order, so a device reporting several flags
        // gets only the first matching logger. A Tandem device with none of these flags falls back
        // to RemoteDeviceLog.
        if (tandem != null) {
            if (tandem.getCapability().isBtMcGroup()) {
                BtMcGroupLog btMcGroupLog = getBtMcGroupLog(device);
                if (btMcGroupLog != null) {
                    btMcGroupLog.logDisplayedScreen();
                }
            } else if (tandem.getCapability().isBtStereoPair() || tandem.getCapability().isBtStereoPairNonEditable()) {
                StereoPairGroupLog stereoPairGroupLog = getStereoPairGroupLog(device);
                if (stereoPairGroupLog != null) {
                    stereoPairGroupLog.logScreenView();
                }
            } else if (tandem.getCapability().isWirelessPartyChain()) {
                new BtBcGroupLog(device).logDisplayedScreen();
            } else if (tandem.getCapability().isBtPartyConnect() || tandem.getCapability().isBtPartyConnectNonEditable()) {
                new PartyConnectGroupLog(device).logDisplayedScreen();
            } else {
                new RemoteDeviceLog(device).sendEnteredScreenLog();
            }
        } else if (mc != null) {
            new RemoteDeviceLog(device).sendEnteredScreenLog();
        }
    }
}
