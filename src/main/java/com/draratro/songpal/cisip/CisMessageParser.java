/*
 * Turns the byte stream read from a CIS-IP socket into commands and gives each one to a
 * CommandHandler as either a response or a status. Bytes arrive through the OutputStream write
 * methods. processData joins them with any leftover partial frame and then walks them by first
 * byte: single-byte ACK and NACK, length-prefixed DATA frames cut out by parseCommandFrame, or
 * unknown bytes that end the walk. setExpectedCommand records the frame of the request just sent,
 * and the first ACK, NACK or frame that Payload.isResponseFor matches against it clears it and
 * goes out as the response. The expected request is guarded by lock, and handler calls happen
 * outside it.
 */
package com.draratro.songpal.cisip;

import com.draratro.songpal.cisip.command.CisCommand;
import com.draratro.songpal.cisip.data.Payload;
import com.draratro.songpal.util.SpLog;

import java.io.OutputStream;

/**
 * A class that parse binary data into message object and dispatch to the appropriate consumer.
 */
class CisMessageParser extends OutputStream {

    /**
     * How a frame is classified by its first byte, as decided in toReceiveType.
     */
    private enum ReceiveType {
        ACK, NACK, DATA, UNKNOWN
    }

    private static final String TAG = CisMessageParser.class.getSimpleName();
    private static final char[] HEX_CHARS = new char[]{
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    // **********************
    // * Classes
    // **********************
    interface CommandHandler {

        /**
         * @param command A command other than response command.
         */
        void onStatusCommand(CisCommand command);

        /**
         * @param command A command that is a response for a request.
         */
        void onResponseCommand(CisCommand command);
    }

    // **********************
    // * Internal Fields
    // **********************
    private final Object lock = new Object();
    /**
     * Frame bytes of the request awaiting its reply, or null when nothing is expected. It is read
     * and written only under lock, because setExpectedCommand runs on the sender's thread while
     * matching runs on the reading side.
     */
    private byte[] pendingRequest = null;
    private CommandHandler handler;
    /**
     * Tail of a frame cut off at the end of the last write. It is placed in front of the next
     * write's bytes in processData and is touched only on the write path, not under lock.
     */
    private byte[] pendingData;

    // **********************
    // * Constructor & Public
    // **********************

    CisMessageParser(CommandHandler handler) {
        this.handler = handler;
    }

    /**
     * Builds the frame bytes before taking lock, then replaces any earlier expected request.
     */
    void setExpectedCommand(CisCommand command) {
        byte[] request = command.getCommandStream().toByteArray();
        synchronized (lock) {
            pendingRequest = request;
        }
    }

    // **********************
    // * Stream related API
    // **********************

    @Override
    public void write(int oneByte) {
        // Each call is a full processData pass, so a lone DATA type byte is held as pending data
        // until more bytes arrive.
        write(new byte[]{(byte) oneByte}, 0, 1);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) {

        if (buffer == null) {
            throw new NullPointerException("byte array is null");
        }
        int bufferLen = buffer.length;
        if (offset < -1 || count < -1 || bufferLen < offset + count) {
            throw new IndexOutOfBoundsException("array length, offset, length mismatch");
        }
        // A whole-array write is parsed as is. A slice is first copied out so that processData
        // sees only the counted bytes.
        if (offset == 0 && count == buffer.length) {
            processData(buffer);
        } else {
            byte[] bytes = new byte[count];
            System.arraycopy(buffer, offset, bytes, 0, count);
            processData(bytes);
        }
    }


    /**
     * Called when bytes[offset] is the DATA byte. It returns the offset just past what it
     * consumed, which is bytes.length whenever the rest is held over or dropped.
     */
    private int parseCommandFrame(final byte[] bytes, int offset) {
        int nextOffset;
        // Only the type byte is present, so no length is known yet. Keep just that byte, which is
        // 0x02 here, as pending data.
        if (offset + 1 >= bytes.length) {
            logPacket("Client <- Server: ", bytes, offset, bytes.length - offset, " (Deficient DATA)");
            byte[] array = new byte[1];
            array[0] = 0x02;
            pendingData = array;
            nextOffset = bytes.length;
        } else {
            // The whole frame length is the second byte plus 3. For example, a length byte of 0x04
            // means a 7-byte frame starting at offset.
            int dataLen = (bytes[offset + 1] & 0xFF) + 3;
            // A frame shorter than the minimum payload length of 5 bytes is invalid.
            if (dataLen < 5) {
                SpLog.error(TAG, "onCommandDataReceive: dataLen < MIN_DATA_LEN");
                logPacket("Client <- Server: ", bytes, offset, bytes.length - offset, " (BAD PACKET!!)");
                // The rest of the buffer is discarded, not kept as pending data.
                nextOffset = bytes.length;
            } else if (dataLen > bytes.length - offset) {
                logPacket("Client <- Server: ", bytes, offset, bytes.length - offset, " (Deficient DATA)");
                // The frame runs past this buffer, so the partial frame is copied out for the next
                // write to complete.
                byte[] array = new byte[bytes.length - offset];
                System.arraycopy(bytes, offset, array, 0, array.length);
                pendingData = array;
                nextOffset = bytes.length;
            } else {
                logPacket("Client <- Server: ", bytes, offset, dataLen, " (DATA)");
                byte[] command = new byte[dataLen];
                System.arraycopy(bytes, offset, command, 0, command.length);

                // A frame that matches the expected request consumes it. Every other frame,
                // including a repeat of the reply, goes out as status. The dispatch runs outside
                // lock, as for ACK and NACK.
                boolean expected = false;
                synchronized (lock) {
                    if (pendingRequest != null && matchesExpected(pendingRequest, command)) {
                        pendingRequest = null;
                        expected = true;
                    }
                }
                if (expected) {
                    SpLog.debug(TAG, "onCommandReceive: Received expected response!!");
                    dispatchResponse(command);
                } else {
                    SpLog.debug(TAG, "onCommandReceive: Received status!!");
                    dispatchStatus(command);
                }

                // More frames may follow in the same buffer, and processData continues from here.
                nextOffset = offset + command.length;
            }
        }
        return nextOffset;
    }

    /**
     * 0xFD marks ACK, 0xFE marks NACK and 0x02 starts a length-prefixed data frame. Any other byte
     * is UNKNOWN, which stops parsing.
     */
    private ReceiveType toReceiveType(byte type) {
        if (type == (byte) 0xFD) {
            return ReceiveType.ACK;
        } else if (type == (byte) 0xFE) {
            return ReceiveType.NACK;
        } else if (type == 0x02) {
            return ReceiveType.DATA;
        } else {
            return ReceiveType.UNKNOWN;
        }
    }

    /**
     * Writes two hex digits per byte, high nibble first, each followed by the separator. For
     * example, bytes 0x0A 0xFF with a space give "0A FF".
     */
    private static String toHexString(byte[] bytes, int offset, int len, char[] separator) {

        int separatorLength = (separator != null) ? separator.length : 0;

        // Room for a separator after every byte; the trailing one is cut off below.
        char[] chars = new char[(separatorLength + 2) * len];
        for (int target = 0, frame = offset, end = offset + len; frame < end; frame++) {
            int elm = bytes[frame] & 0xFF;
            chars[target++] = HEX_CHARS[elm >>> 4];
            chars[target++] = HEX_CHARS[elm & 0x0F];
            System.arraycopy(separator, 0, chars, target, separatorLength);
            target += separatorLength;
        }

        // The length keeps only the separators between bytes. Three bytes with a one-char
        // separator give 2*3 + 1*2 = 8 chars, dropping the trailing space.
        return new String(chars, 0, 2 * len + separatorLength * (len - 1));
    }

    /**
     * Logs a space-separated hex dump of len bytes from offset, wrapped in the optional prefix and
     * suffix, at debug level.
     */
    private static void logPacket(String first, byte[] bytes, int offset, int len, String last) {
        StringBuilder builder = new StringBuilder(1024);
        if (first != null) {
            builder.append(first);
        }
        builder.append(toHexString(bytes, offset, len, " ".toCharArray()));
        if (last != null) {
            builder.append(last);
        }
        SpLog.debug(TAG, builder.toString());
    }


    /**
     * Builds a Payload from the frame and hands on its command as status. A frame for which
     * getCommand returns null is not passed on.
     */
    private void dispatchStatus(byte[] commandFrame) {
        Payload payload = new Payload();
        payload.setData(commandFrame);
        CisCommand cisCommand = payload.getCommand();
        if (handler != null && cisCommand != null) {
            handler.onStatusCommand(cisCommand);
        }
    }

    private boolean matchPayloads(final Payload expected, final Payload targetPayload) {
        return Payload.isResponseFor(expected, targetPayload);
    }

    /**
     * Both frames are wrapped as Payloads so that Payload.isResponseFor decides the match. For ACK
     * and NACK the actual frame is the single byte.
     */
    private boolean matchesExpected(byte[] expectedFrame, byte[] actualFrame) {
            Payload expectedPayload = new Payload();
            expectedPayload.setData(expectedFrame);
        Payload responsePayload = new Payload();
            responsePayload.setData(actualFrame);
        return matchPayloads(expectedPayload, responsePayload);
    }


    /**
     * Unlike dispatchStatus, the handler is called even when getCommand returns null.
     */
    private void dispatchResponse(byte[] responseFrame) {
        Payload payload = new Payload();
        payload.setData(responseFrame);
        CisCommand cisCommand = payload.getCommand();
        if (handler != null) {
            handler.onResponseCommand(cisCommand);
        }
    }

    /**
     * Null or empty input is ignored and leaves any pending data in place.
     */
    private void processData(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            SpLog.warn(TAG, "onDataReceive: bytes == null or bytes.length == 0");
            return;
        }

        // Leftover bytes from the previous write go first, so a frame split across reads is parsed
        // whole. Pending data is cleared here and set again only if the combined bytes still end
        // mid-frame.
        if (pendingData != null) {
            byte[] dataStream = new byte[pendingData.length + bytes.length];
            System.arraycopy(pendingData, 0, dataStream, 0, pendingData.length);
            System.arraycopy(bytes, 0, dataStream, pendingData.length, bytes.length);
            pendingData = null;
            bytes = dataStream;
        }

        int nextOffset = 0;
        int bytesLen = bytes.length;
        // Each pass consumes one ACK or NACK byte or one data frame. parseCommandFrame returns
        // bytes.length when it stops early, which ends the loop.
        while (nextOffset < bytesLen) {
            ReceiveType type = toReceiveType(bytes[nextOffset]);

            if (type == ReceiveType.ACK || type == ReceiveType.NACK) {
                logPacket("Client <- Server: ", bytes, nextOffset, 1, (type == ReceiveType.ACK) ? " (ACK)" : " (NACK)");

                // The single byte is copied out so it can be matched and dispatched like a
                // one-byte frame.
                byte[] command = new byte[1];
                System.arraycopy(bytes, nextOffset, command, 0, 1);

                boolean expected = false;
                synchronized (lock) {
                    if (pendingRequest == null ) {
                        SpLog.debug(TAG, "onCommandReceive: mRequest == null || !mRequest.hasSent()");
                    } else if (!matchesExpected(pendingRequest, command)) {
                        SpLog.debug(TAG, "onCommandReceive: Received unexpected ACK or NACK.");
                    } else {
                        SpLog.debug(TAG, "onCommandReceive: Received expected ACK or NACK.");
                        // Clear current request and prepare for next.
                        pendingRequest = null;
                        expected = true;
                    }
                }
                // The offset advances before dispatch. As for data frames, this dispatch runs
                // outside lock.
                nextOffset +=1;
                // An ACK or NACK that does not match the expected request, or arrives with none
                // pending, is only logged and is not sent as status.
                if (expected) {
                    dispatchResponse(command);
                }
            } else if (type == ReceiveType.DATA) {
                nextOffset = parseCommandFrame(bytes, nextOffset);
            } else {
                // An unknown type byte drops the rest of this buffer without keeping pending data,
                // so the next write starts from a new frame.
                logPacket("Client <- Server: ", bytes, nextOffset, bytesLen - nextOffset, " (UNKNOWN)");
                return;
            }
        }
    }

}
