/*
 * Parses a preset selection change. setData takes the band from byte 3 and the preset from byte 4,
 * the two bytes after the header and size, and the getters expose them. toStream writes the same
 * band and preset back, followed by a reserved 0, so the size byte counts three.
 */
package com.draratro.songpal.dsappli.command.tuner;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.BandNumber;

import java.io.ByteArrayOutputStream;

public class NotifyPresetSelectChange extends DsCommand {
	@SuppressWarnings("unused")
	private final int headerLength = 3;
	@SuppressWarnings("unused")
	private final int dataLength = 4;

	private BandNumber band = BandNumber.UNKNOWN;
	private int preset = 0;

	public NotifyPresetSelectChange() {
		category = 0x04;
		commandCode = 0x0F;
	}

	@Override
	public void setData(byte[] data) {
		// data must hold at least five bytes; any bytes after the preset are not read.
		band = BandNumber.fromValue(data[3]);
		preset = toUnsigned(data[4]);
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

	public int getPreset() {
		return preset;
	}

	public BandNumber getBand() {
		return band;
	}
}
