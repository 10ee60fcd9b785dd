/*
 * Builds and parses a search request: the command code, a one-byte search mode, a two-byte keyword
 * length with the high byte first, then the keyword bytes. encodeToStream narrows the mode to 0, 1
 * or 127, while decode also maps a received 2 to 2.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

public class AppSrchReq extends Payload {
    /**
     * 127 is the value both directions use for a mode they do not recognise.
     */
    private int searchMode = 127;
    private String keyword = "";

    public AppSrchReq() {
        super(Command.APP_SRCH_REQ.getCode());
    }

    @Override // com.draratro.songpal.tandemfamily.message.tandem.Payload
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(this.commandCode);
        int mode = this.searchMode;
        if (mode == 0) {
            stream.write(0);
        } else if (mode != 1) {
            stream.write(127);
        } else {
            stream.write(1);
        }
        // The keyword is converted with the platform default charset, so the length counts bytes,
        // not characters; a 5-byte keyword gives 0x00 then 0x05.
        stream.write((byte) ((this.keyword.getBytes().length & 65280) >> 8));
        stream.write((byte) (this.keyword.getBytes().length & 255));
        byte[] keywordBytes = this.keyword.getBytes();
        ByteArrayOutputStream keywordStream = new ByteArrayOutputStream();
        for (byte b : keywordBytes) {
            keywordStream.write(b);
        }
        stream.write(keywordStream.toByteArray(), 0, keywordStream.size());
        return stream;
    }

    @Override // com.draratro.songpal.tandemfamily.message.tandem.Payload
    public void decode(byte[] bytes) {
        byte b = bytes[1];
        if (b == 0) {
            this.searchMode = 0;
        } else if (b == 1) {
            this.searchMode = 1;
        } else if (b != 2) {
            this.searchMode = 127;
        } else {
            this.searchMode = 2;
        }
        int keywordLength = ByteDump.toUnsignedInt16(bytes[2], bytes[3]);
        // If the length points past the end of the array, ByteArrayOutputStream.write throws
        // IndexOutOfBoundsException and the keyword falls back to an empty string instead of
        // failing the decode.
        try {
            ByteArrayOutputStream keywordStream = new ByteArrayOutputStream();
            keywordStream.write(bytes, 4, keywordLength);
            this.keyword = keywordStream.toString();
        } catch (IndexOutOfBoundsException e) {
            this.keyword = "";
        }
    }
}
