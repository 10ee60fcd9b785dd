package com.draratro.songpal.app.controller.fwupdate.core;

import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;

import java.util.concurrent.Future;

/**
 * One request-reply exchange with the source device. Incoming payloads go to onPayload, and run
 * sends the request and waits for the reply.
 */
public interface Executor<V> {
    /**
     * Receives a payload from the source device.
     *
     * @param payloadCommon the parsed PayloadCommon from source device.
     */
    void onPayload(PayloadCommon payloadCommon);

    /**
     * Cancel to listen from Source device.
     */
    void cancel();

    /**
     * Sends the command to the source device and waits for its result.
     *
     * @return future of the result.
     */
    Future<V> run();
}
