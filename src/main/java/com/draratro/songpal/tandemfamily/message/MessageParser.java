/*
 * Reassembles framed messages from a raw byte stream that arrives in arbitrary pieces. Bytes
 * between a start byte and an end byte are buffered, then the frame is unescaped and checked for
 * minimum length, checksum and declared payload length before a subclass receives it. Being an
 * OutputStream lets the transport write received bytes straight in, and inFrame plus buffer carry
 * a partial frame across write calls. Problems go to a weakly held ViolationHandler instead of
 * being thrown; subclasses implement the two receive callbacks.
 */
package com.draratro.songpal.tandemfamily.message;

import com.draratro.songpal.tandemfamily.EntryPointCoreInterface;
import com.draratro.songpal.tandemfamily.ViolationHandler;
import com.draratro.songpal.tandemfamily.message.util.Escape;
import com.draratro.songpal.tandemfamily.message.util.SumCalc;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * Byte stream parser
 *
 */
public abstract class MessageParser extends OutputStream {
    private static final String tag = MessageParser.class.getSimpleName();

    private final byte startByte;

    private final byte endByte;

    private final SumCalc sumCalc = new SumCalc();

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    /**
     * True from a start byte until the matching end byte, even when they arrive in separate write
     * calls.
     */
    private boolean inFrame = false;

    /**
     * Held weakly so the parser does not keep the handler alive; every report re-fetches it and
     * skips reporting once it is gone.
     */
    private final WeakReference<ViolationHandler> violationHandler;
    private WeakReference<EntryPointCoreInterface> entryPointCore;

    protected MessageParser(final ViolationHandler violationHandler) {
        // Default delimiters are 0x3e for start and 0x3c for end, the same bytes MessageWriter
        // frames with.
        this((byte) 0x3e, (byte) 0x3c, violationHandler);
    }

    protected MessageParser(final byte startByte, final byte endByte, final ViolationHandler violationHandler) {
        this.startByte = startByte;
        this.endByte = endByte;
        this.violationHandler = new WeakReference<>(violationHandler);
    }

    @Override
    public final void write(final int b) {
        // Single-byte writes go through the array path so all framing state is handled in one
        // place.
        final byte[] single = new byte[]{(byte) b};
        write(single, 0, 1);
    }

    @Override
    public final void write(final byte[] bytes, final int offset, final int length) {
        if (offset < -1 || length < -1 || (bytes.length < offset + length)) {
            throw new IndexOutOfBoundsException("array length, offset, length mismatch");
        }
        int index = 0;
        // Outside a frame, everything before the first start byte is discarded; with no start byte
        // the whole chunk is dropped.
        if (!inFrame) {
            final int start = indexOfStartByte(bytes, offset, length);
            if (start == -1) { return; }
            inFrame = true;
            // index counts consumed bytes relative to offset and now points just past the start
            // byte; e.g. offset 0 with the start byte at 3 gives index 4.
            index = start + 1 - offset;
        }
        for (int i = offset + index; i < offset + length; ++i) {
            byte b = bytes[i];
            index += 1;
            // Any other byte, including another start byte, is buffered as frame data; only the
            // end byte closes the frame.
            if (b == endByte) {
                // end of frame reached.
                processFrame();
                // Reset only after processFrame has read the buffer, so the next frame starts
                // empty.
                buffer.reset();
                inFrame = false;
                break;
            }
            buffer.write(b);
        }
        // If the end byte came before the chunk ended, the rest may hold more frames and is parsed
        // recursively; e.g. length 10 with the end byte at relative position 4 leaves index 5 and
        // recurses on offset+5 with length 5.
        if (index != length) {
            write(bytes, offset + index, length - index);
        }
    }

    private void processFrame() {
        final byte[] bytes;
        try {
            // An IndexOutOfBoundsException from unescape is reported as an unexpected message and
            // the frame is dropped.
            bytes = unescape(buffer.toByteArray());
        } catch (IndexOutOfBoundsException e) {
            SpLog.logException(tag, "failed to unescape message", e);
            final ViolationHandler violationHandler = this.violationHandler.get();
            if (violationHandler != null) {
                violationHandler.onUnexpectedMessage(e.getLocalizedMessage());
            }
            return;
        }
        // Unescaped layout is type(1), sequence(1), length(4), payload, checksum(1), so 7 bytes is
        // the smallest frame, one with an empty payload.
        if (bytes.length < 7) {
            SpLog.warn(tag, "Frame too short: " + bytes.length + " bytes. Ignore this.");
            final ViolationHandler violationHandler = this.violationHandler.get();
            if (violationHandler != null) {
                violationHandler.onUnexpectedMessage("Frame too short: length = " + bytes.length);
            }
            return;
        }
        sumCalc.reset();
        // The checksum covers every byte except the last and keeps only the low 8 bits of
        // SumCalc's value.
        sumCalc.update(bytes, 0, bytes.length - 1);
        final byte csum = (byte) (sumCalc.getValue() & 0xff);
        // On a mismatch the error is reported and the frame goes no further.
        if (bytes[bytes.length - 1] != csum) {
            SpLog.warn(tag, "CRC failed. This frame seems to has error. Ignore this.");
            final ViolationHandler violationHandler = this.violationHandler.get();
            if (violationHandler != null) {
                violationHandler.onChecksumError("CheckSum = " + Integer.toHexString(bytes[bytes.length - 1])
                        + ", Sum Calc = " + Integer.toHexString(csum));
            }
        } else {
            final DataType dataType = DataType.fromCode(bytes[0]);
            final byte sequenceNumber = bytes[1];
            // Big-endian 32-bit length from bytes 2 to 5; the masks undo sign extension of each
            // byte, so 00 00 01 02 gives 258, while a first byte of 0x80 or more gives a negative
            // value.
            final int payloadLength = ((bytes[2] << 24) & 0xff000000) |
                    ((bytes[3] << 16) & 0x00ff0000) |
                    ((bytes[4] << 8) & 0x0000ff00) |
                    (bytes[5] & 0x000000ff);
            // A negative length is reported through onChecksumError and the frame is dropped
            // whether or not a handler exists.
            if (payloadLength < 0) {
                SpLog.warn(tag,"WARNING: Received payload length minus!!!!");
                SpLog.warn(tag,"WARNING: Ignoring this message!!!!");
                final ViolationHandler violationHandler = this.violationHandler.get();
                if (violationHandler != null) {
                    violationHandler.onChecksumError("Minus: Payload Len(in DataFrame) = " + payloadLength);
                    return;
                }
                return;
            }
            // Frame size minus the 7 fixed bytes is the real payload size. A declared length
            // larger than that drops the frame; a smaller one is reported but processing
            // continues, copying only the declared bytes and ignoring the rest.
            if (payloadLength != bytes.length - 7) {
                final ViolationHandler violationHandler = this.violationHandler.get();
                final int actualPayloadLength = bytes.length - 7;
                if (violationHandler != null) {
                    if (payloadLength > actualPayloadLength) {
                        violationHandler.onChecksumError("Too Short: Payload Len(in DataFrame) = " + payloadLength + ", actual = " + actualPayloadLength);
                    } else {
                        violationHandler.onChecksumError("Too Long: Payload Len(in DataFrame) = " + payloadLength + ", actual = " + actualPayloadLength);
                    }
                }
                if (payloadLength > actualPayloadLength) {
                    SpLog.warn(tag, "Payload length exceeds frame data. Ignore this.");
                    return;
                }
            }
            // A data frame without payload has no command byte to parse; an ACK goes on as usual.
            if (payloadLength == 0 && dataType != DataType.ACK) {
                onEmptyFrameReceived(dataType, sequenceNumber);
                return;
            }
            // The payload starts after the 6 header bytes; an ACK with zero length gets an empty
            // array here.
            final byte[] payload = new byte[payloadLength];
            System.arraycopy(bytes, 6, payload, 0, payloadLength);
            onPayloadReceived(dataType, sequenceNumber, payload);
        }
    }

    /**
     * Unescape bytes
     * @param originalBytes the original escaped bytes
     * @return the original unescaped bytes
     */
    protected byte[] unescape(byte[] originalBytes) {
        return Escape.unescape(originalBytes);
    }

    /**
     * Returns an absolute array index, not one relative to start, or -1 when the start byte is
     * absent.
     */
    private int indexOfStartByte(final byte[] data, final int start, final int length) {
        for (int i = start; i < start + length; ++i) {
            if (data[i] == startByte) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null if setEntryPoint was never called or the referent has since been collected.
     */
    protected final EntryPointCoreInterface getEntryPoint() {
        if (entryPointCore == null) {
            return null;
        }
        return entryPointCore.get();
    }

    /**
     * Called for a frame that passes every check and has a non-empty payload, or for any ACK.
     */
    protected abstract void onPayloadReceived(final DataType dataType, final byte sequenceNumber, final byte[] payload);

    /**
     * Called for a non-ACK frame whose declared payload length is zero.
     */
    protected abstract void onEmptyFrameReceived(final DataType dataType, final byte sequenceNumber);

    public final void setEntryPoint(final EntryPointCoreInterface entryPoint) {
        this.entryPointCore = new WeakReference<EntryPointCoreInterface>(entryPoint);
    }
}
