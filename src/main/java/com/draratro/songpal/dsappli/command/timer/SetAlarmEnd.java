/*
 * Builds a category 0x03, code 0x18 request whose two data bytes are the value field, 0 here, and
 * a reserved 0; setData ignores any input.
 */
package com.draratro.songpal.dsappli.command.timer;

import com.draratro.songpal.dsappli.command.DsCommand;

import java.io.ByteArrayOutputStream;

public class SetAlarmEnd extends DsCommand {
	@SuppressWarnings("unused")
	private final String className = this.getClass().getSimpleName();
	@SuppressWarnings("unused")
	private final int dataLength = 4;

	private int value = 0;

	public SetAlarmEnd() {
		category = 0x03;
		commandCode = 0x18;
	}

	@Override
	public void setData(byte[] data) {
	}

	@Override
	public ByteArrayOutputStream toStream() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		stream.write(normalizeCategory(category));
		stream.write(encodeCommand(category, commandCode));

		// The size counts the value byte and the reserved byte.
		stream.write(2/* Data Size */);

		stream.write(value);
		stream.write(0x00);

		return stream;
	}
}
