/*
 * Builds outgoing frames in the layout MessageParser reads and writes them to a Session.
 * sendMessage writes type, sequence, four length bytes and payload, and appends an 8-bit checksum.
 * It then escapes that block and wraps it in start and end bytes, splitting the result into chunks
 * when it exceeds the session's frame size. ACKs for sequence 0 and 1 go out as prebuilt frames.
 */
package com.draratro.songpal.tandemfamily.message;

import com.draratro.songpal.tandemfamily.Session;
import com.draratro.songpal.tandemfamily.message.util.ByteUtil;
import com.draratro.songpal.tandemfamily.message.util.Escape;
import com.draratro.songpal.tandemfamily.message.util.SumCalc;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Helper class for constructing/sending messages
 *
 */
public class MessageWriter {
    private static final String tag = MessageWriter.class.getSimpleName();

    private final SumCalc sumCalc = new SumCalc();
    private final Session session;
    /**
     * Read once at construction, so later changes to the session's frame size are not seen by this
     * writer.
     */
    private final int maxFrameLength;

    /**
     * Complete frame with delimiters, type, sequence, zero length and a hardcoded checksum byte (1
     * here, 2 for sequence 1); it is written as is, without escaping.
     */
    private static final byte[] ackSeq0Frame = new byte[] {
            0x3e, DataType.ACK.getCode(), 0, 0, 0, 0, 0, 1, 0x3c
    };

    private static final byte[] ackSeq1Frame = new byte[] {
            0x3e, DataType.ACK.getCode(), 1, 0, 0, 0, 0, 2 , 0x3c
    };

    public MessageWriter(final Session session) {
        this.session = session;
        maxFrameLength = session.getFrameSize();
    }

    protected Session getSession() {
        return session;
    }

    public void sendAck(byte sequence) throws IOException {
        // Only sequence numbers 0 and 1 have prebuilt frames; any other value is logged and no ACK
        // is sent.
        switch (sequence) {
            case 0:
                getSession().write(ackSeq0Frame);
                break;
            case 1:
                getSession().write(ackSeq1Frame);
                break;
            default:
                SpLog.warn(tag, "Unexpected sequence number: " + sequence);
        }
    }

    /**
     * Send a message frame.
     * @param dataType The Data Type code
     * @param payload The payload bytes
     * @param sequence The sequence number
     * @throws IOException if writing to the session fails
     */
    public void sendMessage(final byte dataType, final byte[] payload, final byte sequence) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        bytes.write(dataType);
        bytes.write(sequence);

        // data length
        bytes.write(ByteDump.intToFourBytes(payload.length), 0, 4);

        // data
        bytes.write(payload, 0, payload.length);

        final byte[] dataToSum = bytes.toByteArray();
        // calculate check sum, append it to data
        sumCalc.reset();
        // The checksum covers header and payload before escaping, matching the parser, which
        // checks it after unescaping.
        sumCalc.update(dataToSum, 0, dataToSum.length);
        bytes.write((byte) (sumCalc.getValue() & 0xff));

        // escape whole data
        final byte[] unescapedFrame = bytes.toByteArray();

        bytes.reset();

        bytes.write(getStartByte());
        // escape
        byte[] escaped = escape(unescapedFrame);
        bytes.write(escaped, 0, escaped.length);
        bytes.write(getEndByte());


        final byte[] frame = bytes.toByteArray();
        // Chunks are plain cuts of the finished frame; the parser keeps its frame state across
        // writes, so it can reassemble them.
        if (frame.length > maxFrameLength) {
            // frame length exceeds maximum. Try to split this into plural chunks
            for (final byte[] chunk : ByteUtil.splitIntoChunks(frame, maxFrameLength)) {
                session.write(chunk);
            }
        } else {
            session.write(bytes.toByteArray());
        }
    }

    /**
     * Overridable delimiters; a subclass that changes them needs a parser constructed with the
     * same bytes.
     */
    protected byte getStartByte() {
        return 0x3e;
    }

    protected byte getEndByte() {
        return 0x3c;
    }

    protected byte[] escape(final byte[] originalBytes) {
        return Escape.escape(originalBytes);
    }
}
