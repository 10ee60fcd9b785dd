/*
 * Sends a category 0x04, code 0x04 request whose one data byte is the value of the band chosen by
 * setBand, which is UNKNOWN until set; setData ignores any input.
 */
package com.draratro.songpal.dsappli.command.tuner;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.BandNumber;

import java.io.ByteArrayOutputStream;

public class GetSupportAllPreset extends DsCommand {
	private BandNumber band = BandNumber.UNKNOWN;

	public GetSupportAllPreset() {
		category = 0x04;
		commandCode = 0x04;
	}

	public void setBand(BandNumber band) {
		this.band = band;
	}

	@Override
	public void setData(byte[] data) {
	}

	@Override
	public ByteArrayOutputStream toStream() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		stream.write(normalizeCategory(category));
		stream.write(encodeCommand(category, commandCode));

		stream.write(1 /* Band */);

		stream.write(band.getValue());

		return stream;
	}
}
