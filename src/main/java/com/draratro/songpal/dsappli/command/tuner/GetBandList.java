/*
 * Sends a category 0x04, code 0x00 request whose whole payload is a single reserved 0 byte;
 * setData ignores any input.
 */
package com.draratro.songpal.dsappli.command.tuner;

import com.draratro.songpal.dsappli.command.DsCommand;

import java.io.ByteArrayOutputStream;

public class GetBandList extends DsCommand {
	public GetBandList() {
		category = 0x04;
		commandCode = 0x00;
	}

	@Override
	public void setData(byte[] data) {
	}

	@Override
	public ByteArrayOutputStream toStream() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		stream.write(normalizeCategory(category));
		stream.write(encodeCommand(category, commandCode));

		stream.write(1 /* Reserved */);

		stream.write(0x00);

		return stream;
	}
}
