/*
 * Requests information for one tuner band. toStream sends the band's value, set by setBand and
 * UNKNOWN by default, then a reserved 0, under category 0x04 and code 0x02; setData ignores any
 * input.
 */
package com.draratro.songpal.dsappli.command.tuner;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.BandNumber;

import java.io.ByteArrayOutputStream;

public class GetBandInfo extends DsCommand {
	private BandNumber band = BandNumber.UNKNOWN;

	public GetBandInfo() {
		category = 0x04;
		commandCode = 0x02;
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

		stream.write(2 /* Band and Reserved */);

		stream.write(band.getValue());
		stream.write(0x00);

		return stream;
	}
}
