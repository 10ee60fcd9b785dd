/*
 * Parses preset information, taking the band from byte 3 and the preset from byte 4; bytes after
 * those are not read. toStream writes the band, the preset and three reserved zeros, which is why
 * the size byte is 5. Only the preset has a getter.
 */
package com.draratro.songpal.dsappli.command.tuner;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.BandNumber;

import java.io.ByteArrayOutputStream;

public class ReturnPresetInfo extends DsCommand {
	@SuppressWarnings("unused")
	private final int headerLength = 3;
	@SuppressWarnings("unused")
	private final int dataLength = 4;

	private BandNumber band = BandNumber.UNKNOWN;
	private int preset = 0;

	public ReturnPresetInfo() {
		category = 0x04;
		commandCode = 0x0B;
	}

	@Override
	public void setData(byte[] data) {
		band = BandNumber.fromValue(data[3]);
		// Unlike ReturnCurrentPresetSelect, a preset byte of 0xFF gets no special case here.
		preset = toUnsigned(data[4]);
	}

	@Override
	public ByteArrayOutputStream toStream() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		stream.write(normalizeCategory(category));
		stream.write(encodeCommand(category, commandCode));

		stream.write(2 /* Band and Preset */ + 3 /* Reserved */);

		stream.write(band.getValue());
		stream.write(toByte(preset));

		stream.write(0x00);
		stream.write(0x00);
		stream.write(0x00);

		return stream;
	}

	public int getPreset() {
		return preset;
	}
}
