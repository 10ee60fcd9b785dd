/*
 * Parses band information. setData reads the band from byte 3 and passes the bytes after it to an
 * info object chosen by band: as many as the size byte says, minus the band byte. toStream writes
 * the band and the info's bytes back, with a size that counts both.
 */
package com.draratro.songpal.dsappli.command.tuner;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.data.TunerBandInfo;
import com.draratro.songpal.dsappli.data.TunerBandInfoAM;
import com.draratro.songpal.dsappli.data.TunerBandInfoDAB;
import com.draratro.songpal.dsappli.data.TunerBandInfoFM;
import com.draratro.songpal.dsappli.param.BandNumber;

import java.io.ByteArrayOutputStream;

public class ReturnBandInfo extends DsCommand {
	@SuppressWarnings("unused")
	private final int headerLength = 2;
	@SuppressWarnings("unused")
	private final int typeLength = 3;

	private BandNumber band = BandNumber.UNKNOWN;
	private TunerBandInfo info = null;

	public ReturnBandInfo() {
		category = 0x04;
		commandCode = 0x03;
	}

	@Override
	public void setData(byte[] data) {
		band = BandNumber.fromValue(data[3]);

		// With a size byte of 5, four info bytes are copied starting at index 4; a size of 0 gives
		// -1, and write rejects it with IndexOutOfBoundsException.
		int length = toUnsigned(data[2]) - 1/* Band */;

		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		payload.write(data, 4, length);

		switch (band) {
		case FM:
			info = new TunerBandInfoFM();
			break;

		case AM:
			info = new TunerBandInfoAM();
			break;

		case DAB:
			info = new TunerBandInfoDAB();
			break;

		default:
			// An unmatched band leaves info as it was, which is null on a fresh object, so nothing
			// is parsed.
			break;
		}

		if (info != null) {
			info.parseBytes(payload.toByteArray());
		}
	}

	@Override
	public ByteArrayOutputStream toStream() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		stream.write(normalizeCategory(category));
		stream.write(encodeCommand(category, commandCode));

		// toStream needs an info object; toBytes is called once for the size and again for the
		// body.
		stream.write(1/* Band */ + info.toBytes().length/* BandInfo */);

		stream.write(band.getValue());
		stream.write(info.toBytes(), 0, info.toBytes().length);

		return stream;
	}

	public BandNumber getBand() {
		return band;
	}

	public TunerBandInfo getInfo() {
		return info;
	}
}
