/*
 * Callback interface for delivering received messages: common payloads, protocol payloads, and
 * connect requests with a boolean flag.
 */
package com.draratro.songpal.tandemfamily.tandem;

import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectReq;

public interface CommandHandler {

    public abstract void onCommonPayload(PayloadCommon payloadCommon);
    public abstract void onPayload(Payload payload);

    public abstract void onConnectReq(ConnectReq req, boolean isRep);

}
