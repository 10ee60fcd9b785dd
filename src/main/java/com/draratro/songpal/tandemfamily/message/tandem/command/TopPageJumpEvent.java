/*
 * Encodes and decodes a two-byte page jump event: the command code, then the page number in one
 * byte.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

public class TopPageJumpEvent extends Payload {
	/**
	 * The page has no getter or setter, so after construction only decode changes it and only
	 * encodeToStream reads it.
	 */
	private int page = 0;

	public TopPageJumpEvent() {
		super(Command.TOP_PAGE_JUMP_EVENT.getCode());
	}

	@Override
	protected ByteArrayOutputStream encodeToStream() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		bytes.write(commandCode);
		bytes.write(ByteDump.toByte(page));

		return bytes;
	}

	@Override
	public void decode(byte[] payload) {
		page = ByteDump.toUnsignedInt(payload[1]);
	}

}
