/*
 * Request with no data and no setters, framed as 02 02 A0 20 00; only the default response classes
 * are registered.
 */
package com.draratro.songpal.cisip.command.amp;

import java.io.ByteArrayOutputStream;

public final class PowerOff extends AmpReqBase {

	public PowerOff() {
		commandCode = 0xA020;
	}

	@Override
	public ByteArrayOutputStream getCommandStream() {

		return buildCommandStream((byte) 0xA0, (byte) 0x20, null);
	}
}
