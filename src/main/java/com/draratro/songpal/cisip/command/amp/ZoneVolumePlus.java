/*
 * Request carrying only a zone byte, with code 0xA055. Without setZone, getCommandStream throws
 * IllegalStateException.
 */
package com.draratro.songpal.cisip.command.amp;

import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

public class ZoneVolumePlus extends AmpReqBase {
	//Flag if field is set
	private boolean zoneSet = false;

	//Data to put into request buffer
	private int zone;

	public ZoneVolumePlus() {
		commandCode = 0xA055;
	}

	@Override
	public ByteArrayOutputStream getCommandStream() {
		if(zoneSet) {

			// One data byte gives length 3: 02 03 A0 55, zone, 00.
			return buildCommandStream((byte) 0xA0, (byte) 0x55, new byte[] { ByteDump.toByte(zone) });
		}
		else {
			throw new IllegalStateException("Zone has NOT been set.");
		}
	}
	
	public void setZone(int zone) {
		this.zone = zone;
		this.zoneSet = true;
	}
}
