/*
 * Parses the band from byte 3 and the selected preset from byte 4, and can write both back
 * followed by a reserved 0, under category 0x04 and code 0x0D.
 */
package com.draratro.songpal.dsappli.command.tuner;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.BandNumber;

import java.io.ByteArrayOutputStream;

public class ReturnCurrentPresetSelect extends DsCommand {
	@SuppressWarnings("unused")
	private final int headerLength = 3;
	@SuppressWarnings("unused")
	private final int dataLength = 4;

	private BandNumber band = BandNumber.UNKNOWN;
	private int preset = 0;

	public ReturnCurrentPresetSelect() {
		category = 0x04;
		commandCode = 0x0D;
	}

	@Override
	public void setData(byte[] data) {
		band = BandNumber.fromValue(data[3]);

		// A preset byte of 0xFF is kept as -1 rather than 255, while every other byte goes through
		// toUnsigned.
		if ((data[4] & 0x000000FF) == 0xFF) {
			preset = -1;

		} else {
			preset = toUnsigned(data[4]);
		}
	}

	@Override
	public ByteArrayOutputStream toStream() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		stream.write(normalizeCategory(category));
		stream.write(encodeCommand(category, commandCode));

		stream.write(2 /* Band and Preset */ + 1 /* Reserved */);

		stream.write(band.getValue());
		stream.write(toByte(preset));

		stream.write(0x00);

		return stream;
	}
}
