/*
 * Request that sets mute on or off for a zone. setZone and setMute must both run before
 * getCommandStream, or it throws IllegalStateException.
 */
package com.draratro.songpal.cisip.command.amp;

import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

public class ZoneMuteSet extends AmpReqBase {
	//Flag if fields are set
	private boolean zoneSet = false;
	private boolean muteSet = false;
	
	//Data to put into request buffer
	private int zone;
	private byte muteValue;
	
	public ZoneMuteSet() {
		commandCode = 0xA053;
	}

	@Override
	public ByteArrayOutputStream getCommandStream() {
		if (zoneSet && muteSet) {
			// Frame: 02 04 A0 53, zone, then 0x01 for true or 0x00 for false, then 00.
			return buildCommandStream((byte) 0xA0, (byte) 0x53, new byte[] { ByteDump.toByte(zone), muteValue });
		}
		else {
			throw new IllegalStateException("Zone or Mute Control have NOT been set.");
		}
	}
	
	public void setZone(int zone) {
		this.zone = zone;
		this.zoneSet = true;
	}

	public void setMute(boolean flagOn) {
		if(flagOn) {
			muteValue = 0x01;
		}
		else {
			muteValue = 0x00;
		}
		
		muteSet = true;
	}
}
