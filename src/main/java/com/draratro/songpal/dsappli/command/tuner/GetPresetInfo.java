/*
 * Sends a category 0x04, code 0x0A request whose only data byte is the value of the band given to
 * the constructor; setData ignores any input.
 */
package com.draratro.songpal.dsappli.command.tuner;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.BandNumber;

import java.io.ByteArrayOutputStream;

public class GetPresetInfo extends DsCommand {
	private BandNumber band = BandNumber.UNKNOWN;

	/**
	 * The band must not be null, because toStream calls getValue on it.
	 */
	public GetPresetInfo(BandNumber band) {
		category = 0x04;
		commandCode = 0x0A;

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

		stream.write(1/* Band */);
		stream.write(band.getValue());

		return stream;
	}
}
