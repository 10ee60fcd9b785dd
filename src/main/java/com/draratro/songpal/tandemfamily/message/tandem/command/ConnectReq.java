/*
 * Builds and parses a connection request whose layout depends on the buffer size carried in bytes
 * 1 and 2. At 20480 or more, each source entry gains a number byte, and the message adds three
 * flag bytes and a length-prefixed text. At 20528 or more, decode also reads a group mode after
 * the text. decode sets the buffer size first because every later offset depends on it.
 * encodeToStream applies the 20480 threshold the same way but writes no group mode.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.ModelInfo;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceInfo;
import com.draratro.songpal.tandemfamily.message.tandem.param.sound.GroupMode;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.Utf8;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ConnectReq extends Payload {
    private static final String TAG = "ConnectReq";
    byte flags1;
    byte flags2;
    byte flags3;
    GroupMode groupMode;
    ModelInfo modelInfo;
    String text;
    List<SourceInfo> sources = new ArrayList();

    public ConnectReq() {
        super(Command.CONNECT_REQ.getCode());
        this.modelInfo = ModelInfo.UNKNOWN;
        this.flags1 = (byte) 0;
        this.flags2 = (byte) 0;
        this.flags3 = (byte) 0;
        this.text = "";
        this.groupMode = GroupMode.SINGLE;
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        output.write(this.commandCode);
        // The buffer size goes out big-endian: >>> 8 gives the high byte, and write keeps the low
        // 8 bits of each value.
        output.write(getBufferSize() >>> 8);
        output.write(getBufferSize());
        output.write(this.modelInfo.getCode());
        output.write(this.sources.size());
        for (SourceInfo s : this.sources) {
            output.write(s.sourceId.byteCode());
            if (getBufferSize() >= 20480) {
                output.write(s.sourceNumber);
            }
        }
        if (getBufferSize() >= 20480) {
            output.write(this.flags1);
            output.write(this.flags2);
            output.write(this.flags3);
            // A null text is sent as a zero length with no text bytes after it.
            if (this.text == null) {
                output.write(0);
            } else {
                byte[] encoded = Utf8.encode(this.text);
                output.write(encoded.length);
                try {
                    output.write(encoded);
                } catch (IOException e) {
                }
            }
        }
        return output;
    }

    @Override
    public void decode(byte[] msg) {
        // Reads a big-endian 16-bit value; the masks undo sign extension, so bytes 0x50 and 0x00
        // give 20480.
        setBufferSize((msg[2] & 255) | ((msg[1] << 8) & 65280));
        this.modelInfo = ModelInfo.fromCode(msg[3]);
        int total = msg[4] & 255;
        // Source entries begin at byte 5 and take two bytes each (id, number) from size 20480 up,
        // otherwise one byte.
        int offset = getBufferSize() >= 20480 ? 2 : 1;
        int idx = 0;
        for (int i = 0; i < total; i++) {
            SourceId id = SourceId.fromByteCode(msg[idx + 5]);
            // NO_USE entries are dropped, but idx still advances so the bytes after the list stay
            // aligned.
            if (id != SourceId.NO_USE) {
                SourceInfo info = new SourceInfo();
                info.sourceId = id;
                if (getBufferSize() >= 20480) {
                    info.sourceNumber = msg[idx + 6];
                }
                this.sources.add(info);
            }
            idx += offset;
        }
        this.flags1 = (byte) 0;
        this.flags2 = (byte) 0;
        this.flags3 = (byte) 0;
        this.text = "";
        if (getBufferSize() >= 20480) {
            // With size 20480 and one source, idx is 2, so the flags sit at bytes 7 to 9, the text
            // length at byte 10 and the text from byte 11.
            this.flags1 = msg[5 + idx];
            this.flags2 = msg[6 + idx];
            this.flags3 = msg[7 + idx];
            int textLengthIndex = idx + 8;
            int length = ByteDump.toUnsignedInt(msg[textLengthIndex]);
            if (length <= 0) {
                this.text = "";
            } else {
                try {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    os.write(msg, textLengthIndex + 1, length);
                    this.text = Utf8.decode(os.toByteArray());
                } catch (IndexOutOfBoundsException | NullPointerException e) {
                    // A length that runs past the array ends in an empty text rather than an
                    // exception.
                    this.text = "";
                }
            }
            // Skip the length byte and the text itself
            idx = textLengthIndex + 1 + length;
        }
        // This branch runs only when the one above also ran, so idx already points just past the
        // text.
        if (getBufferSize() >= 20528) {
            try {
                this.groupMode = GroupMode.fromValue(msg[idx]);
            } catch (IndexOutOfBoundsException e) {
                // When the message is too short to hold the group mode, the failure is logged and
                // groupMode keeps its prior value, which is SINGLE for a new object.
                SpLog.info(TAG, "Cannot parse group mode", e);
            }
        }
    }

    public byte getFlags3() {
        return this.flags3;
    }

    public byte getFlags1() {
        return this.flags1;
    }

    public GroupMode getGroupMode() {
        return this.groupMode;
    }

    /**
     * Returns the live list, so changes made by the caller show up in this request.
     */
    public List<SourceInfo> getSources() {
        return this.sources;
    }

    public ModelInfo getModelInfo() {
        return this.modelInfo;
    }

    public byte getFlags2() {
        return this.flags2;
    }

    public String getText() {
        return this.text;
    }
}
