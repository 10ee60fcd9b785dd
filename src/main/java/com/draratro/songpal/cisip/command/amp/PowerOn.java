/*
 * Request with no data and no setters, framed as 02 02 A0 21 00; only the default response classes
 * are registered.
 */
package com.draratro.songpal.cisip.command.amp;

import java.io.ByteArrayOutputStream;

public final class PowerOn extends AmpReqBase {

	public PowerOn() {
		commandCode = 0xA021;
	}

	@Override
	public ByteArrayOutputStream getCommandStream() {

		return buildCommandStream((byte) 0xA0, (byte) 0x21, null);
	}
}
