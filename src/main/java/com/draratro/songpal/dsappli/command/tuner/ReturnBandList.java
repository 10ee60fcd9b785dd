/*
 * Converts between a band bit set held in one byte and a list of bands. setData appends each band
 * whose matches accepts byte 3. toStream ORs the values of the listed bands back into one byte and
 * follows it with a reserved 0.
 */
package com.draratro.songpal.dsappli.command.tuner;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.BandNumber;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ReturnBandList extends DsCommand {
	@SuppressWarnings("unused")
	private final int headerLength = 3;

	private List<BandNumber> bands = null;

	public ReturnBandList() {
		bands = new ArrayList<BandNumber>();

		category = 0x04;
		commandCode = 0x01;
	}

	/**
	 * One byte can add several bands, always in FM, AM, DAB order, and repeated setData calls
	 * append to the list without clearing it.
	 */
	private void addBands(byte data) {
		if (BandNumber.FM.matches(data)) {
			bands.add(BandNumber.FM);
		}
		if (BandNumber.AM.matches(data)) {
			bands.add(BandNumber.AM);
		}
		if (BandNumber.DAB.matches(data)) {
			bands.add(BandNumber.DAB);
		}
	}

	@Override
	public void setData(byte[] data) {
		addBands(data[3]);
	}

	@Override
	public ByteArrayOutputStream toStream() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		stream.write(normalizeCategory(category));
		stream.write(encodeCommand(category, commandCode));

		stream.write(1/* Bands */ + 1/* Reserved */);

		// Duplicate entries in the list leave the OR result unchanged.
		int data = 0x00;
		if (bands.contains(BandNumber.FM)) {
			data |= BandNumber.FM.getValue();
		}
		if (bands.contains(BandNumber.AM)) {
			data |= BandNumber.AM.getValue();
		}
		if (bands.contains(BandNumber.DAB)) {
			data |= BandNumber.DAB.getValue();
		}
		stream.write(toByte(data));
		stream.write(0x00);

		return stream;
	}

	public List<BandNumber> getBands() {
		return bands;
	}
}
