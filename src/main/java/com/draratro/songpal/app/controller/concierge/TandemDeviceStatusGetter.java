/*
 * Sends a GetConciergeData payload over Tandem and waits up to 60 seconds for a RetConciergeData
 * reply. A temporary CommandHandler copies the reply into the status field and releases a latch.
 * fetchStatus blocks on that latch on a ThreadProvider thread and removes the handler on both the
 * failed-send path and the wait path. It then reports the result through the callback.
 */
package com.draratro.songpal.app.controller.concierge;

import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.GetConciergeData;
import com.draratro.songpal.tandemfamily.message.tandem.command.RetConciergeData;
import com.draratro.songpal.tandemfamily.tandem.CommandHandler;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TandemDeviceStatusGetter implements DeviceStatusGetter {

    private static final String logTag = TandemDeviceStatusGetter.class.getSimpleName();
    private final Tandem tandem;
    /**
     * The handler writes this before latch.countDown, and it is read only after await returns
     * true, so the latch orders the write before the read. It is shared by every request made on
     * this instance.
     */
    private String status;

    TandemDeviceStatusGetter(final Tandem tandem) {
        this.tandem = tandem;
    }

    private void fetchStatus(final DeviceStatusGetter.Callback callback) {
        // The count is one: the first RetConciergeData releases the wait, and later ones only
        // overwrite status.
        final CountDownLatch latch = new CountDownLatch(1);
        final Payload getConciergeData = new GetConciergeData();
        // The buffer size is taken from the device's protocol version before sending.
        getConciergeData.setBufferSize(tandem.getCapability().protocolVersion);
        // The handler is registered before the send so that a fast reply is not missed. Tandem holds
        // it weakly, so this method keeps it until it removes it again once the request ends.
        final CommandHandler handler = new CommandHandler() {
            @Override
            public void onCommonPayload(final PayloadCommon payloadCommon) {

            }

            @Override
            public void onPayload(final Payload payload) {
                // Other payloads arriving on the same Tandem are ignored.
                if (payload instanceof RetConciergeData) {
                    final RetConciergeData retConciergeData = (RetConciergeData) payload;
                    status = retConciergeData.getData();
                    latch.countDown();
                }
            }

            @Override
            public void onConnectReq(final ConnectReq connectReq, final boolean isRep) {

            }
        };
        tandem.addCommandHandler(handler);

        try {
            tandem.sendPayload(getConciergeData);
        } catch (InterruptedException | IOException e) {
            SpLog.logException(logTag, e);
            tandem.removeCommandHandler(handler);
            callback.onUnavailable();
            return;
        }
        // Wait for the device to answer with RetConciergeData
        boolean success;
        try {
            // Returns false after 60000 ms without a reply, which becomes onUnavailable.
            success = latch.await(60000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            SpLog.logException(logTag, e);
            // An interrupt during the wait is treated like a timeout.
            success = false;
        }
        tandem.removeCommandHandler(handler);
        if (success) {
            callback.onSuccess(status);
        } else {
            callback.onUnavailable();
        }
    }

    @Override
    public void requestStatus(final DeviceStatusGetter.Callback callback) {
        ThreadProvider.execute(() -> fetchStatus(callback));
    }
}
