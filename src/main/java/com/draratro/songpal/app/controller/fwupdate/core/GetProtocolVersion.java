/*
 * Asks the device for its protocol info and returns the value through a Future, waiting up to 20
 * seconds for a reply whose info type is FIXED_VALUE. run sends the request on a ThreadProvider
 * task and then blocks on a one-count latch. onPayload receives incoming payloads, stores the
 * matching value and releases that latch.
 */
package com.draratro.songpal.app.controller.fwupdate.core;

import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.common.command.ConnectGetProtocolInfo;
import com.draratro.songpal.tandemfamily.message.common.command.ConnectRetProtocolInfo;
import com.draratro.songpal.tandemfamily.message.common.param.ProtocolInfoType;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * GetProtocolVersion
 */

public class GetProtocolVersion implements Executor<Integer> {

    private static final String TAG = GetProtocolVersion.class.getSimpleName();

    /**
     * The latch opens only once, so after the first matching reply a later run call would not
     * wait.
     */
    private CountDownLatch latch = new CountDownLatch(1);
    private Integer protocolVersion;
    private final TandemCommandSender commandSender;

    public GetProtocolVersion(final TandemCommandSender commandSender) {
        this.commandSender = commandSender;
    }

    @Override
    public void onPayload(PayloadCommon payload) {
        if (payload instanceof ConnectRetProtocolInfo) {
            final ConnectRetProtocolInfo ret = (ConnectRetProtocolInfo) payload;

            // Replies of other info types are ignored, and the waiting task stays blocked until
            // the timeout.
            if (ret.getInfoType() == ProtocolInfoType.FIXED_VALUE) {
                protocolVersion = ret.getInfoValue();
                latch.countDown();
            }
        }
    }

    /**
     * Does nothing, so a running task keeps waiting until a reply or the timeout.
     */
    @Override
    public void cancel() {
    }

    @Override
    public Future<Integer> run() {
        SpLog.debug(TAG, "run");

        return ThreadProvider.submit(new Callable<Integer>() {
            @Override
            public Integer call() throws InterruptedException {

                final ConnectGetProtocolInfo command = new ConnectGetProtocolInfo();

                // A failed send yields 0 rather than null.
                if (!commandSender.send(command)) {
                    return 0;
                }

                // The await result is not checked, so on timeout the task returns whatever
                // protocolVersion holds, which is null if no matching reply arrived.
                latch.await(20, TimeUnit.SECONDS);
                return protocolVersion;

            }
        });
    }
}
