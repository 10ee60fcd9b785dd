/*
 * Sends a category 0x04, code 0x07 request naming one band and one preset number, both fixed by
 * the constructor. The band's value and the preset, passed through toByte, make up the two data
 * bytes, and setData ignores any input.
 */
package com.draratro.songpal.dsappli.command.tuner;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.BandNumber;

import java.io.ByteArrayOutputStream;

public class GetSupportPreset extends DsCommand {
	private BandNumber band = BandNumber.UNKNOWN;
	private int preset = 0;

	public GetSupportPreset(BandNumber band, int preset) {
		category = 0x04;
		commandCode = 0x07;

		this.band = band;
		this.preset = preset;
	}

	@Override
	public void setData(byte[] data) {
	}

	@Override
	public ByteArrayOutputStream toStream() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		stream.write(normalizeCategory(category));
		stream.write(encodeCommand(category, commandCode));

		stream.write(2 /* Band and Preset */);

		stream.write(band.getValue());
		stream.write(toByte(preset));

		return stream;
	}
}
