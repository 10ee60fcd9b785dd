/*
 * Rebuilds frames from the raw bytes the session's reader thread writes into it and dispatches
 * each valid frame to a weakly held CommandHandler. write collects the bytes between a '>' and the
 * next '<', even across calls. processFrame then unescapes them, checks the length and trailing
 * checksum, classifies the frame with FrameType and extracts the payload. DSAPPLI payloads become
 * DsCommands, tandem data becomes a Payload chosen by its first byte, and ACK frames report only
 * their sequence byte. State is not synchronized, so writes must come from one thread at a time.
 */
package com.draratro.songpal.dsappli;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.command.DsPayload;
import com.draratro.songpal.dsappli.tandem.Command;
import com.draratro.songpal.dsappli.tandem.Payload;
import com.draratro.songpal.dsappli.tandem.UnknownCommand;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class MessageParser extends OutputStream {
	
	private static final String logTag = MessageParser.class.getSimpleName();
	
	/**
	 * Reset before each frame, so it sums only the current frame.
	 */
	private final SumCalc checksum = new SumCalc();
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	/**
	 * True after a '>' is seen and before its '<'; during that time buffer holds the frame bytes
	 * seen so far.
	 */
	private boolean inFrame = false;
	/**
	 * Weak, so the parser does not keep its handler alive. Frames that arrive after the handler is
	 * collected are parsed and then dropped.
	 */
	private final WeakReference<CommandHandler> handlerRef;
	
	public MessageParser(CommandHandler handler) {
		this.handlerRef = new WeakReference<CommandHandler>(handler);
	}
	
	// Finds the frame start marker '>'.
	private int indexOfFrameEnd(byte[] data, int off, int len) {
		for (int i = off; i < off + len; i++) {
			if (data[i] == 62) {
				return i;
			}
		}
		return -1;
	}
	
	private void processFrame() {
		byte[] unescaped;
		try {
			// unescape throws when an escape byte ends the frame; the exception is caught here and
			// the frame is dropped.
			unescaped = Escape.unescape(buffer.toByteArray());
		} catch (IndexOutOfBoundsException e) {
			// Failed to unescape. This frame seems to has error. Ignore this.
			SpLog.debug(logTag, "failed to unescape message", e);
			return;
		}
		
		// After unescaping, a frame holds two type bytes, four length bytes, the payload and one
		// checksum byte. 2 + 4 + 1 gives the 7-byte minimum for an empty payload.
		if (unescaped.length < 7) {
			// Too short to hold header and checksum. Ignore this.
			SpLog.warn(logTag, "Frame too short. Ignore this.");
			return;
		}
		
		checksum.reset();
		// The checksum covers every byte but the last, and only its low 8 bits are compared with
		// that last byte.
		checksum.update(unescaped, 0, unescaped.length - 1);
		byte clc = (byte) (checksum.getValue() & 0xFF);

		if (unescaped[unescaped.length - 1] != clc) {
			// CRC failed. This frame seems to has error. Ignore this.
			SpLog.warn(logTag, "CRC failed. This frame seems to has error. Ignore this.");
			return;
		}
		
		FrameType frameType = FrameType.of(unescaped[0], unescaped[1]);
		if (frameType == FrameType.UNKNOWN) {
			SpLog.warn(logTag, "unknown frame data.");
			return;
		}
		
		// Big-endian 32-bit length: bytes 00 00 01 02 give 258. A first length byte of 0x80 or
		// more makes the int negative, which the next check rejects.
		int payloadLength = ((unescaped[2] & 0xFF) << 24) | ((unescaped[3] & 0xFF) << 16) |
					((unescaped[4] & 0xFF) << 8) | (unescaped[5] & 0xFF);
		if(payloadLength < 0){
			SpLog.warn(logTag, "WARNING: Received payload length minus!!!!");
			SpLog.warn(logTag, "WARNING: Ignoring this message!!!!");
			return;
		}
		// Example: a 10-byte frame has room for at most 3 payload bytes. Any bytes between the
		// payload's end and the checksum are ignored.
		if(payloadLength > unescaped.length - 7){
			SpLog.warn(logTag, "WARNING: Received payload length exceeds frame size!!!!");
			SpLog.warn(logTag, "WARNING: Ignoring this message!!!!");
			return;
		}
		SpLog.debug(logTag, "* pLength = " + payloadLength + " : unescaped size = "+ unescaped.length);
		byte[] payload = new byte[payloadLength];
		System.arraycopy(unescaped, 6, payload, 0, payload.length);
		
		switch (frameType) {
		case DSAPPLI:
			dispatchDsappliData(payload);
			break;

		case TANDEM_DATA:
			// For tandem frames the second type byte is passed on as the sequence number;
			// FrameType allows only 0 or 1 there.
			dispatchTandemData(unescaped[1], payload);
			break;

		case TANDEM_ACK:
			dispatchAck(unescaped[1]);
			break;
		}
	}
	
	private void dispatchAck(byte sequence) {
		CommandHandler handler = handlerRef.get();
		if (null != handler) {
			handler.onTandemAck(sequence);
		}
	}
	
	private void dispatchTandemData(byte sequence, byte[] payload) {
		if (payload.length == 0) {
			SpLog.warn(logTag, "Ignore empty tandem payload.");
			return;
		}
		// The first payload byte picks the command, and parse then receives the whole payload,
		// that byte included.
		Command command = Command.fromCode(payload[0]);
		try {
			if (command.getPayloadClass() == UnknownCommand.class) {
				SpLog.warn(logTag, "Ignore unknown command: " + command);
				return;
			}
			
			// The payload class is built through its no-argument constructor.
			Payload restoredPayload = (Payload) command.getPayloadClass().newInstance();
			restoredPayload.parse(payload);

			SpLog.debug(logTag, "Restored: " + command.getPayloadClass().getSimpleName());
			CommandHandler handler = handlerRef.get();
			if (null != handler) {
				handler.onTandemReceive(sequence, restoredPayload);
			}
		} catch (InstantiationException e) {
			// A reflection failure is rethrown as Error, which the reader loop does not catch, so
			// it ends the reader thread.
			throw new Error(e);
		} catch (IllegalAccessException e) {
			throw new Error(e);
		}
	}
	
	private void dispatchDsappliData(byte[] payload) {
		DsPayload dsp = new DsPayload();
		dsp.setBytes(payload);
		
		DsCommand action = dsp.buildCommand();

		CommandHandler handler = handlerRef.get();
		if (null != handler) {
			handler.onReceive(action);
		}
	}

	@Override
	public void write(int oneByte) {
		write(new byte[]{(byte)oneByte}, 0, 1);
	}
	
	@Override
	public void write(byte[] buffer, int offset, int length) {
		if (buffer == null) {
			throw new NullPointerException("byte array is null");
		}
		if (offset < -1 || length < -1 || buffer.length < offset + length) {
			throw new IndexOutOfBoundsException("array length, offset, length mismatch");
		}

		// i counts the bytes of this call's range already consumed. Outside a frame, everything up
		// to and including the next '>' is skipped, and a chunk with no '>' is dropped whole.
		int i = 0;
		if (!inFrame) {
			int dotIndex = indexOfFrameEnd(buffer, offset, length);
			if (dotIndex == -1) {
				// This part does not have any frames. Ignore this part.
				return;
			}
			// Skip bytes before the start of frame.
			i = dotIndex - offset + 1;
			inFrame = true;
		}
		// Every byte is counted, including the closing '<'. If the range ends without a '<', i
		// equals length and the partial frame stays in buffer for the next call.
		for (int j = offset + i; j < offset + length; j++) {
			i++;
			// '<' closes the current frame.
			if (buffer[j] == 60) {
				processFrame();
				this.buffer.reset();
				inFrame = false;
				break;
			} else {
				this.buffer.write(buffer[j]);
			}
		}
		// Bytes after a '<' are handled by a recursive call. Example: ">AB<>C" gives i = 4 after
		// frame "AB"; the call on ">C" then leaves "C" buffered with inFrame true.
		if (i != length) {
			write(buffer, offset + i, length - i);
		}
	}
}
