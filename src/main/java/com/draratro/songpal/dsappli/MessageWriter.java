/*
 * Builds byte frames and writes each to the given DsSession. sendCommand and sendPayload use the
 * same layout. First come a category byte, an id byte, a four-byte length and the body, followed
 * by one checksum byte: the low byte of the unsigned sum of everything before it. That block goes
 * through Escape and is wrapped between a 0x3e start byte and a 0x3c stop byte. sendSequence
 * instead writes one of two fixed frames unchanged. Both framing methods share a single SumCalc,
 * so each resets it before summing.
 */
package com.draratro.songpal.dsappli;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.tandem.Payload;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MessageWriter {
    
    private static final String logTag = MessageWriter.class.getSimpleName();
    
    /**
     * Fixed frames written as they are, without passing through SumCalc or Escape.
     */
    private static final byte[] sequenceZeroFrame = {0x3e,0x01,0x00,0x00,0x00,0x00,0x00,0x01,0x3c};
    private static final byte[] sequenceOneFrame = {0x3e,0x01,0x01,0x00,0x00,0x00,0x00,0x02,0x3c};
    
    private final SumCalc checksum = new SumCalc();
    private final DsSession session;

    public MessageWriter(DsSession session) {
        this.session = session;
    }
    
    /**
     * Only 0 and 1 produce output; any other value is logged at debug level, and the method
     * returns without writing or throwing.
     */
    public void sendSequence(byte sequence) throws IOException {
        switch (sequence) {
            case 0:
                session.write(sequenceZeroFrame);
                break;
            case 1:
                session.write(sequenceOneFrame);
                break;
            default:
                SpLog.debug(logTag, "Unexpected sequence number: " + sequence);
        }
    }
    
    public void sendCommand(DsCommand command) throws IOException {
        ByteArrayOutputStream so = new ByteArrayOutputStream();
        // Command Category
        so.write(16);
        // Command Id
        so.write(-1);
        // Payload
        final byte[] payload = command.toStream().toByteArray();
        // The length counts the raw body bytes before escaping, so a command whose data was never
        // set gives length 0.
        final byte[] payloadLength = ByteDump.intToFourBytes(payload.length);
        so.write(payloadLength, 0, 4);
        so.write(payload, 0, payload.length);
        // Checksum
        byte[] aux = so.toByteArray();
        // SumCalc keeps adding across calls, so without this reset the sum of the previous frame
        // would carry into this checksum.
        checksum.reset();
        checksum.update(aux, 0, aux.length);
        // Only the low byte of the sum is kept; for example, category 0x10 plus id 0xff already
        // sum to 0x10F, which contributes 0x0F before the length and body bytes are added.
        so.write((byte)(checksum.getValue() & 0xff));
        // Escape
        aux = so.toByteArray();
        // aux already holds the unescaped frame, so the buffer can be emptied and reused. The
        // start and stop bytes are written outside the escaped part and are not covered by the
        // checksum.
        so.reset();
        // Start
        so.write(0x3e);
        final byte[] escaped = Escape.escape(aux);
        so.write(escaped, 0, escaped.length);
        // Stop
        so.write(0x3c);
        // Send the data
        session.write(so.toByteArray());
    }
    
    /**
     * Send a TandemPlay payload framed with the given byte after its command category.
     */
    public void sendPayload(Payload payload, byte sequence) throws IOException {
        // Same checksum, escape and delimiting steps as sendCommand, but the category comes from
        // the payload's data type and the id byte is the caller's sequence value instead of 0xff.
        ByteArrayOutputStream so = new ByteArrayOutputStream();
        // Command Category
        so.write(payload.getDataType().getCode());
        // Command Id
        so.write(sequence);        
        // Payload
        final byte[] content = payload.toBytes(); 
        final byte[] bLength = ByteDump.intToFourBytes(content.length);
        so.write(bLength, 0, 4);
        so.write(content, 0, content.length);
        // Checksum
        byte[] aux = so.toByteArray();
        checksum.reset();
        checksum.update(aux, 0, aux.length);
        so.write((byte)(checksum.getValue() & 0xff));
        // Escape
        aux = so.toByteArray();
        so.reset();
        // Start
        so.write(0x3e);
        final byte[] escaped = Escape.escape(aux);
        so.write(escaped, 0, escaped.length);
        // Stop
        so.write(0x3c);
        // Send the data
        session.write(so.toByteArray());
    }
    
}
