/*
 * Carries a page jump request whose second byte is a mode. In both directions 0x00 and 0x01 map to
 * modes 0 and 1, and any other value becomes mode 2, which is written as 0xFF.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;

import java.io.ByteArrayOutputStream;

public class TopPageJumpReq extends Payload {

	/**
	 * Mode 2 is the default, so a new request encodes as the command code followed by 0xFF.
	 */
	private int jumpMode = 2;

	public TopPageJumpReq() {
		super(Command.TOP_PAGE_JUMP_REQ.getCode());
	}

	@Override
	protected ByteArrayOutputStream encodeToStream() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(commandCode);
		switch (jumpMode) {
		case 0:
			bytes.write((byte) 0x00);
			break;
		case 1:
			bytes.write((byte) 0x01);
			break;
		default:
			bytes.write((byte) 0xFF);
		}
		return bytes;

	}

	@Override
	public void decode(byte[] payload) {
		switch (payload[1]) {
		case 0x00:
			jumpMode = 0;
			break;
		case 0x01:
			jumpMode = 1;
			break;
		default:
			jumpMode = 2;
		}

	}

}
