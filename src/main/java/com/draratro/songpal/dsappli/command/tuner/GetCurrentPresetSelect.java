/*
 * Sends a category 0x04, code 0x0C request whose one data byte is the band field's value; setData
 * ignores any input. Unlike GetBandInfo it adds no reserved byte, so the size is 1.
 */
package com.draratro.songpal.dsappli.command.tuner;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.BandNumber;

import java.io.ByteArrayOutputStream;

public class GetCurrentPresetSelect extends DsCommand {
	private BandNumber band = BandNumber.UNKNOWN;

	public GetCurrentPresetSelect() {
		category = 0x04;
		commandCode = 0x0C;
	}

	@Override
	public void setData(byte[] data) {
	}

	@Override
	public ByteArrayOutputStream toStream() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		stream.write(normalizeCategory(category));
		stream.write(encodeCommand(category, commandCode));

		stream.write(1/* Data Size */);

		stream.write(band.getValue());

		return stream;
	}
}
