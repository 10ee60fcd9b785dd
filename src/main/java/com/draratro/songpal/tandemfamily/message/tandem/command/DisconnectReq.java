/*
 * Builds and accepts the DISCONNECT_REQ payload, which carries only the command code. The
 * constructor starts with an empty Req, and decode replaces it with one that ignores the bytes it
 * is given. encodeToStream asks the current Req to write the single command byte.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;

import java.io.ByteArrayOutputStream;

/**
 * The command payload of DISCONNECT_REQ.
 */
public class DisconnectReq extends Payload{

    private Req request;

    /**
     * Constructor.
     */
    public DisconnectReq(){
        super(Command.DISCONNECT_REQ.getCode());
        this.request = new Req();
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        try {
            return request.serialize();
        } catch (NullPointerException e) {
            //error when serializing
            return null;
        }
    }

    @Override
    public void decode(byte[] data) {
        this.request = new Req(data);
    }

    public class Req {
        Req(byte[] data){}
        Req(){}
        ByteArrayOutputStream serialize() {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(commandCode);
            return data;
        }
    }
}
