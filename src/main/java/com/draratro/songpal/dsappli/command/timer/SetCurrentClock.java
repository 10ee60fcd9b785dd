/*
 * Sends a date and time to the device. toStream writes the year, month, day, hour, minute and
 * second from the held Calendar, then a daylight-saving flag chosen by dstMode and a reserved 0.
 */
package com.draratro.songpal.dsappli.command.timer;

import com.draratro.songpal.dsappli.command.DsCommand;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

public class SetCurrentClock extends DsCommand {
	/**
	 * The time is taken at construction, so without setCalendar the command sends the moment it
	 * was built; setCalendar stores the given reference itself.
	 */
	private Calendar calendar = Calendar.getInstance();
	private int dstMode = 2;

	public SetCurrentClock() {
		category = 0x03;
		commandCode = 0x02;
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	@Override
	public void setData(byte[] data) {
	}

	@Override
	public ByteArrayOutputStream toStream() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		stream.write(normalizeCategory(category));
		stream.write(encodeCommand(category, commandCode));

		stream.write(10/* Data Size */);

		// The year goes out as two bytes, high byte first, keeping only its low 16 bits.
		int year = calendar.get(Calendar.YEAR) & 0x0000FFFF;
		stream.write((byte) ((year >>> 8) & 0xFF));
		stream.write((byte) (year & 0xFF));
		// Calendar.MONTH counts from 0, so January, which is 0 there, is sent as 1.
		stream.write(toByte(calendar.get(Calendar.MONTH) + 1));
		stream.write(toByte(calendar.get(Calendar.DAY_OF_MONTH)));
		stream.write(toByte(calendar.get(Calendar.HOUR_OF_DAY)));
		stream.write(toByte(calendar.get(Calendar.MINUTE)));
		stream.write(toByte(calendar.get(Calendar.SECOND)));

		// Mode 0 writes 0; mode 1, the default 2 and any other value write 1.
		switch (dstMode) {
		case 0:
			stream.write(0);
			break;

		case 1:
			stream.write(1);
			break;

		default:
			stream.write(1);
			break;
		}

		stream.write(0x00);

		return stream;
	}

	public void setDstMode(int mode) {
		dstMode = mode;
	}
}
