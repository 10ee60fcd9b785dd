/*
 * Builds and parses a two-byte top-item request: the command code, then the item number as one
 * byte. decode reads only byte 1, so the command byte is not checked.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

public class TopItemReq extends Payload {
	/**
	 * Starts at 0, and only decode changes it, because the class has no setter.
	 */
	int item = 0;

	public TopItemReq() {
		super(Command.TOP_ITEM_REQ.getCode());
	}

	@Override
	protected ByteArrayOutputStream encodeToStream() {
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		bs.write(commandCode);
		bs.write(ByteDump.toByte(item));
		return bs;
	}

	@Override
	public void decode(byte[] payload) {
		item = ByteDump.toUnsignedInt(payload[1]);
	}

	public int getItem() {
		return item;
	}

}
