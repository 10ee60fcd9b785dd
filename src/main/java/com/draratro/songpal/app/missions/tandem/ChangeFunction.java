/*
 * Switches the device's function by sending one AppInfo with status ON and waiting up to five
 * seconds for a matching AppNotify. Each call builds a fresh latch and handler, and registers the
 * handler before sending so that a quick reply is not missed. It returns true only when a match
 * counts the latch down in time; a send failure, an interrupt or a timeout gives false.
 */
package com.draratro.songpal.app.missions.tandem;

import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.command.AppInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.AppNotify;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectReq;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.tandem.CommandHandler;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ChangeFunction {

    private static final String logTag = ChangeFunction.class.getSimpleName();
    private final Tandem tandem;
    /**
     * Holds the handler of the call in progress; each changeFunction call replaces it and clears
     * it when the call ends.
     */
    private CommandHandler handler;

    private ChangeFunction(Tandem tandem) {
        this.tandem = tandem;
    }

    public static ChangeFunction create(Tandem tandem) {
        return new ChangeFunction(tandem);
    }

    /**
     * level, extraString, extraOne and extraTwo are copied into the AppInfo's level, name, extra
     * one and extra two fields. sourceId and extraOne are also the values a reply must match.
     */
    public boolean changeFunction(int level, byte sourceId, int extraOne, String extraString,
            byte extraTwo) {
        SpLog.debug(logTag, "change: " + sourceId);
        // One count is enough because the first matching AppNotify releases the caller. Later
        // matches call countDown on a latch already at zero, which has no effect.
        CountDownLatch latch = new CountDownLatch(1);

        AppInfo appInfo = new AppInfo();
        appInfo.setBufferSize(tandem.getCapability().protocolVersion);
        appInfo.setLevel(level);
        appInfo.setOnOffStatus(AppInfo.AppOnOffStatus.ON);
        appInfo.setSourceId(SourceId.fromByteCode(sourceId));
        appInfo.setName(extraString);
        appInfo.setExtraOne(extraOne);
        appInfo.setExtraTwo(extraTwo);
        handler = new CommandHandler() {
            @Override
            public void onCommonPayload(PayloadCommon message) {
            }

            @Override
            public void onPayload(Payload message) {
                if (message instanceof AppNotify) {
                    AppNotify info = (AppNotify) message;
                    SpLog.debug(logTag, "  - onReceived() : APP_NOTIFY "
                            + (int) info.getSourceId().byteCode() + ", " + info.getParamOne());
                    // Below version 20480 only the source is compared
                    if (info.getBufferSize() < 20480) {
                        if (info.getSourceId().byteCode() != sourceId) {
                            return;
                        }
                    } else {
                        // From that version on, paramOne must also equal extraOne. For example,
                        // with sourceId 3 and extraOne 1, a notify for source 3 with paramOne 2 is
                        // ignored.
                        if ((info.getSourceId().byteCode() != sourceId) || (info.getParamOne() != extraOne)) {
                            return;
                        }
                    }
                    latch.countDown();
                }
            }

            @Override
            public void onConnectReq(ConnectReq message, boolean fromBackup) {
            }
        };
        // Registered before sending so that a reply arriving right after sendPayload is delivered.
        tandem.addCommandHandler(handler);

        try {
            tandem.sendPayload(appInfo);
        } catch (InterruptedException | IOException e) {
            SpLog.warn(logTag, e);
            // The finally block below is not reached on a send failure, so the handler is removed
            // here.
            tandem.removeCommandHandler(handler);
            return false;
        }
        try {
            // Returns false after five seconds without a match.
            return latch.await(5000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            SpLog.warn(logTag, e);
            return false;
        } finally {
            // The handler is unregistered from tandem and the field is cleared.
            tandem.removeCommandHandler(handler);
            handler = null;
        }
    }
}
