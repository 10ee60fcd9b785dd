/*
 * USB_TRACK_CHANGE tandem payload with no body: encoding writes only the command code and decode
 * ignores its input, so the message means something only by arriving.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;

import java.io.ByteArrayOutputStream;

public class UsbTrackChange extends Payload {

    public UsbTrackChange(){
        super(Command.USB_TRACK_CHANGE.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(commandCode);
        return byteArrayOutputStream;
    }

    @Override
    public void decode(byte[] arg) {

    }
}
