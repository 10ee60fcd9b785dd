/*
 * Decodes and re-encodes a clock option reply. setData reads the option code from the byte after
 * the size byte and builds the matching ClockOptionInfo, which it fills from the next four bytes.
 * toStream writes that option and the info's bytes after the header. setData must run before
 * toStream, because info starts as null.
 */
package com.draratro.songpal.dsappli.command.timer;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.data.ClockOptionInfo;
import com.draratro.songpal.dsappli.data.ClockOptionInfoAutoDST;
import com.draratro.songpal.dsappli.data.ClockOptionInfoDisplayFormat;
import com.draratro.songpal.dsappli.data.ClockOptionInfoTimeZone;
import com.draratro.songpal.dsappli.param.timer.AccessoryClockOption;

import java.io.ByteArrayOutputStream;

public class ReturnClockOptionInfo extends DsCommand {
	@SuppressWarnings("unused")
	private final String className = this.getClass().getSimpleName();
	@SuppressWarnings("unused")
	private final int dataLength = 4;
	@SuppressWarnings("unused")
	private final int typeLength = 3;

	private AccessoryClockOption option = AccessoryClockOption.UNKNOWN;
	private ClockOptionInfo info = null;

	public ReturnClockOptionInfo() {
		category = 0x03;
		commandCode = 0x0D;
	}

	@Override
	public void setData(byte[] data) {
		// Index 3 is the first byte after the category, command and size bytes that toStream
		// writes, so for a known option data needs at least eight bytes.
		option = AccessoryClockOption.fromValue(data[3]);

		switch (option) {
		case AUTO_DST:
			info = new ClockOptionInfoAutoDST();
			break;

		case DATE_DISPLAY_FORMAT:
			info = new ClockOptionInfoDisplayFormat();
			break;

		case TIME_ZONE:
			info = new ClockOptionInfoTimeZone();
			break;

		default:
			info = null;
			// An unknown option returns before the copy, so a frame holding no info bytes is
			// accepted and info stays null.
			return;
		}

		byte[] payload = new byte[4];
		System.arraycopy(data, 4, payload, 0, 4);

		info.parseBytes(payload);
	}

	@Override
	public ByteArrayOutputStream toStream() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		stream.write(normalizeCategory(category));
		stream.write(encodeCommand(category, commandCode));

		stream.write(6/* Data Size */);

		stream.write(option.getCode());
		stream.write(info.toBytes(), 0, info.toBytes().length);
		stream.write(0x00);

		return stream;
	}

	public ClockOptionInfo getInfo() {
		return info;
	}

	public AccessoryClockOption getOption() {
		return option;
	}
}
