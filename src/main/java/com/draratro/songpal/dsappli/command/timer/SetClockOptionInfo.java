/*
 * Builds a clock option request. setInfo sets the option code from the class of the given info
 * object. toStream then writes that code, the info's bytes and a reserved 0 after the header, and
 * setData ignores any input.
 */
package com.draratro.songpal.dsappli.command.timer;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.data.ClockOptionInfo;
import com.draratro.songpal.dsappli.data.ClockOptionInfoAutoDST;
import com.draratro.songpal.dsappli.data.ClockOptionInfoDisplayFormat;
import com.draratro.songpal.dsappli.data.ClockOptionInfoTimeZone;
import com.draratro.songpal.dsappli.param.timer.AccessoryClockOption;

import java.io.ByteArrayOutputStream;

public class SetClockOptionInfo extends DsCommand {
	@SuppressWarnings("unused")
	private final int headerLength = 4;
	@SuppressWarnings("unused")
	private final int typeLength = 3;

	private AccessoryClockOption option = AccessoryClockOption.UNKNOWN;
	private ClockOptionInfo info = null;

	public SetClockOptionInfo() {
		category = 0x03;
		commandCode = 0x0E;
	}

	public void setInfo(ClockOptionInfo info) {
		// A class that matches none of the three keeps the previous option code, which starts as
		// UNKNOWN, though info is still replaced.
		if (info instanceof ClockOptionInfoAutoDST) {
			option = AccessoryClockOption.AUTO_DST;

		} else if (info instanceof ClockOptionInfoDisplayFormat) {
			option = AccessoryClockOption.DATE_DISPLAY_FORMAT;

		} else if (info instanceof ClockOptionInfoTimeZone) {
			option = AccessoryClockOption.TIME_ZONE;
		}

		this.info = info;
	}

	@Override
	public void setData(byte[] data) {
	}

	@Override
	public ByteArrayOutputStream toStream() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		stream.write(normalizeCategory(category));
		stream.write(encodeCommand(category, commandCode));

		stream.write(1/* Option */ + 4/* OptionInfo */ + 1/* Reserved */);

		stream.write(option.getCode());
		// With null info only the option byte and the reserved byte follow, while the size byte
		// still counts six.
		if (info != null) {
			byte[] bytes = info.toBytes();
			stream.write(bytes, 0, bytes.length);
		}
		stream.write(0x00/* Reserved */);

		return stream;
	}
}
