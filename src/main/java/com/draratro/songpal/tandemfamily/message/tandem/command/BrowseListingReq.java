/*
 * Requests a slice of a browse listing. After the command code it carries a 16-bit start index and
 * a 16-bit count, each high byte first, and decode reads them back from the same offsets.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

public class BrowseListingReq extends Payload {
    private int count = 0;
    private int startIndex = 0;

    public BrowseListingReq() {
        super(Command.BROWSE_LISTING_REQ.getCode());
    }

    @Override // com.draratro.songpal.tandemfamily.message.tandem.Payload
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(this.commandCode);
        // A startIndex of 300 and a count of 20 encode as 0x01, 0x2C, 0x00, 0x14; values above
        // 65535 keep only their low 16 bits.
        stream.write((byte) ((this.startIndex & 65280) >> 8));
        stream.write((byte) (this.startIndex & 255));
        stream.write((byte) ((this.count & 65280) >> 8));
        stream.write((byte) (this.count & 255));
        return stream;
    }

    @Override // com.draratro.songpal.tandemfamily.message.tandem.Payload
    public void decode(byte[] bytes) {
        // The array needs at least five bytes.
        this.startIndex = ByteDump.toUnsignedInt16(bytes[1], bytes[2]);
        this.count = ByteDump.toUnsignedInt16(bytes[3], bytes[4]);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setStartIndex(int index) {
        this.startIndex = index;
    }
}
