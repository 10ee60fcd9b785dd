/*
 * Request for a zone's volume status. Both setters must run before getCommandStream, or it throws
 * IllegalStateException. VolumeStatusData is registered as the reply.
 */
package com.draratro.songpal.cisip.command.amp;

import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

public class VolumeStatusRequest extends DataReqBase {
	//Flag if fields are set
	private boolean zoneSet = false;
	private boolean volumeAttributeSet = false;
	
	//Data to put into request buffer
	private int zone;
	private int volumeAttribute;
	
	public VolumeStatusRequest() {
		commandCode = 0xA092;
	}

	@Override
	public ByteArrayOutputStream getCommandStream() {
		if (zoneSet && volumeAttributeSet) {

			// Frame: 02 04 A0 92, zone, attribute, 00.
			return buildCommandStream((byte) 0xA0, (byte) 0x92, new byte[] { ByteDump.toByte(zone), ByteDump.toByte(volumeAttribute) });
		}
		else {
			throw new IllegalStateException("Zone or Vol Attribute have NOT been set.");
		}
	}
	
	public void setZone(int zone) {
		this.zone = zone;
		this.zoneSet = true;
	}

	@Override
	public void registerResponse() {
	    
	    registerClass(VolumeStatusData.class);
	}
	
	public void setVolumeAttribute(int attribute) {
		// Only 1 and 3 are accepted; any other value throws and leaves the earlier attribute and
		// flag unchanged.
		if(attribute != 1 && attribute != 3) {
			throw new IllegalArgumentException("attribute != EsReceiver.DIRECT_VALUE_SETTING && attribute != HiFiReceiver.DIRECT_VALUE_SETTING");
		}
		
		this.volumeAttribute = attribute;
		this.volumeAttributeSet = true;
	}
}
