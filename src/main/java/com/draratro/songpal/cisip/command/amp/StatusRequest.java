/*
 * Request carrying one zone. setZone must be called first, or getCommandStream throws
 * IllegalStateException. StatusData is registered as the reply.
 */
package com.draratro.songpal.cisip.command.amp;

import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

public final class StatusRequest extends DataReqBase {
	//Flag if field is set
	private boolean zoneSet = false;
	
	//Data to put into request buffer
	private int zone;

	public StatusRequest() {
		commandCode = 0xA082;
	}

	@Override
	public ByteArrayOutputStream getCommandStream() {
		if(zoneSet) {

			// One data byte gives length 3: 02 03 A0 82, zone, 00.
			return buildCommandStream((byte) 0xA0, (byte) 0x82, new byte[] { ByteDump.toByte(zone) });
		}
		else {
			throw new IllegalStateException("Zone has NOT been set.");
		}
	}
	
	public void setZone(int zone) {
		this.zone = zone;
		this.zoneSet = true;
	}
	
	@Override
	public void registerResponse() {
	    
	    registerClass(StatusData.class);
	}
}
